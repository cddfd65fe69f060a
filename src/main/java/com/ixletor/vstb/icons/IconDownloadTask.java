/*
 * Downloads a catalog item's icon over HTTP into a local file on a background-priority thread,
 * decodes it, and reports either the bitmap or an error to the AnalyticsReporter singleton. run
 * drives up to three attempts, and each attempt recreates the file with recreateFile and streams
 * the body through download. A volatile cancelled flag, set by cancel from another thread, is
 * checked before each attempt and before each buffer write. The file is deleted after any failed
 * or cancelled run and kept only when a decoded bitmap is reported.
 */
package com.ixletor.vstb.icons;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Process;

import com.ixletor.vstb.cache.storage.CacheFileManager;
import com.ixletor.vstb.impl.location.Task;
import com.ixletor.vstb.exposed.model.CatalogItem;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.hidden.internal.LibraryLogger;
import com.ixletor.vstb.hidden.internal.QPErrorFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * <p>
 * A {@link Task} that executes the actual image downloading to a file path and
 * sends either the decoded {@link Bitmap} (if successful) or the {@link QPError} (if
 * failed) to the {@link AnalyticsReporter}. It will attempt the download up to
 * three times.
 * </p>
 * 
 */

public class IconDownloadTask implements Task
{
    private static final String[] STRINGS;
    private static final String logTag = IconDownloadTask.class.getSimpleName();

    static
    {
        // Strings are stored XOR-masked and unmasked once when the class loads
        String[] masked = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
        String[] strings = new String[masked.length];
        for (int n = 0; n < masked.length; n++)
        {
            char[] chars = masked[n].toCharArray();
            int position = 0;
            while (position < chars.length)
            {
                int key;
                // The key cycles through five values by character position, so position 5 uses the
                // same key as position 0.
                switch (position % 5)
                {
                    case 0:
                        key = 39;
                        break;
                    case 1:
                        key = 78;
                        break;
                    case 2:
                        key = 26;
                        break;
                    case 3:
                        key = 122;
                        break;
                    default:
                        key = 87;
                        break;
                }
                chars[position] = (char) (key ^ chars[position]);
                position++;
            }
            strings[n] = new String(chars).intern();
        }
        STRINGS = strings;
    }

    private CatalogItem item;
    private String iconPath = null;
    private Object target;
    /**
     * Volatile so that a cancel call from another thread is seen by the running loops without
     * locking.
     */
    private volatile boolean cancelled = false;

    public IconDownloadTask(CatalogItem item, String path, Object target)
    {
        this.item = item;
        this.iconPath = path;
        this.target = target;
    }

