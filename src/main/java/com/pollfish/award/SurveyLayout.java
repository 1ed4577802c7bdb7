package com.pollfish.award;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Subclass of RelativeLayout that fills the question's container with the poll question's title,
 * the 'Powered by' text and the poll question's answers.
 */
final class SurveyLayout extends RelativeLayout {

	final FormQuestion survey;
	
	/** 
	 * @param formQuestion: the corresponding parent-surrounding question layout object 
	 * @param context: the context from where this is called 
	 */
	private SurveyLayout(final FormQuestion formQuestion, final Context context) {
		super(context);
		
		survey = formQuestion;
		// Resets the three one-shot flags so each listener below runs its setup once for this
		// question.
		survey.fadedIn = false;
		survey.listShown = false;
		survey.buttonShown = false;
		
		// The content is added once the container has been laid out, so that it can be sized against it.
		survey.container.getViewTreeObserver().addOnGlobalLayoutListener(
				new SurveyLayoutListener(this, formQuestion, context));
	}

	/**
	 * The byte argument is ignored; it only exposes the private constructor within the package.
	 */
	SurveyLayout(final FormQuestion formQuestion, final Context context, final byte marker) {
		this(formQuestion, context);
	}
}
