/*
 * Ties player setup to the library lifecycle. When the library starts, the starter's player
 * manager prepares a player in the stored container. A library error is passed to the starter's
 * player listener as a player error. In both cases the wrapped listener is then told through
 * super.
 */
package com.ixletor.rogers.raptv.vstb;

import android.widget.FrameLayout;

import com.ixletor.vstb.exposed.LibraryManager;
import com.ixletor.vstb.exposed.model.QPError;

/**
 * Library listener for the player.
 */
final class PlayerLibraryListener extends DelegatingLibraryListener {
    final PlayerStarter starter;

    /**
     * Item container.
     */
    final FrameLayout layout;

    PlayerLibraryListener(PlayerStarter starter, LibraryManager.LibraryListener delegate,
                          FrameLayout container) {
        super(delegate);
        this.starter = starter;
        layout = container;
    }

    @Override
    public final void onLibraryStarted() {
        starter.playerManager.preparePlayer(layout);
        super.onLibraryStarted();
    }

    @Override
    public final void onLibraryError(QPError error) {
        starter.playerListener.onPlayerManagerError(error);
        super.onLibraryError(error);
    }
}
