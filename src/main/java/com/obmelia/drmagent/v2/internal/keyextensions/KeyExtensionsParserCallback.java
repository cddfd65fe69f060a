package com.obmelia.drmagent.v2.internal.keyextensions;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.media.MediaSegment;
import com.obmelia.drmagent.v2.internal.hls.playlist.AttributeParser;
import com.obmelia.drmagent.v2.internal.hls.playlist.HlsPlaylist2;
import com.obmelia.drmagent.v2.internal.hls.playlist.PlaylistParser;
import android.util.Base64;

import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class KeyExtensionsParserCallback extends PlaylistParser
{
   /**
    * Used as the key id for KRYPTON-INIT and KRYPTON-KEY tags that have no ID attribute, so an
    * unnamed init and an unnamed key pair up under the same entry.
    */
   private final String defaultId = "00000000-0000-0000-0000-000000000000";

   /**
    * Searched linearly by id in findExtension. It may be pre-filled by the list constructor.
    */
   private List<KeyExtensionInformation> extensions = new ArrayList<KeyExtensionInformation>();
   /**
    * Maps each key id to the raw header tag line. The first line for a key id is kept; later ones
    * are logged and dropped.
    */
   private Map<String, String> protectedHeaders = new HashMap<String, String>();
   /**
    * Null until the first key tag fully resolves. Segments seen before that are not recorded
    * anywhere.
    */
   private KeyExtensionInformation currentExtension = null;
   /**
    * Every URL passed to onPlaylistStart. Only the last one is read, and it becomes a new
    * extension's url.
    */
   private List<String> urls = new ArrayList<String>();

   /**
    * Number of upcoming segments to skip, set by EXT-X-KRYPTON-CLEAR-TEXT and decremented once per
    * segment.
    */
   private int clearTextSegments = 0;
   /**
    * Segments seen since the last key tag. Key tags reset it to 0.
    */
   private int segmentIndex = 0;
   /**
    * Incremented by onEntry and reset at playlist start, in onPlaylist and on key tags. onSegment
    * adds it to, or subtracts it from, the recorded index.
    */
   private int segmentsSinceTag = 0;
   private final List<String> supportedVersions;
   private String version;
   /**
    * Set once a supported KRYPTON-VERSION is seen and never cleared for the life of this parser.
    */
   private boolean kryptonSeen = false;


   public KeyExtensionsParserCallback() {
      supportedVersions = Arrays.asList("1.0", "2.0");
   }

   public KeyExtensionsParserCallback(final List<KeyExtensionInformation> existingExtensions) {
      this();
      // Pre-loaded extensions take part in findExtension, so a key tag with a matching key id and
      // IV adds URIs to them instead of creating a duplicate. If they already carry a drmHeader,
      // their header and url are also kept.
      this.extensions.addAll(existingExtensions);
   }

   @Override
   public void onPlaylistStart(final URL url, final int count)
   {
      // The counter restarts per playlist, and the URL is appended so key tags in this playlist
      // use it as the extension url.
      this.segmentsSinceTag = 0;
      this.urls.add(url.toString());
      super.onPlaylistStart(url, count);
   }

   @Override
   public void onPlaylist(final HlsPlaylist2 playlist)
   {
      this.segmentsSinceTag = 0;
      super.onPlaylist(playlist);
   }

   @Override
   public void onEntry()
   {
      this.segmentsSinceTag++;
   }

   @Override
   public void onSegment(final MediaSegment segment)
   {
      // While a clear-text count is pending, the segment is skipped and the count drops by one.
      // With CLEAR-TEXT:2 followed by three segments, only the third is recorded.
      if (this.clearTextSegments == 0)
      {
         if (this.currentExtension != null)
         {
            if (this.currentExtension.usesDefaultIv)
            {
               // With the default IV, the index comes from the segment's own number. For example,
               // segment number 10 with segmentsSinceTag 2 is recorded as 8.
               this.currentExtension.addUri(segmentUriKey(segment), segment.getSegmentNumber() - this.segmentsSinceTag);
            }
            else
            {
               // With an explicit IV, the index counts from the key tag. For example, segmentIndex
               // 3 with segmentsSinceTag 1 is recorded as 4.
               this.currentExtension.addUri(segmentUriKey(segment), this.segmentIndex + this.segmentsSinceTag);
            }
         }
      }
      else
      {
         --this.clearTextSegments;
      }

      // Advances for every segment, including skipped clear-text segments and segments seen with
      // no current extension.
      this.segmentIndex++;

      super.onSegment(segment);
   }

   /**
    * Byte-range segments that share one file get distinct keys: a range starting at 1024 in seg.ts
    * becomes "seg.ts@1024" (full URL plus "@" and the start offset). Without this, they would
    * overwrite each other in the uris map.
    */
   private static String segmentUriKey(MediaSegment segment) {
      if (segment.hasByteRange()) {
         return segment.getSourceUrl().toString() + "@" + segment.getByteRangeStart();
      }
      else {
         return segment.getSourceUrl().toString();
      }
   }

   /**
    * Processes a playlist tag. Protected header, key and KRYPTON tags are handled
    * here; any other tag is passed to the parent parser.
    *
    * @param dataString a string with playlist tag
    */
   @Override
   public void onTag(String dataString)
   {
      try
      {
         // Both spellings of the tag name are accepted and treated identically.
         if (dataString.startsWith("#EXT-X-CISCO-PROT-HEADER") || dataString.startsWith("#EXT-CISCO-PROT-HEADER")) {

            Map<String, HlsPlaylist2.Attribute> attributes = HlsPlaylist2.parseAttributes(dataString);
            normalizeHeaderAttributes(attributes, false);

            HlsPlaylist2.Attribute keyIdAttr = attributes.get("KID");

            if (keyIdAttr != null) {
               // The first header for a key id is kept, so a repeated KID cannot replace the
               // header already stored.
               if (this.protectedHeaders.containsKey(keyIdAttr.value)) {
                  DRMUtilities.logError("KeyExtensionsParserCallback", "Found another protected header with key id: " + keyIdAttr, new Object[0]);
               }
               else {
                  this.protectedHeaders.put(keyIdAttr.value, dataString);
               }
            }
            else {
               DRMUtilities.logError("KeyExtensionsParserCallback", "No KID attribute found in attributes: " + attributes, new Object[0]);
            }
         }
         else if (dataString.startsWith("#EXT-X-CISCO-KEY") || dataString.startsWith("#EXT-CISCO-X-KEY")) {

            Map<String, HlsPlaylist2.Attribute> attributes = HlsPlaylist2.parseAttributes(dataString);
            // Both counters restart at every key tag, so indices of the segments that follow count
            // from this tag.
            this.segmentIndex = 0;
            this.segmentsSinceTag = 0;
            normalizeKeyAttributes(attributes, false);
            // Taken from a KID attribute if present, otherwise from a KID parameter in the URI
            // query. If neither is found, null is returned and the tag is logged as lacking a KID.
            String keyId = getKeyId(attributes);

            if (keyId != null) {
               String iv = AttributeParser.getValueOrDefault(attributes, "IV", null);
               boolean usesDefaultIV = false;

               // A missing IV is replaced by an all-zero hex string. That string also becomes part
               // of the extension id, and usesDefaultIv switches onSegment to segment-number-based
               // indexing.
               if (iv == null) {
                  iv = "0x00000000000000000000000000000000";
                  usesDefaultIV = true;
               }

               KeyExtensionInformation extension = getOrCreateExtension(keyId, iv);
               // Overwritten on every key tag that resolves to this extension, so the latest tag
               // decides the indexing mode.
               extension.usesDefaultIv = usesDefaultIV;

               if (extension == null) {
                  DRMUtilities.logError("KeyExtensionsParserCallback", "Suddenly no key extension created for: " + keyId);
               }
               else {

                  // Header, method and url are filled only the first time an extension is used. A
                  // reused extension keeps the url of the playlist where it was first filled.
                  if (extension.drmHeader == null) {
                     new StringBuilder("No header available for ").append(keyId).append("/").append(iv).append(", will be adding one");
                     // extension is not yet 100% populated, need to add DRM header, encryption method and _url; these are done here
                     String headerTag = this.protectedHeaders.get(keyId);

                     // Returning here leaves the new extension in the list without a header.
                     // currentExtension is not changed, so the following segments still go to the
                     // previous key.
                     if (headerTag == null) {
                        DRMUtilities.logError("KeyExtensionsParserCallback", "No corresponding DRM header found for: " + keyId);
                        return;
                     }

                     Map<String, HlsPlaylist2.Attribute> headerAttrs = HlsPlaylist2.parseAttributes(headerTag);
                     extension.drmHeader = Base64.decode(AttributeParser.getValue(headerAttrs, "DRM"), Base64.DEFAULT);
                     // The key tag's METHOD is used when present, otherwise AES-128-CTR.
                     extension.encMethod = AttributeParser.getValueOrDefault(attributes, "METHOD", "AES-128-CTR");
                     // If onPlaylistStart was never called, the list is empty and get(-1) throws.
                     // The catch below turns that into a DRMAgentException.
                     extension.url = this.urls.get(this.urls.size() - 1);
                  }

                  // Re-parsed on every key tag, even when the extension was reused.
                  extension.baseIV = hexToBytes(iv);
                  this.currentExtension = extension;

                  if (DRMUtilities.isDetailEnabled()) {
                     extension.uris.entrySet().toArray();
                  }
               }
            }
            else {
               DRMUtilities.logError("KeyExtensionsParserCallback", "No KID attribute found in attributes: " + attributes, new Object[0]);
            }
         }


         // handle krypton specific tags
         else if (dataString.startsWith("#EXT-X-KRYPTON-VERSION")) {
            // Everything after the first colon is kept as is, so surrounding whitespace would make
            // the version unsupported.
            version = tagValue(dataString);
            if (!supportedVersions.contains(version)) {
               throw new DRMAgentException("Not supported version of KRYPTON found (" + dataString + "); supported versions: " + supportedVersions +".",
                       DRMError.UNEXPECTED_CONTENT_ERROR);
            }
            kryptonSeen = true;
         }

         else if (dataString.startsWith("#EXT-X-KRYPTON-INIT")) {

            Map<String, HlsPlaylist2.Attribute> attributes = HlsPlaylist2.parseAttributes(dataString);
            // KRYPTON headers are indexed by their ID attribute rather than KID.
            normalizeHeaderAttributes(attributes, true);

            HlsPlaylist2.Attribute keyIdAttr = attributes.get("ID");

            if (keyIdAttr != null) {
               if (this.protectedHeaders.containsKey(keyIdAttr.value)) {
                  DRMUtilities.logError("KeyExtensionsParserCallback", "Found another protected header with key id: " + keyIdAttr, new Object[0]);
               }
               else {
                  this.protectedHeaders.put(keyIdAttr.value, dataString);
               }
            }
            else {
               DRMUtilities.logError("KeyExtensionsParserCallback", "No ID attribute found for init tag in attributes: " + attributes + " will use default.", new Object[0]);
               // use default as the id
               if (!this.protectedHeaders.containsKey(defaultId)) {
                  this.protectedHeaders.put(defaultId, dataString);
               }
            }
         }

         else if (dataString.startsWith("#EXT-X-KRYPTON-KEY")) {

            Map<String, HlsPlaylist2.Attribute> attributes = HlsPlaylist2.parseAttributes(dataString);
            this.segmentIndex = 0;
            this.segmentsSinceTag = 0;
            normalizeKeyAttributes(attributes, true);
            String iv = AttributeParser.getValue(attributes, "IV");

            if (iv == null) {
               DRMUtilities.logError("KeyExtensionsParserCallback", "No IV attribute found in attributes: " + attributes, new Object[0]);
               DRMUtilities.logError("KeyExtensionsParserCallback", "Error while parsing entry - no IV found for: " + attributes + " for entry: " + dataString);
               throw new DRMAgentException("Error while parsing entry: " + dataString, DRMError.MEDIA_DESCRIPTOR_PARSE_ERROR);
            }
            else {

               // check krypton version and IV length
               if ("2.0".equals(version) && iv.endsWith("0000000000000000")) {
                  throw new DRMAgentException("8-bytes IV not supported for Krytpon V 2.0; found IV (" + iv + ").", DRMError.UNEXPECTED_CONTENT_ERROR);
               }

               String keyId = AttributeParser.getValueOrDefault(attributes, "ID", defaultId);
               KeyExtensionInformation extension = getOrCreateExtension(keyId, iv);

               if (extension == null) {
                  DRMUtilities.logError("KeyExtensionsParserCallback", "Suddenly no key extension created for: " + iv);
               }
               else {

                  if (extension.drmHeader == null) {
                     // extension is not yet 100% populated, need to add DRM header, encryption method and _url; these are done here
                     String headerTag = this.protectedHeaders.get(keyId);

                     if (headerTag == null) {
                        DRMUtilities.logError("KeyExtensionsParserCallback", "No corresponding DRM header found for: " + keyId);
                        return;
                     }

                     Map<String, HlsPlaylist2.Attribute> headerAttrs = HlsPlaylist2.parseAttributes(headerTag);
                     // KRYPTON headers carry the Base64 data in PAYLOAD instead of DRM.
                     extension.drmHeader = Base64.decode(AttributeParser.getValue(headerAttrs, "PAYLOAD"), Base64.DEFAULT);
                     extension.encMethod = "AES-128-CTR";

                     extension.url = this.urls.get(this.urls.size() - 1);
                  }

                  extension.baseIV = hexToBytes(iv);
                  // set krypton marking (last seen KRYPTON-VERSION seen in playlist)
                  extension.useKrypton = this.kryptonSeen;

                  this.currentExtension = extension;
               }
            }
         }

         else if (dataString.startsWith("#EXT-X-KRYPTON-CLEAR-TEXT")) {
            // Text that is not an integer throws NumberFormatException, which the catch below
            // rewraps.
            int val = Integer.parseInt(tagValue(dataString));
            DRMUtilities.logError("KeyExtensionsParserCallback", "EXT-X-KRYPTON-CLEAR-TEXT found, setting clearTextSegments=" + val, new Object[0]);
            // Replaces any count still pending instead of adding to it.
            this.clearTextSegments = val;
         }
         else
         {
            super.onTag(dataString);
         }
      }
      catch (final Exception e)
      {
         // Every exception is rewrapped, including the DRMAgentExceptions thrown above, so callers
         // receive a DRMAgentException whose cause is the original error.
         DRMUtilities.logError("KeyExtensionsParserCallback", "Error while parsing entry: " + dataString, e);
         throw new DRMAgentException("Error while parsing entry: " + dataString, e);
      }
   }

   private static String tagValue(String line) {
      // With no colon, indexOf gives -1 and the whole line is returned.
      return line.substring(line.indexOf(":") + 1);
   }

   private static void normalizeKeyAttributes(Map<String, HlsPlaylist2.Attribute> attributes, boolean crypton) {
      if (crypton) {
         AttributeParser.checkAttribute(attributes, "IV");
      }
      else {
         AttributeParser.checkAttribute(attributes, "URI");
         AttributeParser.checkAttributeValue("DRM-TYPE", "AES-128-CTR", attributes, "AES-128-CTR");
      }
   }

   private static void normalizeHeaderAttributes(Map<String, HlsPlaylist2.Attribute> attributes, boolean krypton) {

      if (krypton) {
         AttributeParser.checkAttribute(attributes, "SYSTEM");
         AttributeParser.checkAttribute(attributes, "PAYLOAD");
      }
      else {
         AttributeParser.checkAttributeValue("DRM-TYPE", "PLAYREADY", attributes, "PLAYREADY");
         AttributeParser.checkAttribute(attributes, "DRM");
         AttributeParser.checkAttribute(attributes, "KID");
      }
   }



   /**
    * Gets an existing Key Extension instance or creates a new one if there is none.
    */
   private KeyExtensionInformation getOrCreateExtension(String keyId, String iv) {
      // Key id and IV text are simply concatenated. The same key with a different IV becomes a
      // separate extension, and IVs that differ only in letter case also count as different.
      final String id = keyId + (iv != null ? iv : "");


      if (DRMUtilities.isDetailEnabled()) {
         for (int index = 0 ; index < this.extensions.size(); index++) {
            this.extensions.get(index).uris.entrySet().toArray();
         }
      }

      // findExtension rebuilds the same id string, so both methods must keep using the same
      // format.
      KeyExtensionInformation extension = this.findExtension(keyId, iv);
      if (extension == null) {
         extension = new KeyExtensionInformation();
         extension.id = id;
         extension.keyId = keyId;

         this.extensions.add(extension);
      }

      return extension;
   }

   /**
    * Linear scan that returns the first extension whose id matches. Extensions are never removed,
    * so the list grows with each new key id and IV pair.
    */
   private KeyExtensionInformation findExtension(final String kid, final String iv)
   {
      final String id = kid + (iv != null ? iv : "");

      for (final KeyExtensionInformation extension : this.extensions)
      {
         if (extension.id.equals(id))
         {
            return extension;
         }
      }

      return null;
   }

   /**
    * A URI query of "KID=abc&x=1" yields "abc": the first parameter starting with KID wins, and
    * its value is everything after the first "=". Any error, such as a malformed URI or a URI with
    * no query, is caught and returns null.
    */
   private static String getKeyId(Map<String, HlsPlaylist2.Attribute> attrs)
   {
      try
      {
         // KID might be taken directly after normalisation of attributes
         if (attrs.containsKey("KID")) {
            return attrs.get("KID").value;
         }

         // extract KID from URI
         HlsPlaylist2.Attribute uriAttr = attrs.get("URI");

         if (uriAttr != null) {
            for (String param : new URI(uriAttr.value).getQuery().split("&")) {
               if (param.startsWith("KID")) {
                  return param.substring(param.indexOf("=") + 1);
               }
            }
         }
      }
      catch (final Exception e)
      {
         e.printStackTrace();
      }

      return null;
   }

   private static byte[] hexToBytes(final String str)
   {
      // no IV means an all-zero IV
      return str == null ? new byte[16] : DRMUtilities.hexToBytes(str.substring(2));
   }

   public boolean hasExtensions() {
      return !this.extensions.isEmpty();
   }

   public List<KeyExtensionInformation> getExtensions()
   {
      // Returns the parser's own list, so changes made by the caller also change what this parser
      // searches.
      return this.extensions;
   }

}
