package com.ixletor.vstb.download;

import java.util.TimerTask;

/**
 * QueueRefreshTask asks the download rights checker to refresh the rights
 * of the downloads when the timer runs it.
 */
class QueueRefreshTask extends TimerTask {	
	private DownloadRightsChecker queue;
	
	public QueueRefreshTask(DownloadRightsChecker queue) {
		this.queue = queue;
	}
	
	@Override
	public void run() {
		queue.refreshRights();
	}
}
