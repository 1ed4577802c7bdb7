/*
 * Checks a typed email address on click. When it passes, the handler hides the error label, marks
 * the step completed, sends the trimmed address with an EmailUpdateTask and closes the keyboard.
 * An invalid address only shows the error label.
 */
package com.pollfish.award;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.pollfish.network.EmailUpdateTask;
import com.pollfish.overlay.DeviceUtils;
import com.pollfish.survey.FeedbackEditText;

import java.util.regex.Pattern;

final class EmailSubmitListener implements View.OnClickListener {
	final AwardInfoView owner;
	final AwardInfo question;
	final FeedbackEditText inputField;
	final TextView errorView;

	EmailSubmitListener(final AwardInfoView owner, final AwardInfo question,
	                                 final FeedbackEditText inputField, final TextView errorView) {
		this.owner = owner;
		this.question = question;
		this.inputField = inputField;
		this.errorView = errorView;
	}

	@Override
	public final void onClick(View v) {
		final boolean valid = (Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$",
				Pattern.CASE_INSENSITIVE).matcher(inputField.getText().toString().
				trim()).matches() && !inputField.getText().toString().trim().equalsIgnoreCase(""));
		if (valid) {
			errorView.setVisibility(View.INVISIBLE);
			owner.owner.presenter.setCompleted(true);
			// The task gets the value from DeviceUtils.getMacAddress, the owner's id, the same
			// trimmed address, the debug flag and the stored API_KEY preference, and is started at
			// once with execute().
			new EmailUpdateTask(DeviceUtils.getMacAddress(owner.owner.presenter.getContext()),
					owner.owner.id, inputField.getText().
					toString().trim(), owner.owner.presenter.isDebug(), DeviceUtils.getPref(owner.owner.activity,
					"API_KEY"
			)).execute();
			final InputMethodManager keyboard = (InputMethodManager)inputField.getContext().
					getSystemService(
							Context.INPUT_METHOD_SERVICE
					);
			keyboard.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
		}
		else {
			// An invalid email shows the error; a later valid submit hides it again.
			errorView.setVisibility(View.VISIBLE);
		}
	}
}
