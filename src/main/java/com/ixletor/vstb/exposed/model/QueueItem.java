/*
 * Describes one download-queue entry, built either from a content item when it is queued or from a
 * queue-table row through a Cursor whose columns follow COLUMNS. Status starts as QUEUED and
 * progress as 0 until the setters change them, and the id is only filled from a row. clone() gives
 * a copy with its own ContentItem reference.
 */
package com.ixletor.vstb.exposed.model;

import android.database.Cursor;

/**
 * An entry of the download queue: the content item, where it is downloaded from and to, and how
 * far the download has come.
 */
public class QueueItem implements Cloneable {

    /**
     * The states of a queued download.
     */
    public enum Status {
        QUEUED, DOWNLOADING, PAUSED, INTERRUPTED, FAILED, COMPLETE
    }

    /** The queue table's columns, in the order the cursor constructor reads them. */
    public static final String[] COLUMNS = { "_id", "contentId", "userId", "url", "localFile", "fileSize",
            "position", "status", "percentDownloaded", "type", "fromFavoriteFeed", "contextPath" };

    private long id;
    private String contentId;
    private ContentItem contentItem;
    private String url;
    private String localFile;
    private long fileSize;
    private int type;
    private Status status = Status.QUEUED;
    private double percentDownloaded;
    private boolean fromFavoriteFeed;
    private String categoryContextPath;

    public QueueItem(ContentItem contentItem, String url, String localFile, int type, boolean fromFavoriteFeed) {
        this.contentItem = contentItem;
        // Both the id and the first context path are read from the content item, so it must be
        // non-null.
        this.contentId = contentItem.getId();
        this.url = url;
        this.localFile = localFile;
        this.type = type;
        this.fromFavoriteFeed = fromFavoriteFeed;
        this.categoryContextPath = contentItem.getFirstContextPath();
    }

    /**
     * Reads a row of the queue table, its columns as {@link #COLUMNS} orders them.
     */
    public QueueItem(Cursor cursor) {
        // Indexes are positions in COLUMNS, e.g. 7 is "status"; these reads and COLUMNS must be
        // reordered together.
        id = cursor.getLong(0);
        contentId = cursor.getString(1);
        url = cursor.getString(3);
        localFile = cursor.getString(4);
        fileSize = cursor.getLong(5);
        // valueOf throws IllegalArgumentException if the stored text is not a Status constant
        // name.
        status = Status.valueOf(cursor.getString(7));
        percentDownloaded = cursor.getDouble(8);
        type = cursor.getInt(9);
        // The flag is stored as an integer; only 1 reads as true.
        fromFavoriteFeed = cursor.getInt(10) == 1;
        categoryContextPath = cursor.getString(11);
        // The ContentItem is rebuilt from only the id and the context path.
        contentItem = new ContentItem(contentId, categoryContextPath);
    }

    public long getId() {
        return id;
    }

    public String getContentId() {
        return contentId;
    }

    public ContentItem getContentItem() {
        return contentItem;
    }

    public void setContentItem(ContentItem contentItem) {
        this.contentItem = contentItem;
    }

    public String getUrl() {
        return url;
    }

    public String getLocalFile() {
        return localFile;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getType() {
        return type;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public double getPercentDownloaded() {
        return percentDownloaded;
    }

    public void setPercentDownloaded(double percentDownloaded) {
        this.percentDownloaded = percentDownloaded;
    }

    public boolean isFromFavoriteFeed() {
        return fromFavoriteFeed;
    }

    public String getCategoryContextPath() {
        return categoryContextPath;
    }

    @Override
    public QueueItem clone() throws CloneNotSupportedException {
        QueueItem clone = (QueueItem) super.clone();
        // super.clone() copies fields shallowly; the copy's content item is set to
        // contentItem.clone() so the two queue items do not hold the same reference.
        if (contentItem != null) {
            clone.contentItem = contentItem.clone();
        }
        return clone;
    }

    @Override
    public String toString() {
        // For example "c42 DOWNLOADING 37.5%"; percentDownloaded is printed as a double.
        return contentId + " " + status + " " + percentDownloaded + "%";
    }
}
