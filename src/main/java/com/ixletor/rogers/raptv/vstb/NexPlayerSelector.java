/*
 * Chooses which player implementation plays a stream; every argument, including the persona,
 * stream, context type and the live and audio-only flags, is ignored, so all streams get the Nex
 * player.
 */
package com.ixletor.rogers.raptv.vstb;

import com.ixletor.vstb.exposed.player.v2.PlayerManager;

/**
 * Player selector that always selects the Nex player.
 */
public final class NexPlayerSelector implements PlayerManager.IPlayerSelector {
    @Override
    public final PlayerManager.PlayerType selectPlayer(int persona, int streamId, int contextType,
                                                       boolean isLive, boolean isAudioOnly) {
        return PlayerManager.PlayerType.PLAYER_NEX;
    }
}
