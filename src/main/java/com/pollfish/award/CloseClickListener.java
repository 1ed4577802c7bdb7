/*
 * Handles the close bar on the completion screen; a click only dismisses through the owner's
 * listener with false.
 */
package com.pollfish.award;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
	final CompletionView view;
	final Award dialog;
	CloseClickListener(final CompletionView view, final Award dialog) {
		this.view = view;
		this.dialog = dialog;
	}
	@Override
	public final void onClick(View v) {
		view.owner.listener.dismiss(false);
	}
	
}
