package com.pollfish.survey;

final class ScrollStateRunnable implements Runnable {
	final ScrollCheckRunnable check;
	
	ScrollStateRunnable(ScrollCheckRunnable check) {
		this.check = check;
	}
	
	public final void run() {
        int a = check.host.getHeight();
        // The content height includes its padding. It must exceed the viewport by more than
        // the threshold for the hint to show.
        int b = check.host.getChildAt(0).getHeight();

        if (b > a + check.host.threshold) {
            check.host.showHint();
        } else {
        	check.host.hideHint();
        }
    }
}
