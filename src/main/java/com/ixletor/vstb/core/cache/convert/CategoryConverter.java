/*
 * Maps each catalog model object onto a ContentValues row with fixed column names, one static
 * overload per kind: category, content item, encoding and queue item. Dates go through
 * DateParser.format, booleans become 1 or 0, and nested objects become strings, so each row holds
 * only plain values. Category, content and queue columns are picked by index from shared name
 * arrays. Reordering an array therefore changes which value lands in which column, and the readers
 * of those stores use the same arrays.
 */
package com.ixletor.vstb.core.cache.convert;

import android.content.ContentValues;

import com.ixletor.vstb.cache3.CacheSchema;
import com.ixletor.vstb.exposed.model.CategoryItem;
import com.ixletor.vstb.exposed.model.ContentEncoding;
import com.ixletor.vstb.exposed.model.ContentItem;
import com.ixletor.vstb.exposed.model.QueueItem;
import com.ixletor.vstb.impl.location.DateParser;

/**
 * Turns the catalog model into the rows of the library's stores; the column names and their order
 * are those the stores' cursors read ({@link #CATEGORY_COLUMNS}, {@link #CONTENT_COLUMNS},
 * {@link QueueItem#COLUMNS}, {@link CacheSchema}).
 */
public final class CategoryConverter {

    /**
     * Each index here matches the one the category overload uses. Index 0, userId, is never
     * written by that overload, so it is absent from the row it builds.
     */
    public static final String[] CATEGORY_COLUMNS = { "userId", "name", "description", "iconUrl", "iconCreated",
            "locale", "groupType", "contextPaths", "extendedAttributes", "downloadRestrictions", "id", "autoDownload",
            "notification" };

    /**
     * The content item overload writes every index from 0 to 20 exactly once, in array order.
     */
    public static final String[] CONTENT_COLUMNS = { "id", "type", "name", "description", "iconUrl", "iconCreated",
            "locale", "groupType", "contextPaths", "extendedAttributes", "expiryDate", "publicationDate", "duration",
            "geoRestricted", "seekTime", "providerExpiryDate", "availabilityDate", "viewed", "guid",
            "closedCaptioningFormat", "serialized" };

    private CategoryConverter() {
    }

    public static ContentValues toContentValues(CategoryItem item) {
        ContentValues values = new ContentValues();
        values.put(CATEGORY_COLUMNS[1], item.getName());
        values.put(CATEGORY_COLUMNS[2], item.getDescription());
        values.put(CATEGORY_COLUMNS[3], item.getIconUrl());
        // The icon date is stored as the text DateParser.format produces, not as a number.
        values.put(CATEGORY_COLUMNS[4], DateParser.format(item.getIconCreatedDatetime()));
        values.put(CATEGORY_COLUMNS[5], item.getLocale());
        values.put(CATEGORY_COLUMNS[6], item.getGroupType());
        values.put(CATEGORY_COLUMNS[7], item.getContextPathsAsString());
        values.put(CATEGORY_COLUMNS[8], item.getExtendedAttributesAsString());
        // A missing restriction is stored as a null column value and is never asked for its
        // storable string.
        values.put(CATEGORY_COLUMNS[9], item.getDownloadRestrictions() == null ? null
                : item.getDownloadRestrictions().toStorableString());
        values.put(CATEGORY_COLUMNS[10], item.getId());
        // Booleans are stored as integers: for example, auto download enabled gives 1 and disabled
        // gives 0.
        values.put(CATEGORY_COLUMNS[11], item.isAutoDownloadEnabled() ? 1 : 0);
        values.put(CATEGORY_COLUMNS[12], item.isNotificationEnabled() ? 1 : 0);
        return values;
    }

    public static ContentValues toContentValues(ContentItem item) {
        ContentValues values = new ContentValues();
        values.put(CONTENT_COLUMNS[0], item.getId());
        values.put(CONTENT_COLUMNS[1], item.getType());
        values.put(CONTENT_COLUMNS[2], item.getName());
        values.put(CONTENT_COLUMNS[3], item.getDescription());
        values.put(CONTENT_COLUMNS[4], item.getIconUrl());
        values.put(CONTENT_COLUMNS[5], DateParser.format(item.getIconCreatedDatetime()));
        values.put(CONTENT_COLUMNS[6], item.getLocale());
        values.put(CONTENT_COLUMNS[7], item.getGroupType());
        values.put(CONTENT_COLUMNS[8], item.getContextPathsAsString());
        values.put(CONTENT_COLUMNS[9], item.getExtendedAttributesAsString());
        values.put(CONTENT_COLUMNS[10], DateParser.format(item.getExpiryDate()));
        values.put(CONTENT_COLUMNS[11], DateParser.format(item.getPublicationDate()));
        // Duration is stored as text: for example, 90.5 becomes "90.5" and 0 becomes "0.0".
        values.put(CONTENT_COLUMNS[12], Double.toString(item.getDuration()));
        values.put(CONTENT_COLUMNS[13], item.isGeoRestricted() ? 1 : 0);
        // Seek time is stored as the item returns it, with no conversion.
        values.put(CONTENT_COLUMNS[14], item.getSeekTime());
        values.put(CONTENT_COLUMNS[15], DateParser.format(item.getContentProviderExpiryDate()));
        values.put(CONTENT_COLUMNS[16], DateParser.format(item.getAvailabilityDate()));
        values.put(CONTENT_COLUMNS[17], item.isPreviouslyViewedByUser() ? 1 : 0);
        values.put(CONTENT_COLUMNS[18], item.getGuid());
        values.put(CONTENT_COLUMNS[19], item.getClosedCaptioningFormat());
        values.put(CONTENT_COLUMNS[20], item.getExtendedAttributesAsString());
        return values;
    }

    /**
     * The content id comes in as an argument, since the encoding does not supply it. It links this
     * encoding row to its content item row. The column names come from CacheSchema, not from an
     * array here.
     */
    public static ContentValues toContentValues(ContentEncoding encoding, String contentId) {
        ContentValues values = new ContentValues();
        values.put(CacheSchema.columnNameA, contentId);
        values.put(CacheSchema.columnNameB, encoding.getDelivery());
        values.put(CacheSchema.columnNameC, encoding.getNetwork());
        values.put(CacheSchema.columnNameD, encoding.getContentUrl());
        values.put(CacheSchema.columnNameE, encoding.getContentSize());
        values.put(CacheSchema.columnNameF, encoding.getTransactionId());
        values.put(CacheSchema.columnNameG, encoding.getEncodingId());
        return values;
    }

    /**
     * Only indexes 1, 3, 4, 5 and 7 to 11 of QueueItem.COLUMNS are written; the other columns are
     * left out of the row.
     */
    public static ContentValues toContentValues(QueueItem item) {
        ContentValues values = new ContentValues();
        values.put(QueueItem.COLUMNS[1], item.getContentId());
        values.put(QueueItem.COLUMNS[3], item.getUrl());
        values.put(QueueItem.COLUMNS[4], item.getLocalFile());
        values.put(QueueItem.COLUMNS[5], item.getFileSize());
        // The status is stored by its enum constant name, so renaming a constant changes the text
        // written. A null status throws here.
        values.put(QueueItem.COLUMNS[7], item.getStatus().name());
        values.put(QueueItem.COLUMNS[8], item.getPercentDownloaded());
        values.put(QueueItem.COLUMNS[9], item.getType());
        values.put(QueueItem.COLUMNS[10], item.isFromFavoriteFeed() ? 1 : 0);
        values.put(QueueItem.COLUMNS[11], item.getCategoryContextPath());
        return values;
    }
}
