package com.pollfish.interfaces;

/** What the host hands to the SDK to hear of a survey received, opened and completed. */
public interface SurveyListener extends PollfishSurveyReceivedListener, PollfishOpenedListener,
		PollfishSurveyCompletedListener {
}
