package com.pollfish.survey;

final class SurveyCheckRunnable implements Runnable {
    final AwardListener _this;

    SurveyCheckRunnable(AwardListener obj) {
        _this = obj;
    }

    /**
     * Runs host.checkSurvey() when posted.
     */
    public final void run() {
        _this.checkSurvey();
    }
}
