package com.ixletor.vstb.hidden.extensions;

import android.os.Process;
import android.os.SystemClock;

import com.ixletor.vstb.flags.BaseRequest;
import com.ixletor.vstb.download.LocalFileException;
import com.ixletor.vstb.core.download.http.HttpInputStream;
import com.ixletor.vstb.cache.storage.CacheFileManager;
import com.ixletor.vstb.device.DeviceInfo;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.exposed.model.QueueItem;
import com.ixletor.vstb.hidden.internal.HttpDownloadTaskListener;
import com.ixletor.vstb.hidden.internal.LibraryLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.UnknownHostException;

public class DefaultDownloadOperation implements IDownloadOperationExtension {

    private static final String LOG_TAG = DefaultDownloadOperation.class.getSimpleName();

    // encoded string table, decoded once when the class is loaded
    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode("")
    };

    private final static int BLOCK_SIZE = 16;

    private QueueItem queueItem;

    private String urlString;

    private File localFile;

    private HttpInputStream urlInputStream;

    private FileOutputStream fileOutputStream;

    // position within local file to start at
    private long bytesWritten;

    // flag indicating whether or not the download has been cancelled
    private boolean cancelled;

    // flag indicating whether or not the media file should also be removed from local storage when cancel is performed
    private boolean deleteFileOnExit;

    // update transfer rate every 2500 milliseconds
    private static final int UPDATE_TRANSFER_RATE_INTERVAL = 2500;

    // maximum number of times it try to connect to download file from server
    private static final int MAX_RETRIES = 3;

    // flag to indicate whether or not a file should be overwritten
    private boolean overwriteExistingFile;

    // listener for download callbacks
    private HttpDownloadTaskListener listener;

    /**
     * XORs each character of the given string with a repeating five value key.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            chars[i] = (char) (keyAt(i) ^ chars[i]);
            i++;
        }
        return new String(chars).intern();
    }

    private static int keyAt(int index) {
        switch (index % 5) {
            case 0:
                return 114;
            case 1:
                return 125;
            case 2:
                return 6;
            case 3:
                return 72;
            default:
                return 53;
        }
    }

    @Override
    public void downloadQueueItem(QueueItem item, HttpDownloadTaskListener listener) {
        this.urlString = item.getUrl();
        this.overwriteExistingFile = false;
        this.listener = listener;
        this.queueItem = item;
        this.bytesWritten = CacheFileManager.getFileSize(1, queueItem.getLocalFile());

        LibraryLogger.log(LOG_TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[19], Thread.currentThread());
        listener.onDownloadBegin(queueItem);

        try {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            LibraryLogger.log(LOG_TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[23] + urlString);
            LibraryLogger.log(LOG_TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[22] + queueItem.getLocalFile());

            // try to create a file handle from the local path
            try {
                initLocalFile();
            } catch (IOException e) {
                LibraryLogger.log(LOG_TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[18], e);
                handleException(new LocalFileException());
                return;
            }

            if (urlString != null) {
                if (!connectAndDownloadFile()) {
                    // will return false if the download failed
                    return;
                }
            }

            // check flag if the download should be completely removed from local storage
            if (deleteFileOnExit) {
                try {
                    LibraryLogger.log(LOG_TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[20] + localFile.getName());
                    localFile.delete();
                } catch (Exception e) {
                    LibraryLogger.log(LOG_TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[21], e);
                }
            }
        } catch (Exception e) {
            handleException(e);
            return;
        }

        if (!cancelled) {
            listener.onDownloadComplete(item, bytesWritten);
        }
    }



    /**
     * Attempts to create a reference to the local file on disk. If it exists and should be overwritten or is
     * larger than the expected size, then it will delete the pre existing file and make a new one.
     *
     * @throws IOException
     *             error that may be thrown when trying to open a file reference
     */
    private void initLocalFile() throws IOException {
        localFile = new File(queueItem.getLocalFile());
        if (localFile.exists()) {
            // if the file should be overwritten, attempt to delete file
            if (overwriteExistingFile || localFile.length() > queueItem.getFileSize()) {
                localFile.delete();
                localFile.createNewFile();
            }
        }
    }

    /**
     * @return returns true if download was successful. returns false if the connection was aborted, or there was
     *         an exception thrown
     * @throws Exception
     */
    private boolean connectAndDownloadFile() throws Exception {
        int counter = DefaultStaleFileRemover.counter;
        while (bytesWritten < queueItem.getFileSize() && !cancelled) {
            // determine if this is an initial download attempt
            boolean freshDownload = bytesWritten == 0 ? true : false;
            LibraryLogger.log(LOG_TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[7] + freshDownload);

            // init a new connection
            urlInputStream = new HttpInputStream(urlString);

            // connect to server and download the media file
            LibraryLogger.log(LOG_TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[3] + urlString + STRINGS[11]
                    + queueItem.getLocalFile() + STRINGS[5] + bytesWritten);

            // attempt to connect 3 times; break out if open doesn't throw an exception
            for (int i = 1; i <= MAX_RETRIES; i++) {
                try {
                    urlInputStream.open(bytesWritten);
                    break;
                } catch (UnknownHostException e) {
                    closeStreams();
                    listener.onConnectionLoss();
                    return false;
                } catch (SocketException e) {
                    closeStreams();
                    listener.onConnectionLoss();
                    return false;
                } catch (Exception e) {
                    LibraryLogger.log(LOG_TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[4] + i
                            + STRINGS[8] + e.getMessage() + STRINGS[10]);
                    if (i == 3) {
                        closeStreams();
                        handleException(e);
                        return false;
                    }
                    if (counter != 0) {
                        break;
                    }
                }

            }

            // http url connection connected
            int responseCode = urlInputStream.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_PARTIAL) {
                if (responseCode == -1) {
                    LibraryLogger.log(LOG_TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[9]);
                    listener.onConnectionLoss();
                    return false;
                } else {
                    LibraryLogger.log(LOG_TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[6] + responseCode);
                    handleException(new Exception(Integer.toString(responseCode)));
                    return false;
                }
            }

            // a server that ignores the range sends the whole file again, so the file starts over
            if (responseCode == HttpURLConnection.HTTP_OK && !freshDownload) {
                localFile.delete();
                localFile.createNewFile();
                bytesWritten = 0;
                freshDownload = true;
            }

            // check for aborted connection
            if (!writeFileToDisk(freshDownload)) {
                return false;
            } else {
                closeStreams();
            }

            if (counter != 0) {
                break;
            }
        }
        return true;
    }

    /**
     * Writes the downloaded file to disk. It returns true if it was able to write the entire file, or false if it
     * detects a error causes by the HTTP
     *
     * @param freshDownload
     *            whether or not the download is a new download
     * @return true if successful download, false if error occurred or aborted download occurred
     * @throws Exception
     *             IO exception
     */
    private boolean writeFileToDisk(boolean freshDownload) throws Exception {
        int counter = DefaultStaleFileRemover.counter;
        // attempt to create an output stream to write to file
        try {
            fileOutputStream = new FileOutputStream(localFile, true);
        } catch (FileNotFoundException e) {
            LibraryLogger.log(LOG_TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[12] + localFile + STRINGS[17], e);
            handleException(new LocalFileException());
            return false;
        }

        // get the size of the data that will be retrieved from the server
        int httpFileSizeRemaining = urlInputStream.getContentLength();

        LibraryLogger.log(LOG_TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[14] + httpFileSizeRemaining + STRINGS[13]
                + queueItem.getFileSize());

        // a fresh download must receive the whole file from the server
        if (!freshDownload || (httpFileSizeRemaining == queueItem.getFileSize())) {
            // read data from server input stream and write it to file system
            byte[] buffer = new byte[64 * 1024];
            int bytesRead = 0;
            long _s = SystemClock.elapsedRealtime();
            long _bandwidth = bytesWritten;
            int position = 0;

            // when resuming a download, start at the offset within the current block
            if (bytesWritten != 0) {
                position = (int) (bytesWritten % BLOCK_SIZE);
            }

            // read and write data from the server to file
            while (((bytesRead = urlInputStream.read(buffer, position, (buffer.length - position))) > 0) && !cancelled
                    && queueItem.getStatus().equals(QueueItem.Status.DOWNLOADING)) {
                // stop if the local file is no longer there
                if (!localFile.exists()) {
                    handleException(new LocalFileException());
                    return false;
                } else {
                    try {
                        fileOutputStream.write(buffer, position, bytesRead);
                    } catch (IOException e) {
                        handleException(new LocalFileException());
                        return false;
                    }
                }

                // reset position of buffer back to the beginning and increment size of downloaded data
                position = 0;
                bytesWritten += bytesRead;

                // check if its time to calculate network transfer rate
                long _f = SystemClock.elapsedRealtime();
                long elapsedInterval = _f - _s;
                if (elapsedInterval >= UPDATE_TRANSFER_RATE_INTERVAL) {
                    // timer has hit the interval; calculate current bps
                    long currentDownloadSpeed = (bytesWritten - _bandwidth) / (elapsedInterval / 1000);

                    // calculate time remaining to download file
                    long timeRemaining = ((queueItem.getFileSize() - bytesWritten) / currentDownloadSpeed);

                    // update speed and progress
                    tryToSendProgressUpdate(currentDownloadSpeed, timeRemaining);

                    // start the interval over; reset differential to current byte count
                    _bandwidth = bytesWritten;
                    if (counter != 0) {
                        break;
                    }
                    _s = _f;
                }
            }

            // flush data
            LibraryLogger.log(LOG_TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[15]);
            fileOutputStream.flush();
        } else {
            LibraryLogger.log(LOG_TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[16]);
            closeStreams();
            listener.onDownloadFailed(queueItem, null, QPError.DM_FILE_CORRUPTION);
            return false;
        }
        return true;
    }

    /**
     * Attempts to call progress update while catching any exceptions.
     *
     * @param downloadRate
     *            Current transfer rate for this download
     * @param timeRemaining
     *            Calculated time remaining for this download(in seconds)
     */
    private void tryToSendProgressUpdate(long downloadRate, long timeRemaining) {
        try {
            listener.updateProgress(queueItem, bytesWritten, downloadRate, timeRemaining);
        } catch (Exception e) {
            LibraryLogger.log(LOG_TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[24], e);
        }
    }

    /**
     * Closes all open streams.
     *
     * @throws IOException
     */
    private void closeStreams() throws IOException {
        if (urlInputStream != null) {
            urlInputStream.close();
        }
        urlInputStream = null;
        if (fileOutputStream != null) {
            fileOutputStream.close();
        }
        fileOutputStream = null;
    }

    /**
     * Handle the exception. If thrown exception is being caused by either connection loss or SD card full,
     * the appropriate callback will be called. Otherwise, general download failed exception will notify
     * the controller that something bad happened.
     *
     * @param e
     *            Exception that was thrown to cause this error
     */
    private void handleException(Throwable e) {
        int counter = DefaultStaleFileRemover.counter;
        LibraryLogger.log(LOG_TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[31] + e + "", e);
        if (!cancelled) {
            if (isSDCardFullError(e)) {
                LibraryLogger.log(LOG_TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[26]);
                listener.onSDCardFull(queueItem);
                if (counter == 0) {
                    return;
                }
            }
            if (e.getMessage() != null && e.getMessage().contains(STRINGS[28])) {
                LibraryLogger.log(LOG_TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[25]);
                listener.onConnectionLoss();
                if (counter == 0) {
                    return;
                }
            }
            if (e.getMessage() != null && e.getMessage().contains(STRINGS[30])) {
                LibraryLogger.log(LOG_TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[27]);
                listener.onConnectionLoss();
                if (counter == 0) {
                    return;
                }
            }
            if (e instanceof LocalFileException) {
                listener.onLocalFileError(queueItem);
                if (counter == 0) {
                    return;
                }
            }
            if (e instanceof FileNotFoundException) {
                listener.onDownloadFailed(queueItem, e, QPError.DM_VIDEO_FILE_NOT_AVAILABLE);
                if (counter == 0) {
                    return;
                }
            }
            listener.onDownloadFailed(queueItem, e, QPError.GENERAL_UNKNOWN_ERROR);
            if (counter == 0) {
                return;
            }
        }
        LibraryLogger.log(LOG_TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[29]);
    }

    /**
     * Determines if the caught exception or IO operation were failed because SD card is full.
     *
     * @param t
     *            Exception that was thrown
     * @return true if error was caused by SD card being full, false otherwise
     */
    private static boolean isSDCardFullError(Throwable t) {
        LibraryLogger.log(LOG_TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[1] + t.getMessage() + STRINGS[0]);
        boolean isFull;
        isFull = t.getMessage() != null && t.getMessage().contains(STRINGS[2]);

        if (!isFull) {
            isFull = DeviceInfo.isStorageFull();
        }
        return isFull;
    }

    /**
     * Gets the queue item this download operation is performing the download on
     *
     * @return QueueItem to get download data for
     */
    public QueueItem getQueueItem() {
        return queueItem;
    }

    @Override
    public void cancel(boolean removeFile) {
        int counter = DefaultStaleFileRemover.counter;
        LibraryLogger.log(LOG_TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[32] + removeFile + "");
        cancelled = true;
        deleteFileOnExit = removeFile;
        if (counter != 0) {
            BaseRequest.flag = !BaseRequest.flag;
        }
    }
}
