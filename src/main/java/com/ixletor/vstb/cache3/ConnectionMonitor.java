/*
 * Keeps a synchronized singleton list of opened content items. Recording an item first removes
 * earlier entries with the same id, so each id appears once, at its newest position.
 */
package com.ixletor.vstb.cache3;

import com.ixletor.vstb.exposed.model.ContentItem;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The content items the player has opened, oldest first.
 */
public final class ConnectionMonitor {

    private static ConnectionMonitor instance;

    private final ArrayList<ContentItem> history = new ArrayList<ContentItem>();

    private ConnectionMonitor() {
    }

    public static synchronized ConnectionMonitor getInstance() {
        if (instance == null) {
            instance = new ConnectionMonitor();
        }
        return instance;
    }

    public synchronized void record(ContentItem item) {
        clearEntitlement(item.getId());
        history.add(item);
    }

    /**
     * @return the history from an offset, newest first when reverse is set
     */
    public synchronized ArrayList<ContentItem> checkEntitlement(int offset, boolean reverse) {
        // Works on a copy, so the returned list never shares storage with the history.
        ArrayList<ContentItem> items = new ArrayList<ContentItem>(history);
        if (reverse) {
            Collections.reverse(items);
        }
        // History [A, B, C] with offset 1 and reverse set gives [B, A]. An offset at or past the
        // size gives an empty list, and a negative offset counts as zero.
        return offset >= items.size() ? new ArrayList<ContentItem>()
                : new ArrayList<ContentItem>(items.subList(Math.max(0, offset), items.size()));
    }

    public synchronized void clearEntitlement(String contentId) {
        // Walks backwards so that a removal does not shift the indexes still to be checked.
        for (int i = history.size() - 1; i >= 0; i--) {
            // Every item in the history needs a non-null id, because equals is called on it.
            if (history.get(i).getId().equals(contentId)) {
                history.remove(i);
            }
        }
    }

    public synchronized void stop() {
        history.clear();
    }
}
