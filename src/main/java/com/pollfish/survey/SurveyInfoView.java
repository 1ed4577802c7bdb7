package com.pollfish.survey;

import android.graphics.Color;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pollfish.award.Survey;
import com.pollfish.overlay.DeviceUtils;
import com.pollfish.strings.LocalizedStrings;

import java.text.DateFormat;
import java.util.Date;

/**
 * The survey's info over the panel's screen: its title, info text, estimated time (20 seconds a
 * question), terms and, where the survey has a competition, the draw's date, with BACK; or its
 * terms alone, with CLOSE. The button takes it away, back to the screen below.
 */
final class SurveyInfoView extends ScrollView implements View.OnClickListener {

	final LinearLayout content;

	SurveyInfoView(AwardListener panel, boolean termsOnly) {
		super(panel.context);
		Survey survey = panel.survey;
		LocalizedStrings strings = LocalizedStrings.getInstance();
		setBackgroundColor(Color.parseColor("#FF232323"));
		content = new LinearLayout(panel.context);
		content.setOrientation(LinearLayout.VERTICAL);
		// A ScrollView takes a single child, so all text and the button go into content.
		addView(content);
		if (termsOnly) {
			addText(strings.termsTitle(), 17);
		} else {
			addText(strings.surveyInfoTitle(), 17);
			addText(strings.info(), 13);
			addText(survey.getInfoText(), 13);
			// Twenty seconds a question. 9 questions give 180 s, which formatElapsedTime shows as
			// "03:00".
			addText(strings.estimatedTime() + DateUtils.formatElapsedTime(survey.getQuestionCount() * 20L), 13);
			addText(strings.termsLabel(), 13);
		}
		addText(survey.getTermsText(), 13);
		// The draw date appears only when the survey config has labels, and never in terms-only
		// mode.
		if (!termsOnly && survey.getConfig().labels != null) {
			// getEndTime is passed to Date, which takes milliseconds since the epoch.
			addText(strings.drawDate() + " " + DateFormat.getDateInstance(DateFormat.LONG).format(
					new Date(survey.getConfig().labels.getEndTime())), 13);
		}
		Button button = new Button(panel.context);
		button.setText(termsOnly ? strings.close() : strings.back());
		button.setTextColor(Color.parseColor("#FFFFFFFF"));
		button.setBackgroundColor(Color.parseColor("#2b2a26"));
		button.setOnClickListener(this);
		content.addView(button);
	}

	/**
	 * Text size is in sp. Padding is 14dp left and right and 7dp above and below.
	 */
	private void addText(String text, int sp) {
		TextView view = new TextView(getContext());
		int pad = (int) DeviceUtils.dpToPxFloat(14f, getContext());
		view.setPadding(pad, pad / 2, pad, pad / 2);
		view.setText(text);
		view.setTextColor(Color.parseColor("#FFFFFFFF"));
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		content.addView(view);
	}

	/**
	 * BACK or CLOSE.
	 */
	public final void onClick(View v) {
		((ViewGroup) getParent()).removeView(this);
	}
}
