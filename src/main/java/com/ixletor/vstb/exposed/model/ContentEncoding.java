/*
 * Holds delivery, network, URL, size and id values for one content encoding, plus DRM data: a
 * local path, a DRM id, a key and a string map of extended attributes. It can be sent through an
 * Android Parcel. It can also be filled from a MediaAsset, with the asset's getters mapped onto
 * its fields and the DRM data copied through setDrmRightsProperties. Parcel writing and reading
 * use a fixed field order that both sides must keep. Without DRM data, the path and key are null,
 * the id is -1 and the map is empty.
 */
package com.ixletor.vstb.exposed.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixletor.vstb.tracking.MediaAsset;

import java.util.HashMap;
import java.util.Map;

/** \ingroup catalog */
public class ContentEncoding implements Parcelable, Cloneable {

    /**
     * All fields keep their declared defaults, including drmId -1 and an empty attribute map.
     */
    public ContentEncoding()    { }

    /**
     * Reads in writeToParcel order. readMap fills the map created by the field initializer, which
     * runs before this constructor body.
     */
    public ContentEncoding(Parcel in) {
        delivery = in.readInt();
        network  = in.readString();
        contentUrl = in.readString();
        contentSize = in.readLong();
        transactionId = in.readLong();
        encodingId = in.readLong();
        contentLocalPath = in.readString();
        drmId = in.readInt();
        drmKey = in.readString();
        in.readMap(extendedAttributes, getClass().getClassLoader());
    }

    /**
     * Maps getType to delivery, getGenre to network, getLicenseUrl to contentUrl, getEndTime to
     * contentSize, getDuration to transactionId and getBitrate to encodingId. A null asset throws
     * NullPointerException at the first getter.
     */
    public ContentEncoding(MediaAsset asset) {
        delivery = asset.getType();
        network  = asset.getGenre();
        contentUrl = asset.getLicenseUrl();
        contentSize = asset.getEndTime();
        transactionId = asset.getDuration();
        encodingId  = asset.getBitrate();

        // Convert the DRM rights Parameters to their member variable equivalent
        setDrmRightsProperties(asset);
    }

    /**
     * A shallow copy: the clone shares the extendedAttributes map with the original, so changes
     * made through one show in the other.
     */
    @Override
    public ContentEncoding clone() throws CloneNotSupportedException {
        return (ContentEncoding)super.clone();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(delivery);
        out.writeString(network);
        out.writeString(contentUrl);
        out.writeLong(contentSize);
        out.writeLong(transactionId);
        out.writeLong(encodingId);
        out.writeString(contentLocalPath);
        out.writeInt(drmId);
        out.writeString(drmKey);
        // Written last, so the Parcel constructor must read it last.
        out.writeMap(extendedAttributes);
    }

    public static final Parcelable.Creator<ContentEncoding> CREATOR = new Parcelable.Creator<ContentEncoding>() {
        @Override
        public ContentEncoding createFromParcel(Parcel source) {
            return new ContentEncoding(source);
        }

        @Override
        public ContentEncoding[] newArray(int size) {
            return new ContentEncoding[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public int getDelivery() {
        return delivery;
    }

    public void setDelivery(int delivery) {
        this.delivery = delivery;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public long getContentSize() {
        return contentSize;
    }

    public void setContentSize(long contentSize) {
        this.contentSize = contentSize;
    }

    public long getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(long transactionId) {
        this.transactionId = transactionId;
    }

    public long getEncodingId() {
        return encodingId;
    }

    public void setEncodingId(long encodingId) {
        this.encodingId = encodingId;
    }

   /**
    * @return The local path of the content, or null
    */
    public String getContentLocalPath() {
        return contentLocalPath;
    }

    /**
     * @return The DRM Key that is used for the asset, or null
     */
     public String getDrmKey() {
        return drmKey;
    }

     /**
      * @return An id associated with the status of the asset. Returns -1 if no rights exist
      */
      public int getDrmId() {
         return drmId;
     }

     /**
      * @return The extended attributes
      */
     public Map<String, String> getExtendedAttributes() {
         // Returns the live map, not a copy.
         return extendedAttributes;
     }

     /**
      * Sets the DRM properties
      *
      * \param asset    The Media Asset to get the rights Parameters from
      */
      public void setDrmRightsProperties(MediaAsset asset) {
          // Convert the DRM rights Parameters to their member variable equivalent
          if( asset != null ) {
              // Takes the asset's signed URL as the local path, its state as the DRM id, its URL
              // as the key, and its metadata map by reference.
              contentLocalPath   = asset.getSignedUrl();
              drmId   = asset.getState();
              drmKey           = asset.getUrl();
              extendedAttributes = asset.getMetadata();
              if (!CatalogItem.limitLoops) {
                  return;
              }
          }
          // Reached for a null asset; the DRM fields return to their declared defaults, and a new
          // empty map is assigned so getExtendedAttributes does not return null.
          contentLocalPath = null;
          drmId = -1;
          drmKey = null;
          extendedAttributes = new HashMap<String, String>();
      }

    private int     delivery;
    private String  network;
    private String  contentUrl;
    private long    contentSize;
    private long    transactionId;
    private long    encodingId;

    // DRM data:
    private String  contentLocalPath  = null;
    /**
     * -1 means no rights exist, as getDrmId documents.
     */
    private int     drmId             = -1;
    private String  drmKey            = null;
    /**
     * Starts as an empty map so the Parcel constructor has a map to fill.
     */
    private Map<String, String> extendedAttributes = new HashMap<String, String>();
}
