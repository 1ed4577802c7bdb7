/*
 * Fades in the text question's results view on the first layout pass that reaches this listener,
 * which ResultsLayoutListener registers on that view after adding it.
 */
package com.pollfish.award;

import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;

final class FadeInListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final ResultsLayoutListener parent;


	FadeInListener(final ResultsLayoutListener parent) {
		this.parent = parent;
	}

	@Override
	public final void onGlobalLayout() {
		// fadedIn is set after the branch, so only the first callback animates; later layout
		// passes still call this listener but skip the fade.
		if (!parent.parentListener.questionView.question.fadedIn) {
			final AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
			fadeIn.setDuration(100);
			// The 100 ms fade waits 380 ms, so it ends 480 ms after startAnimation.
			fadeIn.setStartOffset(380);
			parent.parentListener.questionView.question.resultsView.startAnimation(fadeIn);
			parent.parentListener.questionView.question.resultsView.setVisibility(View.VISIBLE);
		}
		parent.parentListener.questionView.question.fadedIn = true;
	}
}
