package com.pollfish.survey;

final class SurveyHideRunnable implements Runnable {

    final AwardListener _this;

    SurveyHideRunnable(AwardListener obj) {
        _this = obj;
    }

    /**
     * Runs host.display(false) when posted.
     */
    public final void run() {
        _this.display(false);
    }
}
