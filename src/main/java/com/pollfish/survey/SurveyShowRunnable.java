/*
 * Runnable that calls display(true) on the host, so showing can be queued.
 */
package com.pollfish.survey;

final class SurveyShowRunnable implements Runnable {

    final AwardListener host;

    SurveyShowRunnable(AwardListener host) {
        this.host = host;
    }

    public final void run() {
        host.display(true);
    }
}
