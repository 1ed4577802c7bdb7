/*
 * Runnable that, when run, passes the fetched survey and the task's debug flag to the task's
 * controller.
 */
package com.pollfish.network;

import com.pollfish.award.Survey;

final class SurveyDeliveryRunnable implements Runnable {

  final SurveyFetchTask task;
  final Survey          survey;

  SurveyDeliveryRunnable(SurveyFetchTask task, Survey survey) {
    this.task = task;
    this.survey = survey;
  }

  @Override
  public final void run() {
    task.controller.deliverSurvey(survey, task.debug);
  }
}
