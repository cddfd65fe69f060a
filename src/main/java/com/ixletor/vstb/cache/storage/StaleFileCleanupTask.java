/*
 * Lists the primary cache files on each timer run and removes every one the IStaleFileRemover
 * judges stale against the ids of completed downloads in QueueDatabase.
 */
package com.ixletor.vstb.cache.storage;

import com.ixletor.vstb.cache3.QueueDatabase;
import com.ixletor.vstb.hidden.extensions.IStaleFileRemover;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;

/**
 * Removes the downloaded files that no completed download owns any more, as the remover decides.
 */
public class StaleFileCleanupTask extends TimerTask {

    private final IStaleFileRemover remover;

    public StaleFileCleanupTask(IStaleFileRemover remover) {
        this.remover = remover;
    }

    @Override
    public void run() {
        // Without a remover there is no rule for staleness, so nothing is removed.
        if (remover == null) {
            return;
        }
        String[] ids = QueueDatabase.getInstance().getCompletedIds();
        // A null id array becomes an empty list, so files are judged against no completed
        // downloads instead of the run failing.
        List<String> valid = Arrays.asList(ids == null ? new String[0] : ids);
        File[] files = CacheFileManager.listFiles(CacheFileManager.TYPE_PRIMARY);
        // A null file listing ends the run without touching anything.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (remover.isStale(valid, file)) {
                remover.remove(file);
            }
        }
    }
}
