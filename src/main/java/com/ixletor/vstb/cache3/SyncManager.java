/*
 * Keeps one shared, capped history of trimmed search terms and matches them by prefix, ignoring
 * case. getInstance builds the single instance on first use. recordSearch, getSuggestions and load
 * lock on that instance. close locks on the class and only clears the static reference, so the
 * next getInstance starts with an empty history, while callers still holding the old instance keep
 * using its list.
 */
package com.ixletor.vstb.cache3;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;

/**
 * Keeps the user's recent search terms, newest first, and suggests those that start with a
 * query.
 */
public final class SyncManager {

    /**
     * When a new term makes the list longer than this, the oldest term is dropped, so the list
     * never holds more than 50.
     */
    public static final int MAX_TERMS = 50;

    private static SyncManager instance;

    private final LinkedList<String> terms = new LinkedList<String>();

    private SyncManager() {
    }

    public static synchronized SyncManager getInstance() {
        if (instance == null) {
            instance = new SyncManager();
        }
        return instance;
    }

    public synchronized void recordSearch(String query) {
        if (query == null || query.trim().length() == 0) {
            return;
        }
        String term = query.trim();
        // Removing an equal term first keeps each term once and moves a repeated search to the
        // front; for example, recording "news" while it is third makes it first.
        terms.remove(term);
        terms.addFirst(term);
        if (terms.size() > MAX_TERMS) {
            terms.removeLast();
        }
    }

    public synchronized ArrayList<String> getSuggestions(String query) {
        ArrayList<String> result = new ArrayList<String>();
        // A null or blank query gives the empty prefix, which every term starts with, so the whole
        // history comes back newest first.
        String prefix = query == null ? "" : query.trim().toLowerCase(Locale.US);
        for (String term : terms) {
            // Both sides are lowercased with a fixed locale, so matching does not change with the
            // device locale.
            if (term.toLowerCase(Locale.US).startsWith(prefix)) {
                result.add(term);
            }
        }
        return result;
    }

    /**
     * Starts a new history.
     */
    public synchronized void load() {
        terms.clear();
    }

    public void close() {
        synchronized (SyncManager.class) {
            instance = null;
        }
    }
}
