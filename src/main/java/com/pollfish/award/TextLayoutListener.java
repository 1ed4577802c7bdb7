/*
 * First step of the text question's layout chain, registered on the container by TextQuestionView.
 * On the container's first layout pass it adds a centered title holding the prompt and a small
 * localized hint below it. It then registers ResultsLayoutListener on the hint, so the results
 * view is added only after these two views have been measured.
 */
package com.pollfish.award;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pollfish.strings.LocalizedStrings;
import com.pollfish.overlay.DeviceUtils;

final class TextLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final TextQuestionView questionView;
	final TextQuestion question;
	final Context context;

	TextLayoutListener(final TextQuestionView questionView, final TextQuestion question,
	                   final Context context) {
		this.questionView = questionView;
		this.question = question;
		this.context = context;
	}

	@Override
	public final void onGlobalLayout() {
		// This guard keeps the children from being added twice; once they are added, the listener
		// takes itself off the shared container.
		if (!questionView.question.topViewsAdded) {
			final TextView titleView = new TextView(context);
			titleView.setText(questionView.question.prompt);
			titleView.setTextColor(Color.parseColor("#000000"));
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			titleView.setGravity(Gravity.CENTER);
			// Ids 11 and 13 let later children anchor below the title and the hint;
			// ResultsLayoutListener places the results view below the hint through its id.
			titleView.setId(11);

			final RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams
					(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The 12 dp top margin and 4 dp side padding are converted to pixels and truncated by
			// the int cast.
			titleParams.setMargins(0, (int)DeviceUtils.dpToPxFloat(12, context), 0, 0);
			titleView.setPadding((int)DeviceUtils.dpToPxFloat(4, context), 0, (int)DeviceUtils.dpToPxFloat(4,
					context), 0);

			questionView.question.container.addView(titleView, titleParams);

			final TextView subtitleView = new TextView(context);
			subtitleView.setText(LocalizedStrings.getInstance().getTextQuestionHint());
			subtitleView.setTextColor(Color.parseColor("#747577"));
			subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
			subtitleView.setGravity(Gravity.CENTER);
			subtitleView.setId(13);

			final RelativeLayout.LayoutParams subtitleParams = new RelativeLayout.LayoutParams
					(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			// Both views take their text's height; this BELOW rule puts the hint under the title
			// rather than over it.
			subtitleParams.addRule(RelativeLayout.BELOW, titleView.getId());
			subtitleParams.setMargins(0, (int)DeviceUtils.dpToPxFloat(2, context), 0, 0);

			questionView.question.container.addView(subtitleView, subtitleParams);

			// Registering on the hint defers the results view to a later layout callback, when the
			// heights summed in ResultsLayoutListener have been measured.
			subtitleView.getViewTreeObserver().addOnGlobalLayoutListener(new ResultsLayoutListener
					(this, subtitleView));


			questionView.question.topViewsAdded = true;
			questionView.question.container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		}
	}
}
