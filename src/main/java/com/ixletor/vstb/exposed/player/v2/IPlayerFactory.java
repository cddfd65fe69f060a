/*
 * Contract for building an AbstractPlayer from a context, stream URI and source type, with the
 * listener that will receive its callbacks.
 */
package com.ixletor.vstb.exposed.player.v2;

import android.content.Context;

import com.ixletor.vstb.hidden.player.v2.AbstractPlayer;
import com.ixletor.vstb.hidden.player.v2.IPlayerListener;

public interface IPlayerFactory {
  public AbstractPlayer makePlayer(Context context, String streamUri, int sourceType, IPlayerListener listener);
}