    @Override
    public void run()
    {
        LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.LOW, STRINGS[4], Thread.currentThread());
        QPError error = null;
        try
        {
            // This lowers the priority of whichever thread runs the task, and the new priority
            // stays on that thread after run returns.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            String url = item.getIconUrl();
            // A malformed URL throws here and is caught below with error still null, so it is
            // reported as a network timeout error.
            URL icon = new URL(url);
 
            for (int j = 0; j < 3; j++)
            {
                // Breaking here keeps the previous attempt's error, or null. The failure report is
                // then skipped because cancelled is set.
                if (cancelled)
                {
                    break;
                }
                LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.LOW, STRINGS[5] + icon.toString() + STRINGS[1] + iconPath + STRINGS[2] + j
                        + "");
                File recreateFile = null;
                try
                {
                    // A storage failure ends all attempts at once instead of retrying.
                    recreateFile = recreateFile(iconPath);
                }
                catch (IOException ex)
                {
                    error = QPErrorFactory.getQPErrorFromCode(QPError.CB_IMAGE_STORAGE_ERROR, STRINGS[6]);
                    break;
                }
                // download returns null both on success and when cancelled mid-stream, so the
                // cancelled check below is what separates a complete file from a partial one.
                error = download(icon, recreateFile);

                // Check for success
                if (error == null && !cancelled)
                {
                    // A null bitmap means the body is not a decodable image, and the loop retries
                    // with error still null. After three such attempts the null error becomes a
                    // timeout error below.
                    Bitmap decodeFile = BitmapFactory.decodeFile(iconPath);

                    // Valid image downloaded from HTTP
                    if (decodeFile != null)
                    {
                        AnalyticsReporter.getInstance().onIconDownloaded(target, decodeFile);
                        // Returning here skips the file removal at the end, so this is the only
                        // path that leaves the icon on disk.
                        return;
                    }
                }
            }
        }
        catch (Exception e)
        {
            LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.LOW, STRINGS[0] + item, e);
        }

        // Trace: three undecodable responses, or an exception thrown before any download result,
        // leave error null. Either case produces GENERAL_NETWORK_TIMEOUT with the target in its
        // message.
        if (error == null)
        {
            error = QPErrorFactory.getQPErrorFromCode(QPError.GENERAL_NETWORK_TIMEOUT, STRINGS[3] + target + "");
        }

        // cancel has already reported the cancellation, so a cancelled task reports no failure.
        if (!cancelled)
        {
            AnalyticsReporter.getInstance().onIconDownloadFailed(item, target, error);
        }

        CacheFileManager.removeFile(2, iconPath);
    }
    
    /**
     * Ensures an empty file exists at the path by deleting any leftover and creating a new one.
     * createNewFile throws IOException when the file cannot be created, for example when its
     * parent directory does not exist.
     */
    private static File recreateFile(String fileName) throws IOException
    {
        File file = new File(fileName);
        if (file.exists())
        {
            file.delete();
        }

        file.createNewFile();
        return file;
    }

    /**
     * Makes one HTTP request and streams the body into iconFile, returning null on success or a
     * QPError describing the failure. It neither decodes nor retries.
     */
    private QPError download(URL icon, File iconFile)
    {
        QPError error = null;

        InputStream in = null;
        FileOutputStream fileOutput = null;
        HttpURLConnection urlConnection = null;

        // Open a connection to the icon URL
        try
        {
            urlConnection = (HttpURLConnection) icon.openConnection();
            urlConnection.setRequestMethod(STRINGS[14]);
            urlConnection.connect();
            int responseCode = urlConnection.getResponseCode();

            if (responseCode != HttpURLConnection.HTTP_OK)
            {
                // A 404 maps to CB_IMAGE_NOT_AVAILABLE, and any other non-200 status maps to
                // GENERAL_UNKNOWN_ERROR. Both return before a stream is opened, so only the
                // connection needs closing in finally.
                if (responseCode == HttpURLConnection.HTTP_NOT_FOUND)
                {
                    error = QPErrorFactory.getQPErrorFromCode(QPError.CB_IMAGE_NOT_AVAILABLE, STRINGS[10] + item.getId() + STRINGS[9]
                            + item.getIconUrl() + "");
                }
                else
                {
                    error = QPErrorFactory.getQPErrorFromCode(QPError.GENERAL_UNKNOWN_ERROR, STRINGS[8] + item.getIconUrl() + STRINGS[13] + item.getId() + STRINGS[12]);
                }
                return error;
            }

            fileOutput = new FileOutputStream(iconFile);
            in = urlConnection.getInputStream();
            byte[] b = new byte[1024 * 8];
            int byteRead = 0;

            // Reads in 8 KB chunks until read returns -1 at end of stream. A cancel breaks out and
            // leaves a partial file with no error.
            while ((byteRead = in.read(b)) > 0)
            {
                if (cancelled)
                {
                    break;
                }
                fileOutput.write(b, 0, byteRead);
            }
            fileOutput.flush();
        }
        catch (Exception e)
        {
            LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.LOW, STRINGS[11], e);
            error = QPErrorFactory.getQPErrorFromCode(QPError.GENERAL_UNKNOWN_ERROR);
        }
        finally
        {
            // A failure while closing any resource replaces the result with GENERAL_UNKNOWN_ERROR.
            // run then treats even a complete download as failed and retries.
            try
            {
                if (in != null)
                    in.close();
                if (urlConnection != null)
                    urlConnection.disconnect();
                if (fileOutput != null)
                    fileOutput.close();
            }
            catch (Exception e)
            {
                LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.LOW, STRINGS[11], e);
                error = QPErrorFactory.getQPErrorFromCode(QPError.GENERAL_UNKNOWN_ERROR);
                return error;
            }
        }
        return error;
    }

    @Override
    public String describe()
    {
        // Builds a label for logging from the class name and the item's string form.
        return this.getClass().getSimpleName() + STRINGS[7] + item;
    }

    @Override
    public void cancel()
    {
        // Only the flag is set, so a download in progress stops at its next chunk or attempt. The
        // cancellation is reported here, at once, rather than from run.
        cancelled = true;
        AnalyticsReporter.getInstance().onIconDownloadCancelled(item, target);
    }

}
