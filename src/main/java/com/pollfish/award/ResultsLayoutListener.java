/*
 * Second step of the text question's layout chain. On a layout pass of the hint view, it adds a
 * TwoChoiceLayout below the hint, wires it to the question's listeners and options, sizes it to
 * fill the remaining height, and hands the fade-in to FadeInListener. Waiting for a layout pass
 * means the children added earlier already have real heights.
 */
package com.pollfish.award;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pollfish.ui.TwoChoiceLayout;
import com.pollfish.overlay.DeviceUtils;

final class ResultsLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final TextLayoutListener parentListener;
	final TextView textView;

	ResultsLayoutListener(final TextLayoutListener parentListener, final TextView textView) {
		this.parentListener = parentListener;
		this.textView = textView;
	}

	@Override
	public final void onGlobalLayout() {
		// bottomViewAdded is set only at the end of this block and the listener is never removed,
		// so later passes do nothing.
		if (!parentListener.questionView.question.bottomViewAdded) {
			parentListener.questionView.question.resultsView = new TwoChoiceLayout(parentListener.context);
			// Options are set twice, first from the survey settings and then from the question's
			// own map; the view stays hidden until FadeInListener shows it.
			parentListener.questionView.question.resultsView.bindQuestion(parentListener.questionView.question
					.presenter.getSurvey().getBehaviour());
			parentListener.questionView.question.resultsView.setOptions(parentListener.questionView.question
					.presenter.getSurveyInfo().settings.options);
			parentListener.questionView.question.resultsView.setVisibility(View.INVISIBLE);

			RelativeLayout.LayoutParams resultsParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams
					.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			resultsParams.setMargins(0, (int)DeviceUtils.dpToPxFloat(12, parentListener.context), 0,
					(int)DeviceUtils.dpToPxFloat(0, parentListener.context));
			resultsParams.addRule(RelativeLayout.BELOW, textView.getId());

			parentListener.questionView.question.resultsView.setId(17);

			parentListener.questionView.question.resultsView.setSelectionListener(parentListener
					.questionView.question.listener);
			parentListener.questionView.question.resultsView.setSkipListener(parentListener.questionView
					.question.resultListener);
			parentListener.questionView.question.resultsView.setOptions(parentListener.questionView
					.question.options);

			parentListener.questionView.question.container.addView(parentListener.questionView
					.question.resultsView, resultsParams);



			// The results view takes the height the other children leave free
			int subviewHeights = 0;
			// Each child adds its height minus its top and bottom padding. For example, a 600 px
			// container with a 40 px title and a 20 px hint, none padded, plus the new view still
			// at height 0 before its first layout, gives 60, so the minimum height is 540.
			for(int j = 0; j < parentListener.questionView.question.container.getChildCount(); j++) {
				subviewHeights += (parentListener.questionView.question.container.getChildAt(j).getHeight()
						- parentListener.questionView.question.container.getChildAt(j).getPaddingBottom() -
						parentListener.questionView.question.container.getChildAt(j).getPaddingTop());
			}

			parentListener.questionView.question.resultsView.setMinimumHeight(parentListener.questionView
					.question.container.getHeight() - subviewHeights);

			parentListener.questionView.question.bottomViewAdded = true;

			// The fade listener goes on the results view's own observer and is added only once,
			// inside this guarded block.
			parentListener.questionView.question.resultsView.getViewTreeObserver().addOnGlobalLayoutListener(new
					FadeInListener(this));
		}

	}
}
