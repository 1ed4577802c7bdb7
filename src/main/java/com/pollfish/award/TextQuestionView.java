/*
 * Starts a text question's view build: it clears the chain flags and registers TextLayoutListener
 * on the bound container.
 */
package com.pollfish.award;

import android.content.Context;
import android.widget.RelativeLayout;

final class TextQuestionView extends RelativeLayout {
	final TextQuestion question;

	private TextQuestionView(final TextQuestion question, final Context context) {
		super(context);

		this.question = question;

		// Clearing the flags lets a rebuilt view run the whole chain again; question.container
		// must already be set by bind, or the observer call throws NullPointerException.
		question.topViewsAdded = false;
		question.bottomViewAdded = false;
		question.fadedIn = false;


		question.container.getViewTreeObserver().addOnGlobalLayoutListener(new TextLayoutListener(this,
				question, context));
	}

	// Package-level entry point for the private constructor
	TextQuestionView(final TextQuestion question, final Context context, final byte marker) {
		this(question, context);
	}
}
