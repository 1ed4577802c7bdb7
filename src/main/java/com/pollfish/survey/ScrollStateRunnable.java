package com.pollfish.survey;

final class ScrollStateRunnable implements Runnable {
	final ScrollCheckRunnable check;
	
	ScrollStateRunnable(ScrollCheckRunnable check) {
		this.check = check;
	}
	
	public final void run() {
        int viewHeight = check.host.getHeight();
        // The content height includes its padding. It must exceed the viewport by more than
        // the threshold for the hint to show.
        int contentHeight = check.host.getChildAt(0).getHeight();

        if (contentHeight > viewHeight + check.host.threshold) {
            check.host.showHint();
        } else {
        	check.host.hideHint();
        }
    }
}
