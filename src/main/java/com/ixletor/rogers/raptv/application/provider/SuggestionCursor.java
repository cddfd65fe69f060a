/*
 * Presents search results as a read-only cursor whose columns serve both the suggestions framework
 * and SearchContentProvider.cursorToContent. Each row maps to one BaseContent, and getString picks
 * the field by column name. With a null list, the cursor has exactly one row whose text and title
 * columns hold placeholderText and all other columns are null. The numeric getters always return
 * zero.
 */
package com.ixletor.rogers.raptv.application.provider;

import android.app.SearchManager;
import android.database.AbstractCursor;
import android.provider.BaseColumns;

import com.ixletor.rogers.raptv.model.BaseContent;

import java.util.ArrayList;
import java.util.List;

public final class SuggestionCursor extends AbstractCursor {
    private final List<BaseContent> contents;
    private final String placeholderText;
    private final String[] columnNames;

    public SuggestionCursor(final List<BaseContent> contents, final String placeholderText) {
        super();
        this.columnNames = new String[]{BaseColumns._ID, // cursor id
                SearchManager.SUGGEST_COLUMN_TEXT_1, // suggestion text
                "titleId", // content id
                "title", // content name
                "type", // type
                "soaType", // soaType
                "channelId", // channelId
                "channelName", // channelName
                "channelSmallImageUrl"}; // channelSmallImageUrl

        // The list is copied into a new ArrayList so later changes to the caller's list do not
        // alter the rows. Null is kept as null to mark placeholder mode, which differs from an
        // empty list with zero rows.
        this.contents = contents != null ? new ArrayList<BaseContent>(contents) : null;
        this.placeholderText = placeholderText;
    }

    public final int getCount() {
        // For example, three results give 3 rows, an empty list gives 0, and a null list gives 1
        // for the placeholder.
        return this.contents != null ? this.contents.size() : 1;
    }

    public final String[] getColumnNames() {
        // Hands out a copy so callers cannot change the names that getString maps by.
        String[] columnNames = new String[this.columnNames.length];
        System.arraycopy(this.columnNames, 0, columnNames, 0, this.columnNames.length);
        return columnNames;
    }

    public final String getString(final int columnIndex) {
        // In placeholder mode the content is null whatever the position; otherwise the row is the
        // list entry at the cursor's current position.
        BaseContent content = this.contents != null ? this.contents.get(this.getPosition()) : null;
        String columnName = this.columnNames[columnIndex];
        String result = null;
        if (content != null) {
            // The suggestion text and the title column both give the title, and _ID and titleId
            // both give the title id string.
            if (columnName.equals(SearchManager.SUGGEST_COLUMN_TEXT_1) || columnName.equals("title")) {
                result = content.getTitle();
            } else if (columnName.equals(BaseColumns._ID) || columnName.equals("titleId")) {
                result = content.getTitleId();
            } else if (columnName.equals("type")) {
                result = content.getContentType().name();
            } else if (columnName.equals("soaType")) {
                result = content.getSoaType();
            } else if (columnName.equals("channelId")) {
                result = content.getChannelId();
            } else if (columnName.equals("channelName")) {
                result = content.getChannelName();
            } else if (columnName.equals("channelSmallImageUrl")) {
                result = content.getChannelSmallImageUrl();
            }

        } else if (columnName.equals(SearchManager.SUGGEST_COLUMN_TEXT_1) || columnName.equals("title")) {
            result = this.placeholderText;
        }

        return result;
    }

    public final short getShort(final int columnIndex) {
        return 0;
    }

    public final int getInt(int columnIndex) {
        return 0;
    }

    public final long getLong(int columnIndex) {
        return 0;
    }

    public final float getFloat(int columnIndex) {
        return 0;
    }

    public final double getDouble(int columnIndex) {
        return 0;
    }

    public final boolean isNull(int columnIndex) {
        // Reports no nulls even for columns where getString returns null.
        return false;
    }
}
