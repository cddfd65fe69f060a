/*
 * Keeps a snapshot of the download queue: load replaces it with the database's list, getItems
 * hands out a copy, and close drops both the list and the singleton.
 */
package com.ixletor.vstb.service.managers;

import com.ixletor.vstb.cache3.QueueDatabase;
import com.ixletor.vstb.exposed.model.QueueItem;

import java.util.ArrayList;

/**
 * The user's download queue as last loaded from the {@link QueueDatabase}.
 */
public final class DownloadStore {

    private static DownloadStore instance;

    private ArrayList<QueueItem> items = new ArrayList<QueueItem>();

    private DownloadStore() {
    }

    public static synchronized DownloadStore getInstance() {
        if (instance == null) {
            instance = new DownloadStore();
        }
        return instance;
    }

    public synchronized void load() {
        items = QueueDatabase.getInstance().getItems();
    }

    public synchronized ArrayList<QueueItem> getItems() {
        // Callers get a new list that they can change without touching the store, but the
        // QueueItem objects in it are shared.
        return new ArrayList<QueueItem>(items);
    }

    /**
     * Forgets the loaded queue; the next getInstance starts a new store.
     */
    public void close() {
        // Locks on the class, the same lock getInstance takes, so getInstance cannot hand out the
        // old instance while it is being dropped.
        synchronized (DownloadStore.class) {
            items = new ArrayList<QueueItem>();
            instance = null;
        }
    }
}
