package com.pollfish.interfaces;

/** Told when the user marks an answer, so the hint to go on can show. */
public interface SkipListener {
	/**
	 * Called with no arguments, so the marked answer is not passed on.
	 */
	void onHintPressed();
}
