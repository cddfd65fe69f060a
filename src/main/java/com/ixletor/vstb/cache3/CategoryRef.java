/*
 * A value key of category id and content id, with a null-safe equals and a matching hashCode, so
 * two refs with equal ids count as one key.
 */
package com.ixletor.vstb.cache3;

/**
 * Names a content item of a category, as the key of a pending auto-download request.
 */
public class CategoryRef {

    public String categoryId;
    public String contentId;

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof CategoryRef)) {
            return false;
        }
        CategoryRef ref = (CategoryRef) other;
        return equal(categoryId, ref.categoryId) && equal(contentId, ref.contentId);
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // For ids "a" and "b" the hash is 97 * 31 + 98 = 3105. The fields are public and mutable,
        // so a ref must not change while it sits in a hash set or map.
        return (categoryId == null ? 0 : categoryId.hashCode()) * 31 + (contentId == null ? 0 : contentId.hashCode());
    }

    @Override
    public String toString() {
        // Null ids print as "null", for example "null/42".
        return categoryId + "/" + contentId;
    }
}
