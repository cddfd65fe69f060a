/*
 * The three list shapes; listType JSON strings are matched against these names.
 */
package com.ixletor.rogers.raptv.modelactions;

public enum ListType {
    GENERIC_LIST,
    COINTAINER_DETAIL,
    CHANNEL_DETAIL
}
