package com.pollfish.award;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pollfish.constants.ShapeType;
import com.pollfish.strings.LocalizedStrings;
import com.pollfish.overlay.DeviceUtils;
import com.pollfish.ui.ChoiceView;

/**
 * This implements the actual behavior defined by the OnGlobalLayoutListener.
 */
final class SurveyLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	
	final SurveyLayout layout;
	final FormQuestion survey;
	final Context context;
	
	/**
	 * @param layout: the layout parent I'm referencing to
	 * @param survey: the survey question that I'm referencing to
	 * @param context: the context I run on top of
	 */
	SurveyLayoutListener(final SurveyLayout layout, final FormQuestion survey, final Context context) {
		this.layout = layout;
		this.survey = survey;
		this.context = context;
	}

	/**
	 * Adds the title, the 'Powered by' text and the results view the first time the container is laid out.
	 */
	public final void onGlobalLayout() {
		
		// Global layout fires on every layout pass; the fadedIn flag makes the content be added
		// only once, and it stays set afterwards, so later passes do nothing.
		if(!layout.survey.fadedIn) {
		
			RelativeLayout.LayoutParams menuline = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			layout.setLayoutParams(menuline);
			// The title
			
			TextView title = new TextView(context);
			title.setText(layout.survey.prompt);
			title.setTextColor(Color.parseColor("#000000")); 
			
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP,18.0f);
			title.setGravity(Gravity.CENTER);
			// The ids 11, 13 and 17 are what RelativeLayout BELOW rules point at; changing one
			// breaks the vertical stacking of title, 'Powered by' and results.
			title.setId(11);
			
			//center title horizontally in container, by default it is aligned to the left
			RelativeLayout.LayoutParams titleline = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			titleline.setMargins(0, (int) DeviceUtils.dpToPxFloat(12.0f, context), 0, 0);
			title.setPadding((int) DeviceUtils.dpToPxFloat(4.0f, context), 0, (int) DeviceUtils.dpToPxFloat(4.0f, context), 0);
			layout.survey.container.addView(title,titleline);
			
			// the 'Powered by' text
			TextView poweredBy = new TextView(context);
			poweredBy.setText(LocalizedStrings.getInstance().getPoweredBy());
			poweredBy.setTextColor(Color.parseColor("#747577"));
			poweredBy.setTextSize(TypedValue.COMPLEX_UNIT_SP,9.0f);
			poweredBy.setGravity(Gravity.CENTER);
			poweredBy.setId(13);
			
			//center the text of powered by too
			RelativeLayout.LayoutParams poweredByLine= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Places the 'Powered by' text directly under the title, which needs the title id set
			// first.
			poweredByLine.addRule(RelativeLayout.BELOW, title.getId());
			poweredByLine.setMargins(0, (int) DeviceUtils.dpToPxFloat(2.0f, context), 0, (int) DeviceUtils.dpToPxFloat(2.0f, context));
			layout.survey.container.addView(poweredBy,poweredByLine);

			//create result view
			layout.survey.resultsView = new ChoiceView(context, ShapeType.CIRCLE_TYPE);
			
			// The prompt comes from the survey's behaviour, so the presenter's survey and its
			// behaviour must not be null here.
			layout.survey.resultsView.setText(layout.survey.presenter.getSurvey().behaviour.prompt);
		
			// Kept invisible until ButtonLayoutListener fades it in, so it does not flash before
			// its height is fixed.
			layout.survey.resultsView.setVisibility(View.INVISIBLE);

			//add the result view once the 'Powered by' text is laid out
			poweredBy.getViewTreeObserver().addOnGlobalLayoutListener(new AnswerLayoutListener(this, poweredBy));
			
			layout.survey.fadedIn = true;
			
			// Registered on the results view so the fade-in and submit button come after the
			// results view itself is laid out.
			layout.survey.resultsView.getViewTreeObserver().addOnGlobalLayoutListener(new ButtonLayoutListener(this));
		}
		
	}
}
