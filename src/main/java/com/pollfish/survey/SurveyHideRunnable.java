/*
 * Lets a display(false) call on the host be queued, for example with View.post or a Handler.
 */
package com.pollfish.survey;

final class SurveyHideRunnable implements Runnable {

    final AwardListener host;

    SurveyHideRunnable(AwardListener host) {
        this.host = host;
    }

    /**
     * Runs host.display(false) when posted.
     */
    public final void run() {
        host.display(false);
    }
}
