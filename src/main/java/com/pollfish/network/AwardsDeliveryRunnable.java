/*
 * Runnable that, when run, passes the fetched awards and the task's debug flag to the task's
 * controller.
 */
package com.pollfish.network;

import com.pollfish.award.AwardInfo;

final class AwardsDeliveryRunnable implements Runnable {

  final AwardsFetchTask task;
  final AwardInfo       awards;

  AwardsDeliveryRunnable(AwardsFetchTask task, AwardInfo awards) {
    this.task = task;
    this.awards = awards;
  }

  @Override
  public final void run() {
    task.controller.deliverAwards(awards, task.debug);
  }
}
