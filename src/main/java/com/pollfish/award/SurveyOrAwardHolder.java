/*
 * Holds either a Survey or an AwardInfo, together with the RewardSource that says which one is
 * set.
 */
package com.pollfish.award;

import com.pollfish.constants.RewardSource;

public final class SurveyOrAwardHolder {

    Survey survey;
    AwardInfo award;
    RewardSource type;

    public SurveyOrAwardHolder(Object surveyOrAward, RewardSource type) {
        this.type = type;
        // The object is cast to match the type, so a mismatch throws ClassCastException; any type
        // other than SURVEY or AWARD leaves both fields null.
        if (type == RewardSource.SURVEY) {
            this.survey = (Survey) surveyOrAward;
            this.award = null;
        } else if (type == RewardSource.AWARD) {
            this.award = (AwardInfo) surveyOrAward;
            this.survey = null;
        }
    }

    /**
     * Survey object getter
     * @return Survey object
     */
    public final Survey getSurvey() {
        return survey;
    }

    /**
     * AwardInfo object getter
     * @return AwardInfo object
     */
    public final AwardInfo getAward() {
        return award;
    }

    public final RewardSource getType() {
        return type;
    }
}
