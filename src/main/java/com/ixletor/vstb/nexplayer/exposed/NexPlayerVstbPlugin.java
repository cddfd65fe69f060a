/*
 * On load, registers under PLAYER_NEX a factory that builds a NexPlayerAdapter for each requested
 * stream.
 */
package com.ixletor.vstb.nexplayer.exposed;

import android.content.Context;

import com.ixletor.vstb.exposed.player.v2.IPlayerFactory;
import com.ixletor.vstb.exposed.player.v2.PlayerManager;
import com.ixletor.vstb.exposed.plugins.IVstbPlugin;
import com.ixletor.vstb.hidden.player.v2.AbstractPlayer;
import com.ixletor.vstb.hidden.player.v2.IPlayerListener;
import com.ixletor.vstb.nexplayer.adapter.NexPlayerAdapter;

/**
 * The NexPlayer plugin: once loaded, the player manager plays the streams for which its player
 * selector chooses {@link PlayerManager.PlayerType#PLAYER_NEX} with a {@link NexPlayerAdapter}.
 */
public class NexPlayerVstbPlugin implements IVstbPlugin {

    @Override
    public void onLoad() {
        // The anonymous factory holds no state of its own; every makePlayer call uses only the
        // context, stream URI, source type and listener it receives.
        PlayerManager.setPlayerFactory(PlayerManager.PlayerType.PLAYER_NEX, new IPlayerFactory() {
            @Override
            public AbstractPlayer makePlayer(Context context, String streamUri, int sourceType, IPlayerListener listener) {
                // Each call returns a new adapter, so no player instance is shared between
                // streams.
                return new NexPlayerAdapter(context, streamUri, sourceType, listener);
            }
        });
    }
}
