package com.pollfish.award;

/**
 * Holds a competition's id, name, end time and award.
 */
public final class Competition {

    int competitionId;
    String competitionName;
    long endTime;
    Award award;

    /**
     * Competition's constructor
     * @param competitionId Competition's id
     * @param competitionName Competition's name
     * @param endTime Last competition time
     * @param award Competition's award
     */
    public Competition(int competitionId, String competitionName, long endTime, Award award) {
        this.competitionId = competitionId;
        this.competitionName = competitionName;
        this.endTime = endTime;
        this.award = award;

        // The constructor reads award.name here, so a null award throws NullPointerException.
        String logMessage = "New competition created with id: " + competitionId + " and competition name: "
                + competitionName + " and time ends: " + this.endTime + " and award name: " + award.name;
    }


    /**
     * Competition's id getter method
     * @return Competition's id
     */
    public final int getCompetitionId() {
        return competitionId;
    }

    /**
     * Last competition time getter method
     * @return Last competition time
     */
    public final long getEndTime() {
        return endTime;
    }

    /**
     * Competition's award getter method
     * @return Competition's award
     */
    public final Award getAward() {
        return award;
    }
}
