/*
 * Keeps a player controller in step with player events: completed commands schedule state changes,
 * end of content stops playback, and each time tick starts a time task. Each override does its own
 * work first and then calls super, so the wrapped callback hears of an event only after the
 * controller has been updated.
 */
package com.ixletor.vstb.nexplayer.core;

import com.lanlaza.nexplayerengine.NexPlayer;

class StateTrackingListener extends ForwardingListener {

    final PlayerController playerController;

    StateTrackingListener(PlayerController playerController, NexPlayer.IListener callback) {
        super(callback);
        this.playerController = playerController;
    }

    @Override
    public void onAsyncCmdComplete(NexPlayer player, int result, int errorCode, int errorInfo, int param) {
        // Both stay null for any command code the switch does not list, for example 12, so such a
        // completion schedules nothing and is only forwarded.
        PlayerState desiredState = null;
        PlayerState attemptingState = null;

        // Map the completed async command code to the state it settles the player in
        switch (result) {
            case 1:
            case 2:
            case 3:
                attemptingState = PlayerState.ATTEMPTING_OPEN;
                desiredState = PlayerState.OPENED;
                break;
            case 5:
            case 6:
            case 7:
                attemptingState = PlayerState.ATTEMPTING_START;
                desiredState = PlayerState.STARTED;
                break;
            case 8:
                attemptingState = PlayerState.ATTEMPTING_STOP;
                desiredState = PlayerState.STOPPED;
                break;
            case 9:
                attemptingState = PlayerState.ATTEMPTING_PAUSE;
                desiredState = PlayerState.PAUSED;
                break;
            case 10:
                attemptingState = PlayerState.ATTEMPTING_RESUME;
                desiredState = PlayerState.STARTED;
                break;
            case 11:
                attemptingState = PlayerState.ATTEMPTING_SEEK;
                desiredState = PlayerState.STARTED;
                break;
        }

        if (desiredState != null) {
            // The target state and the attempting state for the same code go together; for
            // example, code 10 gives STARTED and ATTEMPTING_RESUME.
            playerController.scheduleStateChange(desiredState, attemptingState);
        }

        super.onAsyncCmdComplete(player, result, errorCode, errorInfo, param);
    }
	
	@Override
    public void onEndOfContent(NexPlayer player) {
        // The controller is stopped before the wrapped listener is told that the content ended.
        playerController.stop();
        super.onEndOfContent(player);
    }

    @Override
    public void onTime(NexPlayer player, int time) {
        // When the shared pool has no free thread, this task runs here, on the callback thread,
        // before forwarding.
        TaskExecutor.execute(new TimeTask(this));
        super.onTime(player, time);
    }

}
