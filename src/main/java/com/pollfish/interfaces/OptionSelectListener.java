package com.pollfish.interfaces;

/** Told the answer ids a question's view has chosen. */
public interface OptionSelectListener {
	/**
	 * answerIds holds one id or several joined by commas, e.g. "3,7".
	 */
	void onOptionSelected(String answerIds, boolean singleChoice);
}
