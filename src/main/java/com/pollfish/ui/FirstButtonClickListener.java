/*
 * On a tap of the left answer in TwoChoiceLayout, clears and disables the right button and reports
 * the left id if the left button is checked, a listener is set and at least two options exist. It
 * then notifies the skip listener.
 */
package com.pollfish.ui;

import android.view.View;

class FirstButtonClickListener implements View.OnClickListener
{
	TwoChoiceLayout owner;

	FirstButtonClickListener( TwoChoiceLayout owner )
	{
		this.owner = owner;
	}

	@Override
	public final void onClick( View v )
	{
		owner.rightButton.uncheck();
		owner.rightButton.setEnabled( false );
		owner.rightButton.showDisabled();
		if ( ( owner.leftButton.isChecked() ) && ( owner.selectionListener != null )
			&& ( owner.options.size() >= 2 ) )
		{
			owner.selectionListener.onOptionSelected( owner.leftButton.getTag().toString(), true );
		}

		if ( owner.skipListener != null )
		{
			owner.skipListener.onHintPressed();
		}
	}
}
