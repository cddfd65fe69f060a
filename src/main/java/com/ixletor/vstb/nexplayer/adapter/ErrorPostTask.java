package com.ixletor.vstb.nexplayer.adapter;

import com.ixletor.vstb.exposed.model.QPError;

/**
 * A Runnable implementation that simply notifies the listener of the Adapter that an error has occurred.
 *
 */
class ErrorPostTask implements Runnable {

    final NexPlayerAdapter adapter;

    final QPError error;

    ErrorPostTask(NexPlayerAdapter adapter, QPError error) {
        this.adapter = adapter;
        this.error = error;
    }

    @Override
    public void run() {
        adapter.mListener.onPlayerError(error);
    }

}
