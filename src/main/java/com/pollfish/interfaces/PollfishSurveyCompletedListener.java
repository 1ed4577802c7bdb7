/*
 * Host activity callback; HostListener calls it only when the host implements it.
 */
package com.pollfish.interfaces;

public interface PollfishSurveyCompletedListener {
	void onPollfishSurveyCompleted();
}
