/*
 * Timer task that, when it fires on the timer thread, makes the handler deliver whatever list it
 * holds.
 */
package com.ixletor.rogers.raptv.application.service.request;

import java.util.TimerTask;

final class UpdateTimeoutTask extends TimerTask {

  final LinkUpdateHandler handler;

  UpdateTimeoutTask(final LinkUpdateHandler outdatedObject) {
    this.handler = outdatedObject;
  }

  @Override
  public void run() {
    this.handler.cancelAndDeliver();
  }

}
