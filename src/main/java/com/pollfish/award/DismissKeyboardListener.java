/*
 * Click handler that finishes the award info step: it marks the presenter reached through the
 * owning view as completed, then closes the soft keyboard tied to the input field.
 */
package com.pollfish.award;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pollfish.survey.FeedbackEditText;

final class DismissKeyboardListener implements View.OnClickListener {

	final AwardInfoView owner;
	final AwardInfo question;
	final FeedbackEditText inputField;

	DismissKeyboardListener (final AwardInfoView owner, final AwardInfo question,
	                                  final FeedbackEditText inputField) {
		this.owner = owner;
		this.question = question;
		this.inputField = inputField;
	}

	@Override
	public final void onClick(View v) {
		// Completion is recorded first, so the step counts as done even when no keyboard is
		// showing and the hide call below does nothing.
		owner.owner.presenter.setCompleted(true);
		final InputMethodManager keyboard = (InputMethodManager)inputField.getContext().
				getSystemService(Context.INPUT_METHOD_SERVICE);
		keyboard.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
	}
}
