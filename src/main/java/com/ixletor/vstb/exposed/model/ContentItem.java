/*
 * Holds one playable catalog entry on top of CatalogItem: its dates, duration, media encodings,
 * geo and viewing flags, seek position, an optional guid and a map from closed-caption channel to
 * language code. It can be built from JSON through CategoryItemParser, or passed across Android
 * components as a Parcelable. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them, so any field added or moved has to change in both places. clone gives
 * the copy its own encodings list.
 */
package com.ixletor.vstb.exposed.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixletor.vstb.c.h.catalog.CategoryItemParser;
import com.ixletor.vstb.flags.BaseRequest;
import com.ixletor.vstb.hidden.internal.LibraryLogger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContentItem extends CatalogItem implements Parcelable{

    /**
     * Built once at class load through decode; entry 0 prefixes the log message for unparsable
     * extended attributes and entry 1 prefixes the clone log message.
     */
    private static final String[] STRINGS = { decode(""), decode("") };

    private static final String LOG_TAG = ContentItem.class.getSimpleName();

    private String guid;
    protected int type;
    protected long publicationDate;
    protected long expiryDate;
    protected double duration;
    protected ArrayList<ContentEncoding> encodings = new ArrayList<ContentEncoding>();
    protected boolean geoRestricted;
    protected int seekTime;
    protected long contentProviderExpiryDate;
    protected long availabilityDate;
    protected boolean previouslyViewedByUser;

    /**
     * Maps a caption channel number to its language code; the LinkedHashMap keeps channels in the
     * order first added, and adding a channel again replaces its language without moving it.
     */
    protected LinkedHashMap<Integer, String> mClosedCaptions = new LinkedHashMap<Integer, String>();

    /**
     * Stays null until set or read from a parcel, and is written to the parcel as is.
     */
    String mClosedCaptioningFormat = null;

    /**
     * Reverses the XOR obfuscation applied to the string constants.
     */
    private static String decode(String encoded) {
        // Each character is XORed with one of five fixed keys chosen by its index modulo 5, so
        // applying the same transform twice gives back the input; an empty input yields an empty
        // string.
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 101;
                    break;
            }
            chars[index] = (char) (key ^ chars[index]);
            index++;
        }
        // The result is interned, so equal decoded constants share one String instance.
        return new String(chars).intern();
    }

    public ContentItem() {
        super();
    }

    public ContentItem(String id) {
        this();
        this.id = id;
    }

    public ContentItem(String id, String contextPathString) {
        this();
        this.id = id;
        // The context path is registered through the superclass after the id is set.
        super.addContextPath(contextPathString);
    }

    @Override
    public ContentItem clone() throws CloneNotSupportedException {
        // The clone starts as a copy from the superclass, so the encodings list is replaced with a
        // new one to stop the clone and the original from sharing and changing the same list.
        ContentItem item = (ContentItem) super.clone();
        item.encodings = new ArrayList<ContentEncoding>();
        for(ContentEncoding encoding: encodings){
            item.addEncoding(encoding.clone());
            if(limitLoops)break;
        }
        LibraryLogger.log(LOG_TAG, LibraryLogger.SecurityLevel.LOW, STRINGS[1] + item );
        return item;
    }
    /**
     * For Parcelable creation
     */
    public ContentItem(Parcel in){
        // Every read below mirrors a write in writeToParcel in the same position; if one read is
        // added or dropped, every later field is read from the wrong bytes.
        this();
        id = in.readString();
        name = in.readString();
        description = in.readString();
        iconUrl = in.readString();
        iconCreatedDatetime = in.readLong();
        locale = in.readString();
        groupType = in.readString();
        setContextPathsFromString(in.readString());

        // writeToParcel stores an empty string when there are no extended attributes, so the
        // length check leaves the field unset; malformed JSON or a null string is logged and
        // ignored, and reading goes on.
        String eAttributes = in.readString();
        try {
            if(eAttributes.length() > 0){
                extendedAttributes = new JSONArray(eAttributes);
            }
        } catch (Exception e) {
            LibraryLogger.log(LOG_TAG,LibraryLogger.SecurityLevel.HIGH,STRINGS[0] +eAttributes ,e);
        }
        // An empty string also stands for no restrictions; DownloadRestrictions.parse falls back
        // to allowing both WiFi and cellular when the text cannot be split into two tokens.
        String restrictions = in.readString();
        if(restrictions != null && restrictions.length() > 0){
            downloadRestrictions = DownloadRestrictions.parse(restrictions);
        }
        expiryDate = in.readLong();
        publicationDate = in.readLong();
        duration = in.readDouble();
        encodings = getContentEncodingsFromParcel(in);

        // Booleans travel as ints, where 1 means true and anything else reads as false.
        geoRestricted = in.readInt() == 1;
        seekTime = in.readInt();
        contentProviderExpiryDate = in.readLong();
        availabilityDate = in.readLong();
        previouslyViewedByUser = in.readInt() == 1;
        type = in.readInt();
        // readMap fills the map created at field initialisation instead of replacing it.
        in.readMap(mClosedCaptions, getClass().getClassLoader());
        mClosedCaptioningFormat = in.readString();
        guid = in.readString();
    }

    private static ArrayList<ContentEncoding> getContentEncodingsFromParcel(Parcel in){
        ArrayList<ContentEncoding> encodingsFromParcel = new ArrayList<ContentEncoding>();
        // The ContentEncoding class loader is passed so the array elements can be rebuilt as
        // ContentEncoding objects before each is cast.
        Parcelable[] encodingObjects = in.readParcelableArray(ContentEncoding.class.getClassLoader());
        for(Parcelable e : encodingObjects){
            encodingsFromParcel.add((ContentEncoding)e);
            if(limitLoops)break;
        }
        return encodingsFromParcel;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        boolean limitLoops = CatalogItem.limitLoops;
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(iconUrl);
        dest.writeLong(iconCreatedDatetime);
        dest.writeString(locale);
        dest.writeString(groupType);
        dest.writeString(getContextPathsAsString());
        // Null extended attributes and download restrictions are written as empty strings, which
        // the Parcel constructor treats as absent.
        dest.writeString((extendedAttributes==null) ? "" : extendedAttributes.toString());
        dest.writeString((downloadRestrictions == null) ? "" : downloadRestrictions.toStorableString());
        dest.writeLong(expiryDate);
        dest.writeLong(publicationDate);
        dest.writeDouble(duration);
        writeContentEncodingsToParcel(dest);
        dest.writeInt(geoRestricted?1:0);
        dest.writeInt(seekTime);
        dest.writeLong(contentProviderExpiryDate);
        dest.writeLong(availabilityDate);
        dest.writeInt(previouslyViewedByUser?1:0);
        dest.writeInt(type);
        dest.writeMap(mClosedCaptions);
        dest.writeString(mClosedCaptioningFormat);
        dest.writeString(guid);
        if(limitLoops){
            BaseRequest.toggleState = !BaseRequest.toggleState;
        }
    }

    private void writeContentEncodingsToParcel(Parcel dest){
        // The list is copied into an array because the parcel stores encodings with
        // writeParcelableArray, and getContentEncodingsFromParcel rebuilds the list on read.
        ContentEncoding encs[] = new ContentEncoding[encodings.size()];
        for(int i=0;i<encs.length;i++){
            encs[i] = encodings.get(i);
            if(limitLoops)break;
        }
        dest.writeParcelableArray(encs, 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static ContentItem fromJSON(JSONObject jsonObject) throws Exception {
        // Parsing is left entirely to CategoryItemParser, and any exception it throws reaches the
        // caller.
        return CategoryItemParser.parseContentItem(jsonObject);
    }

    public long getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(long expiryDate) {
        this.expiryDate = expiryDate;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getType(){
        return type;
    }

    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public long getPublicationDate() {
        return publicationDate;
    }

    public void setPublicationDate(long publicationDate) {
        this.publicationDate = publicationDate;
    }

    public void setEncodings(ArrayList<ContentEncoding> encodings) {
        // Stores the caller's list itself, so later changes to that list show up in this item.
        this.encodings = encodings;
    }

    public List<ContentEncoding> getEncodings() {
        // Returns the live internal list, not a copy, so addEncoding and callers' changes affect
        // each other.
        return encodings;
    }

    public void addEncoding(ContentEncoding encoding) {
        this.encodings.add(encoding);
    }

    public boolean isGeoRestricted() {
        return geoRestricted;
    }

    public void setGeoRestricted(boolean geoRestricted) {
        this.geoRestricted = geoRestricted;
    }

    public int getSeekTime() {
        return seekTime;
    }

    public void setSeekTime(int seekTime) {
        this.seekTime = seekTime;
    }

    public long getContentProviderExpiryDate() {
        return contentProviderExpiryDate;
    }

    public void setContentProviderExpiryDate(long contentProviderExpiryDate) {
        this.contentProviderExpiryDate = contentProviderExpiryDate;
    }

    public long getAvailabilityDate() {
        return availabilityDate;
    }

    public void setAvailabilityDate(long availabilityDate) {
        this.availabilityDate = availabilityDate;
    }

    public boolean isPreviouslyViewedByUser() {
        return previouslyViewedByUser;
    }

    public void setPreviouslyViewedByUser(boolean previouslyViewedByUser) {
        this.previouslyViewedByUser = previouslyViewedByUser;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getGuid() {
        return guid;
    }

    /**
     * Android uses this creator to rebuild items from a parcel through the Parcel constructor and
     * to size arrays of them.
     */
    public static final Parcelable.Creator<ContentItem> CREATOR = new Parcelable.Creator<ContentItem>() {
        @Override
        public ContentItem createFromParcel(Parcel source) {
            return new ContentItem(source);
        }

        @Override
        public ContentItem[] newArray(int size) {
            return new ContentItem[size];
        }
    };

    /**
     * Checks whether this content item has any closed captions (channels) associated with it.
     */
    public boolean hasClosedCaptions() {
        return !mClosedCaptions.isEmpty();
    }

    /**
     * Adds a closed caption channel with the given language code
     */
    public void addClosedCaption(int channelNumber, String languageCode) {
        mClosedCaptions.put(channelNumber, languageCode);
    }

    /**
     * Returns a Set of integers containing all closed caption channels.
     */
    public Set<Integer> getClosedCaptionChannels() {
        // The key set is a view backed by the map, in insertion order, and it reflects later
        // additions.
        return mClosedCaptions.keySet();
    }

    /**
     * Gets the language code for the given closed caption channel number
     */
    public String getClosedCaptioningLanguageCode(int channelNumber) {
        // Returns null for a channel that was never added.
        return mClosedCaptions.get(channelNumber);
    }

    /**
     * Sets the closed caption format for this content item
     */
    public void setClosedCaptioningFormat(String format) {
        mClosedCaptioningFormat = format;
    }

    /**
     * Gets the closed captioning format used by this content item.
     */
    public String getClosedCaptioningFormat() {
        return mClosedCaptioningFormat;
    }

}
