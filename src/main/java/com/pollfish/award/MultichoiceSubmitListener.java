/*
 * On submit, joins the tags of the checked options into one comma-separated string and passes it
 * to the question's option listener.
 */
package com.pollfish.award;

import android.view.View;

import com.pollfish.survey.CheckableTextView;

import java.util.ArrayList;

final class MultichoiceSubmitListener implements View.OnClickListener {
	final MultichoiceView parentView;
	final MultichoiceQuestion question;

	MultichoiceSubmitListener(final MultichoiceView parentView,
	                          final MultichoiceQuestion question) {
		this.parentView = parentView;
		this.question = question;
	}

	@Override
	public final void onClick(View v) {
		final ArrayList<CheckableTextView> list = parentView.question.multichoiceView.getItems();
		if (list != null && list.size() > 0) {
			String resultString = "";
			int resultCount = 0;
			// Tags are joined in list order with no leading comma: if items tagged 3, 5 and 7 have
			// 3 and 7 checked, the result is "3,7" and resultCount is 2. Null items are skipped.
			for (CheckableTextView tv : list) {
				if (tv != null && tv.isChecked()) {
					if (resultCount == 0) {
						resultString = tv.getTag().toString();
					}
					else {
						resultString += "," + tv.getTag().toString();
					}
					resultCount++;
				}
			}
			// With an empty list, nothing checked or no listener bound, no selection is reported.
			if (resultCount > 0 && parentView.question.listener != null) {
				parentView.question.listener.onOptionSelected(resultString, false);
			}
		}
	}
}
