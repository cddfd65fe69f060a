package com.obmelia.drmagent.v2.internal.cache;

/**
 * Each {@link CacheItem} is internally denoted by a type, denoting to which subclass of the CacheItem it belongs to.
 */
public enum CacheItemType {

   /** Denotes to a {@link CacheItem} containing cache index. */
   CACHE_INDEX(true),
   /** Denotes to a {@link CacheItem} containing cached media information. */
   CACHED_MEDIA_INFO(true),
   /** Denotes to a {@link CacheItem} representing a content cache entry. */
   CACHED_MEDIA_CONTENT(false);

   private final boolean persistent;

   CacheItemType(boolean persistent) {
      this.persistent = persistent;
   }

   /**
    * Returns true if the {@link CacheItem} of this type should be stored in persistent storage.
    * 
    * @return true, if the {@link CacheItem} of this type should be stored in persistent storage.
    */
   public final boolean isPersistent() {
      return this.persistent;
   }

   /**
    * The ordinal is the persisted form written by writeHeader, so reordering the constants would
    * misread existing cache files.
    */
   public static CacheItemType fromOrdinal(int ordinal) {
      if (ordinal < 0)
         throw new IllegalArgumentException("value < 0");
      if (values().length <= ordinal)
         throw new IllegalArgumentException("Unknown value: " + ordinal);
      return values()[ordinal];
   }
}
