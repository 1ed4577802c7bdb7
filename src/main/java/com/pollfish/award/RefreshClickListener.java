package com.pollfish.award;

import android.view.View;

/**
 * Refresh button handler; it only forwards to the listener's refresh.
 */
final class RefreshClickListener implements View.OnClickListener {
	final CompletionView view;
	final Award dialog;
    RefreshClickListener(final CompletionView view, final Award dialog) {
    	this.view = view;
    	this.dialog = dialog;
    }
	@Override
	public final void onClick(View v) {
		view.owner.listener.refresh();
	}
	
}
