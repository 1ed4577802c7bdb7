/*
 * Fades in a multichoice question's option list and submit button on the first layout pass after
 * MultichoiceView adds them as invisible.
 */
package com.pollfish.award;

import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;

final class MultichoiceFadeListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final MultichoiceView parentView;
	final MultichoiceQuestion question;

	MultichoiceFadeListener(final MultichoiceView parentView, final MultichoiceQuestion question) {
		this.parentView = parentView;
		this.question = question;
	}


	@Override
	public final void onGlobalLayout() {
		// One 100 ms animation is started on both views, and fadedIn is set after the branch, so
		// only the first callback animates.
		if (!parentView.question.fadedIn) {
			final AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
			fadeIn.setDuration(100);
			parentView.question.multichoiceView.startAnimation(fadeIn);
			parentView.question.multichoiceView.setVisibility(View.VISIBLE);

			parentView.question.submitButton.startAnimation(fadeIn);
			parentView.question.submitButton.setVisibility(View.VISIBLE);
		}
		parentView.question.fadedIn = true;
	}
}
