/*
 * Builds a multichoice question's screen: a title, a localized hint, a ChoiceView of options and a
 * submit button, stacked top to bottom with BELOW rules. The widgets go into question.container
 * rather than into this layout, so bind must already have set container, presenter and both
 * listeners. The list and button start invisible until MultichoiceFadeListener fades them in after
 * the first layout, and MultichoiceSubmitListener reports the checked options.
 */
package com.pollfish.award;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pollfish.constants.ShapeType;
import com.pollfish.ui.ChoiceView;
import com.pollfish.strings.LocalizedStrings;
import com.pollfish.overlay.DeviceUtils;

final class MultichoiceView extends RelativeLayout {
	final MultichoiceQuestion question;


	private MultichoiceView(final MultichoiceQuestion question, final Context context) {
		super(context);

		this.question = question;

		// Resetting the flag makes each newly built view fade in again, even if an earlier view of
		// the same question already did.
		question.fadedIn = false;

		final TextView titleView = new TextView(context);
		titleView.setText(question.prompt);
		titleView.setTextColor(Color.parseColor("#000000"));
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setGravity(Gravity.CENTER);
		// The ids 11, 13 and 17 serve as BELOW anchors, so they must stay distinct among the
		// container's children.
		titleView.setId(11);

		final RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams
				(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The int cast drops any fraction of the converted dp values, so pixel sizes round toward
		// zero.
		titleParams.setMargins(0, (int)DeviceUtils.dpToPxFloat(12, context), 0, 0);
		titleView.setPadding((int)DeviceUtils.dpToPxFloat(4, context), 0, (int)DeviceUtils.dpToPxFloat(4,
				context), 0);

		question.container.addView(titleView, titleParams);

		final TextView subtitleView = new TextView(context);
		subtitleView.setText(LocalizedStrings.getInstance().getMultichoiceHint());
		subtitleView.setTextColor(Color.parseColor("#747577"));
		subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
		subtitleView.setGravity(Gravity.CENTER);
		subtitleView.setId(13);

		final RelativeLayout.LayoutParams subtitleParams = new RelativeLayout.LayoutParams
				(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// Both text views take their text's height; this rule keeps the hint under the title.
		subtitleParams.addRule(RelativeLayout.BELOW, titleView.getId());
		subtitleParams.setMargins(0, (int)DeviceUtils.dpToPxFloat(2, context), 0, 0);

		question.container.addView(subtitleView, subtitleParams);

		question.multichoiceView = new ChoiceView(context, ShapeType.RECTANGLES_TYPE);

		RelativeLayout.LayoutParams multichoiceParams = new RelativeLayout.LayoutParams(LayoutParams
				.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		multichoiceParams.setMargins(0, (int)DeviceUtils.dpToPxFloat(12, context), 0,
				(int)DeviceUtils.dpToPxFloat(0, context));
		multichoiceParams.addRule(RelativeLayout.BELOW, subtitleView.getId());

		question.multichoiceView.setId(17);

		question.multichoiceView.setSelectionListener(question.listener);
		question.multichoiceView.setSkipListener(question.resultListener);
		question.multichoiceView.setQuestion(question.presenter.getSurvey().getBehaviour());
		// Two option sets are added in turn: first the survey settings' options, then this
		// question's own map.
		question.multichoiceView.addOptions(question.presenter.getSurveyInfo().settings.options);
		question.multichoiceView.addOptions(question.options);

		question.container.addView(question.multichoiceView, multichoiceParams);

		question.submitButton = new Button(context);
		question.submitButton.setText(LocalizedStrings.getInstance().getSubmitButtonText());
		question.submitButton.setTextColor(Color.parseColor("#FFFFFFFF"));
		question.submitButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		question.submitButton.setPadding(0, (int) DeviceUtils.dpToPxFloat(4, context), 0, (int)DeviceUtils
				.dpToPxFloat(4, context));
		RelativeLayout.LayoutParams submitButtonParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				(int)DeviceUtils.dpToPxFloat(38, context));
		submitButtonParams.setMargins((int)DeviceUtils.dpToPxFloat(10, context), (int)DeviceUtils.dpToPxFloat(3,
				context), (int)DeviceUtils.dpToPxFloat(14, context), 0);
		submitButtonParams.addRule(RelativeLayout.BELOW, question.multichoiceView.getId());

		// A StateListDrawable uses the first state that matches, so the pressed color must be
		// added before the wildcard; in the other order the wildcard would match every state and
		// the pressed color would never show.
		StateListDrawable sDrawable = new StateListDrawable();
		sDrawable.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(Color.parseColor("#000000")));
		sDrawable.addState(StateSet.WILD_CARD, new ColorDrawable(Color.parseColor("#2e2e2e")));

		// On older Android releases that lack setBackground the call throws NoSuchMethodError, and
		// the older setBackgroundDrawable is used instead.
		try {
			question.submitButton.setBackground(sDrawable);
		} catch (NoSuchMethodError e) {
			question.submitButton.setBackgroundDrawable(sDrawable);
		}

		question.submitButton.setOnClickListener(new MultichoiceSubmitListener(this, question));

		question.container.addView(question.submitButton, submitButtonParams);

		// INVISIBLE, unlike GONE, keeps both views in the layout, so they take their space and are
		// measured in the pass that triggers the fade.
		question.multichoiceView.setVisibility(INVISIBLE);
		question.submitButton.setVisibility(INVISIBLE);

		// The fade listener stays registered on the list's observer; the fadedIn flag keeps it
		// from animating more than once.
		question.multichoiceView.getViewTreeObserver().addOnGlobalLayoutListener(new
				MultichoiceFadeListener(this, question));
	}

	// Package-level entry point for the private constructor
	MultichoiceView(final MultichoiceQuestion question, final Context context, final byte marker) {
		// The marker byte is ignored and only separates this constructor's signature from the
		// private one.
		this(question, context);
	}
}
