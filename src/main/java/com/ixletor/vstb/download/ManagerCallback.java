/*
 * Lifecycle hook for the download manager: coming to the foreground refreshes its queue with true,
 * and going to the background does nothing.
 */
package com.ixletor.vstb.download;

import com.ixletor.vstb.service.LifecycleListener;

class ManagerCallback
  implements LifecycleListener
{

  final DownloadManager2 manager;

  ManagerCallback(DownloadManager2 downloadManager)
  {
    manager = downloadManager;
  }

  @Override
  public void onBackground()
  {
  }

  @Override
  public void onForeground()
  {
    manager.queue.refresh(true);
  }
}
