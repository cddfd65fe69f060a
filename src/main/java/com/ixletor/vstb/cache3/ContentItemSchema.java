/*
 * Holds the content item column names as the very array CategoryConverter.CONTENT_COLUMNS, so the
 * two can never differ.
 */
package com.ixletor.vstb.cache3;

import com.ixletor.vstb.core.cache.convert.CategoryConverter;

/**
 * The columns of the content item table, in the order its cursors are read.
 */
final class ContentItemSchema {

    static final String[] allNames = CategoryConverter.CONTENT_COLUMNS;

    private ContentItemSchema() {
    }
}
