package com.pollfish.survey;

final class SurveyShowRunnable implements Runnable {

    final AwardListener _this;

    SurveyShowRunnable(AwardListener obj) {
        _this = obj;
    }

    /**
     * Runs host.display(true) when posted.
     */
    public final void run() {
        _this.display(true);
    }
}
