/*
 * Host activity callback for a received survey, forwarded by HostListener when implemented.
 */
package com.pollfish.interfaces;

public interface PollfishSurveyReceivedListener {
	void onPollfishSurveyReceived();
}
