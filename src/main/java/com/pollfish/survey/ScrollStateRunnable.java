package com.pollfish.survey;

final class ScrollStateRunnable implements Runnable {
	final ScrollCheckRunnable check;
	
	ScrollStateRunnable(ScrollCheckRunnable check) {
		this.check = check;
	}
	
	public final void run() {
        int a = check.host.getHeight();
        // The content height is measured with padding. It must exceed the viewport by more than
        // the threshold for the hint to show.
        int b = check.host.getChildAt(0).getHeight() + (check.host.getChildAt(0).getPaddingTop() + check.host.getChildAt(0).getPaddingBottom());

        if (b > a + check.host.threshold) {
            check.host.showHint();
        } else {
        	check.host.hideHint();
        }
    }
}
