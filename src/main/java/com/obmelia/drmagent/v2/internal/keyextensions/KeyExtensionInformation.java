/*
 * Holds everything gathered for one content key while a playlist is parsed: the key id, the base
 * IV, the decoded DRM header, the encryption method, the playlist URL, several flags, and a map
 * from segment URI key to that segment's index. The parser creates one instance per key id plus IV
 * string and calls addUri once per recorded segment. equals and hashCode cover the same fields,
 * and byte arrays are compared by content. MediaSegmentEntry pairs a segment index with its URI
 * key, so the map can be compared entry by entry.
 */
package com.obmelia.drmagent.v2.internal.keyextensions;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Fields are public and set directly by the parser, so nothing here checks that the header, IV and
 * method are consistent.
 */
public final class KeyExtensionInformation
{
   /**
    * Map that contains MediaSegmentEntry instances indexed by URI. Updated
    * by the KeyExtensionsParserCallback.
    */
   public Map<String, MediaSegmentEntry> uris = new HashMap<String, MediaSegmentEntry>();

   /**
    * Base initialization vector.
    */
   public byte[] baseIV;

   /**
    * Unique ID for this object.
    */
   public String id;

   /**
    * (Last) URL of the media descriptor.
    */
   public String url;

   /**
    * DRM header.
    */
   public byte[] drmHeader;

   /**
    * Encryption method.
    */
   public String encMethod;

   /**
    * Key id for this object.
    */
   public String keyId;

   /**
    * Flag indicating if this extension is licensed or not.
    */
   public boolean licensed = false;

   /**
    * Flag indicating if this key uses or not the default IV.
    */
   public boolean usesDefaultIv = false;

   /**
    * Copied from the parser's kryptonSeen flag each time a KRYPTON-KEY tag resolves to this
    * extension. It is true once a supported KRYPTON-VERSION tag has appeared earlier in the same
    * parse.
    */
   public boolean useKrypton = false;

   /**
    * Adds an URI to the uris Map of segments indexed by the _uri.
    *
    * @param uri the URI to add.
    * @param id  the index of the segment that defines the URI.
    */
   public void addUri(final String uri, final int id)
   {
      // The URI string is the map key, so a second call with the same URI replaces the earlier
      // entry and the last index wins: addUri("a", 3) then addUri("a", 7) leaves index 7.
      final MediaSegmentEntry entry = new MediaSegmentEntry();
      entry.index = id;
      entry.uri = uri;
      this.uris.put(uri, entry);
   }

   @Override
   public String toString()
   {
      // The byte arrays are concatenated directly, so they print as the array type and identity
      // hash rather than their bytes.
      return "KeyExtensionInformation{" +
            "mBaseIV=" + this.baseIV +
            ", mID='" + this.id + '\'' +
            ", mURL='" + this.url + '\'' +
            ", mDRMHeader=" + this.drmHeader +
            ", mEncMethod='" + this.encMethod + '\'' +
            ", mKeyID='" + this.keyId + '\'' +
            ", mURIs=" + this.uris +
            ", mIsLicensed=" + this.licensed +
            ", mUsesDefaultIV=" + this.usesDefaultIv +
            ", mUseKrypton=" + this.useKrypton +
            '}';
   }

   @Override
   public boolean equals(final Object o)
   {
      if (this == o)
      {
         return true;
      }
      if (!(o instanceof KeyExtensionInformation))
      {
         return false;
      }

      final KeyExtensionInformation that = (KeyExtensionInformation) o;

      if (this.licensed != that.licensed)
      {
         return false;
      }
      // Arrays.equals compares contents, so two separately decoded IVs with the same bytes match,
      // and two null arrays also match.
      if (!Arrays.equals(this.baseIV, that.baseIV))
      {
         return false;
      }
      if (!Arrays.equals(this.drmHeader, that.drmHeader))
      {
         return false;
      }
      if (this.encMethod != null ? !this.encMethod.equals(that.encMethod) : that.encMethod != null)
      {
         return false;
      }
      if (this.id != null ? !this.id.equals(that.id) : that.id != null)
      {
         return false;
      }
      if (this.keyId != null ? !this.keyId.equals(that.keyId) : that.keyId != null)
      {
         return false;
      }
      // Map equality relies on MediaSegmentEntry.equals, so both the index and the URI of every
      // entry must match.
      if (this.uris != null ? !this.uris.equals(that.uris) : that.uris != null)
      {
         return false;
      }
      if (this.url != null ? !this.url.equals(that.url) : that.url != null)
      {
         return false;
      }
      if (this.usesDefaultIv != that.usesDefaultIv)
      {
         return false;
      }
      if (this.useKrypton != that.useKrypton) {
         return false;
      }

      return true;
   }

   @Override
   public int hashCode()
   {
      // Combines the same ten fields that equals checks with the usual multiply-by-31 chain.
      // Arrays are hashed by content, which keeps the result consistent with equals.
      int result = this.id != null ? this.id.hashCode() : 0;
      result = 31 * result + (this.url != null ? this.url.hashCode() : 0);
      result = 31 * result + (this.drmHeader != null ? Arrays.hashCode(this.drmHeader) : 0);
      result = 31 * result + (this.encMethod != null ? this.encMethod.hashCode() : 0);
      result = 31 * result + (this.keyId != null ? this.keyId.hashCode() : 0);
      result = 31 * result + (this.baseIV != null ? Arrays.hashCode(this.baseIV) : 0);
      result = 31 * result + (this.uris != null ? this.uris.hashCode() : 0);
      result = 31 * result + (this.licensed ? 1 : 0);
      result = 31 * result + (this.usesDefaultIv ? 1 : 0);
      result = 31 * result + (this.useKrypton ? 1 : 0);
      return result;
   }

   /**
    * @return true if the AES-128-CTR method is used, false if not.
    */
   public boolean usesAes128Ctr()
   {
      // The constant is the receiver, so a null encMethod gives false instead of throwing.
      return "AES-128-CTR".equals(this.encMethod);
   }

   public static final class MediaSegmentEntry
   {
      public int index;
      public String uri;

      @Override
      public String toString()
      {
         // super.toString adds Object's default class-name-and-hash text after the fields.
         return "MediaSegmentEntry{" +
               "_index=" + this.index +
               ", _uri='" + this.uri + '\'' +
               "} " + super.toString();
      }

      @Override
      public boolean equals(final Object o)
      {
         if (this == o)
         {
            return true;
         }
         if (!(o instanceof MediaSegmentEntry))
         {
            return false;
         }
         final MediaSegmentEntry that = (MediaSegmentEntry) o;
         if (this.index != that.index)
         {
            return false;
         }
         // Null URIs are equal to each other, matching the zero hash that hashCode uses for null.
         return this.uri != null ? this.uri.equals(that.uri) : that.uri == null;
      }

      @Override
      public int hashCode()
      {
         int result = this.index;
         result = 31 * result + (this.uri != null ? this.uri.hashCode() : 0);
         return result;
      }
   }
}
