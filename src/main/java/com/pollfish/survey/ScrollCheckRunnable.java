/*
 * Posts a ScrollStateRunnable to the scroll view's first child, so the height check runs on a
 * later turn of the UI queue.
 */
package com.pollfish.survey;

final class ScrollCheckRunnable implements Runnable {
	final TrackingScrollView host;
	
	ScrollCheckRunnable(TrackingScrollView host) {
		this.host = host;
	}
	
	public final void run() {
		host.getChildAt(0).post(new ScrollStateRunnable(this));
	}
}
