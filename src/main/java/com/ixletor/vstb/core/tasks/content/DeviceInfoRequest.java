/*
 * Passes itself to the ContentCache, which calls complete with device details or fail with an
 * error. complete measures the storage directory and posts the figures to the listener. The
 * directory is the scheduler's FILE_STORAGE_PATH parameter when that is set and non-empty,
 * otherwise the application's files directory. All the measuring happens before posting, on the
 * thread that calls complete.
 */
package com.ixletor.vstb.core.tasks.content;

import com.ixletor.vstb.cache.ContentCache;
import com.ixletor.vstb.exposed.LibraryManager;
import com.ixletor.vstb.exposed.UserContentManager;
import com.ixletor.vstb.exposed.model.LibraryInitializationParameters;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.flags.BaseRequest;
import com.ixletor.vstb.hidden.internal.LibraryLogger;

import java.io.File;

/**
 * Retrieves the size and use of the library's storage directory (the FILE_STORAGE_PATH parameter,
 * else the application's files directory).
 */
public class DeviceInfoRequest extends BaseRequest {

    private static final String TAG = DeviceInfoRequest.class.getSimpleName();

    final UserContentManager.GetStorageDirectoryInfoListener listener;

    public DeviceInfoRequest(UserContentManager.GetStorageDirectoryInfoListener listener, Object context) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void run() {
        if (!cancelled) {
            ContentCache.getInstance().handleDeviceInfoRequest(this);
        }
    }

    /**
     * Reports the storage directory's figures for the device described.
     */
    public void complete(String model, String manufacturer, String firmware, String serial) {
        // Logs the device details at the HIGH level before any measuring.
        LibraryLogger.log(TAG, LibraryLogger.SecurityLevel.HIGH, manufacturer + " " + model + " " + firmware + " " + serial);
        // With no scheduler the path is null, so the files directory is used; an empty path falls
        // back the same way.
        String path = scheduler == null ? null
                : scheduler.getParameter(LibraryInitializationParameters.Key.FILE_STORAGE_PATH);
        final File directory = path != null && path.length() > 0 ? new File(path)
                : LibraryManager.getApplicationContext().getFilesDir();
        final long total = directory.getTotalSpace();
        // Used space is total minus usable space: for example, 32000 total and 12000 usable give
        // 20000 used.
        final long used = total - directory.getUsableSpace();
        // This walks the whole directory tree, so a large tree delays the callback.
        final long usedByVideo = sizeOf(directory);
        callbacks.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // The third figure is always reported as 0.
                    listener.onGetStorageDirectoryInfoSucceeded(total, used, 0, usedByVideo, context);
                }
            }
        });
    }

    /**
     * Sums file lengths recursively: a plain file gives its own length, and each directory gives
     * the sum of its children. A directory whose listFiles returns null counts as 0.
     */
    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    @Override
    public void fail(final QPError error, boolean reportEvent) {
        callbacks.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetStorageDirectoryInfoFailed(error, context);
                }
            }
        });
    }

    @Override
    public String describe() {
        return TAG;
    }
}
