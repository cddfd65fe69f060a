/*
 * Tracks the queue items that are downloading right now in a list guarded by the instance lock.
 * Callers get copies. reset empties the list and drops the singleton, so the next getInstance
 * builds a fresh queue.
 */
package com.ixletor.vstb.service.queue;

import com.ixletor.vstb.exposed.model.QueueItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The queue items that are downloading at the moment.
 */
public final class ActiveDownloadQueue {

    private static ActiveDownloadQueue instance;

    private final List<QueueItem> items = new ArrayList<QueueItem>();

    private ActiveDownloadQueue() {
    }

    public static synchronized ActiveDownloadQueue getInstance() {
        if (instance == null) {
            instance = new ActiveDownloadQueue();
        }
        return instance;
    }

    public synchronized void add(QueueItem item) {
        items.add(item);
    }

    public synchronized void remove(QueueItem item) {
        // Removes only the first equal item, so an item that was added twice is still listed once.
        items.remove(item);
    }

    public synchronized List<QueueItem> getItems() {
        return new ArrayList<QueueItem>(items);
    }

    public synchronized void clear() {
        items.clear();
    }

    /**
     * Empties the queue and forgets it; the next getInstance starts a new one.
     */
    public void reset() {
        // Holds the class lock, the one getInstance takes, while clearing and dropping the
        // instance; clear also takes the instance lock inside it.
        synchronized (ActiveDownloadQueue.class) {
            clear();
            instance = null;
        }
    }
}
