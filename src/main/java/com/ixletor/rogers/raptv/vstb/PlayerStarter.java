/*
 * Gets a player ready to show content in a container, starting the VSTB library first when needed.
 * It searches the running services for MyVstbService. If that service is found, it prepares the
 * player straight away. If not, it restarts the library with a PlayerLibraryListener that prepares
 * the player once startup completes. Both paths end in preparePlayer on the same manager, and
 * startup errors reach the same player listener.
 */
package com.ixletor.rogers.raptv.vstb;

import android.app.ActivityManager;
import android.content.Context;
import android.widget.FrameLayout;

import com.ixletor.rogers.raptv.debug.AppLogger;
import com.ixletor.rogers.raptv.player.vstb.LibraryStartupListener;
import com.ixletor.rogers.raptv.player.vstb.SharedInstance;
import com.ixletor.vstb.exposed.LibraryManager;
import com.ixletor.vstb.exposed.player.v2.IPlayerManagerListener;
import com.ixletor.vstb.exposed.player.v2.PlayerManager;

/**
 * Starts the player, by fetching the context and starting the library.
 */
public final class PlayerStarter {
    final PlayerManager playerManager;
    final IPlayerManagerListener playerListener;

    public PlayerStarter(PlayerManager manager, IPlayerManagerListener listener) {
        this.playerManager = manager;
        this.playerListener = listener;
    }

    /**
     * Starts the player.
     *
     * @param container Container layout.
     */
    public final void startPlayer(FrameLayout container) {
        // We need to wrap the listener of the LibraryManager so we can automatically call preparePlayer instead:
        boolean isRunning = false;
        Context context = null;
        {
            SharedInstance.getInstance();
            context = LibraryManager.getApplicationContext();
            // With no application context the service scan is skipped and isRunning stays false,
            // so the library start path is taken.
            if (context != null) {
                ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // Passing Integer.MAX_VALUE requests every running service, so the match does not
                // depend on how many are listed.
                for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                    if (service.service.getClassName().equals(MyVstbService.class.getName())) {
                        isRunning = true;
                        break;
                    }
                }
            }

        }
        AppLogger.debug();
        if (isRunning == false) {
            LibraryManager.LibraryListener listener = new PlayerLibraryListener(this, new LibraryStartupListener(), container);

            SharedInstance.getInstance();
            // A library that is still running without the service is stopped before start is
            // called again.
            if (LibraryManager.isRunning()) {
                LibraryManager.stop();
            }
            // Start the library:
            Context appContext = LibraryManager.getApplicationContext();
            VstbInitParameters parameters = new VstbInitParameters(LibraryManager.getApplicationContext());
            LibraryManager.start(appContext.getApplicationContext(), parameters, listener);
        } else {
            playerManager.preparePlayer(container);
        }
    }
}
