/*
 * A mutable holder of a stored item's key and its category id.
 */
package com.ixletor.vstb.cache3;

/**
 * A stored category item row: its key and the category it belongs to.
 */
class ItemRef {
    String key;
    String categoryId;
}
