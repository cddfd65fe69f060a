/*
 * Completes a list response when banner links arrive or ten seconds pass, whichever comes first.
 * The link callback and the timer thread both end in finish, which calls the listener and then
 * clears it, so the list is delivered at most once. Links that match are turned into banner items
 * and placed at the head of the list.
 */
package com.ixletor.rogers.raptv.application.service.request;

import com.ixletor.rogers.raptv.http.ResponseListener;
import com.ixletor.rogers.raptv.model.BaseContent;
import com.ixletor.rogers.raptv.modelactions.RTContentList;
import com.prilano.zeus.RCCode;
import com.prilano.zeus.RCLink;
import com.prilano.zeus.RCLinkManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

final class LinkUpdateHandler implements RCLinkManager.RCLinkUpdateListener {

  private ResponseListener    listener;

  private RTContentList       result;

  private BaseListRequest  request;

  /**
   * Compared case-insensitively against each link's search criteria.
   */
  private final String[] linkNames;

  private Timer                     timer;

  LinkUpdateHandler(final RTContentList result, final ResponseListener listener,
      final BaseListRequest request, final String[] linkNames) {
    this.listener = listener;
    this.request = request;
    this.result = result;
    this.linkNames = linkNames;
    this.timer = new Timer();
    // Deliver the list without banners if the links don't arrive within 10 seconds
    this.timer.schedule(new UpdateTimeoutTask(this), 10000);
  }

  @Override
  public synchronized void onLinksUpdated(final List<RCLink> linkList, final int linkCount, final RCCode errorCode,
      final RCLinkManager.UpdateStatus status) {
    // Statuses other than ALL_UPDATED and ERROR are ignored while the update is still in progress.
    if (status == RCLinkManager.UpdateStatus.ALL_UPDATED) {
      this.timer.cancel();
      final BaseListRequest request = this.request;
      // Both fields are null after finish, so an ALL_UPDATED that arrives after the timeout
      // delivers nothing.
      if (this.listener != null && request != null) {
        final List<RCLink> links = new ArrayList<RCLink>();
        if (linkList != null && this.linkNames != null) {
          for (final RCLink link : linkList) {
            for (final String linkName : this.linkNames) {
              if (link.getSearchCriteria().equalsIgnoreCase(linkName)) {
                links.add(link);
                // Stops at the first matching name so a link is added only once.
                break;
              }
            }
          }
        }

        if (links.size() > 0) {
          List<BaseContent> contentList = this.result.getContentList();
          if (contentList == null) {
            contentList = new ArrayList<BaseContent>();
            this.result.setContentList(contentList);
          }
          for (final RCLink link : links) {
            final BaseContent content = BaseListRequest.toBannerContent(link);
            if (content != null) {
              // Each banner is inserted at index 0, so links A then B end up ordered B, A, ahead
              // of the existing items.
              contentList.add(0, content);
            }
          }
        }

        finish();
      }
    } else if (status == RCLinkManager.UpdateStatus.ERROR) {
      finish();
    }
  }

  /**
   * Synchronized with onLinksUpdated so the timeout and a link update cannot both deliver.
   */
  synchronized void cancelAndDeliver() {
    finish();
  }

  private void finish() {
    if (this.listener != null) {
      this.listener.onSuccess(this.result);
    }

    this.listener = null;

    // Cancelling the timer ends its background thread, and clearing the references lets the list
    // and the request be reclaimed.
    this.timer.cancel();
    this.request = null;
    this.result = null;
  }
}
