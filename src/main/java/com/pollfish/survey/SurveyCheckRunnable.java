/*
 * Runnable that calls the host's checkSurvey when run, so the check can be queued.
 */
package com.pollfish.survey;

final class SurveyCheckRunnable implements Runnable {
    final AwardListener host;

    SurveyCheckRunnable(AwardListener host) {
        this.host = host;
    }

    public final void run() {
        host.checkSurvey();
    }
}
