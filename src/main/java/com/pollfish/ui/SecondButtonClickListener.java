/*
 * Handles the right answer the same way the left handler does: it clears and disables the left
 * button and reports the right id under the same checks, but it never calls the skip listener.
 */
package com.pollfish.ui;

import android.view.View;

class SecondButtonClickListener implements View.OnClickListener
{
	TwoChoiceLayout owner;

	SecondButtonClickListener( TwoChoiceLayout owner )
	{
		this.owner = owner;
	}

	@Override
	public final void onClick( View v )
	{
		owner.leftButton.uncheck();
		owner.leftButton.setEnabled( false );
		owner.leftButton.showDisabled();
		if ( ( owner.rightButton.isChecked() ) && ( owner.selectionListener != null )
			&& ( owner.options.size() >= 2 ) )
		{
			owner.selectionListener.onOptionSelected( owner.rightButton.getTag().toString(), true );
		}
	}
}
