package com.pollfish.survey;

final class SurveyHideRunnable implements Runnable {

    final AwardListener _this;

    SurveyHideRunnable(AwardListener obj) {
        _this = obj;
    }

    /**
     * This passes true, the same as SurveyShowRunnable.
     */
    public final void run() {
        _this.display(true);
    }
}
