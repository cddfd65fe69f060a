/*
 * Mutable holder for the parameters of a rights object download request, filled by chained setters
 * that each return this, except setContentType and setRequestId, which return nothing. No setter
 * validates its input, so each field is whatever was last set or its Java default. toString
 * reports only contentId, categoryContextPath, refresh, delivery, network and retryDownload,
 * joined by entries of a class-wide string table, and toggles a shared logger flag as a side
 * effect while logging is enabled.
 */
package com.ixletor.vstb.hidden.internal;

import android.content.Context;

import com.ixletor.vstb.flags.BaseRequest;
import com.ixletor.vstb.exposed.model.DownloadRestrictions;

/**
 * This object holds params used to make a rights object request download request.
 *
 */
public class RightsObjectRequestData {

    private boolean refresh;
    private String categoryContextPath;
    /**
     * Plain int with no range check; it stays 0 until setDelivery is called.
     */
    private int delivery;
    private String network;
    private String contentId;
    /**
     * Holds the very Context passed in, keeping it reachable for as long as this object is.
     */
    private Context context;
    private boolean retryDownload;
    private boolean fromFavoriteFeed;
    private DownloadRestrictions downloadRestrictions;
    private int contentType;
    /**
     * Opaque to this class: stored and returned untouched and never included in toString.
     */
    private Object requestId;

    /**
     * Only categoryContextPath is assigned, to the null it already defaults to; booleans start
     * false and ints start at 0.
     */
    public RightsObjectRequestData() {
        this.categoryContextPath = null;
    }

    @Override
    public String toString() {
        // The flag is read before the text is built, so the toggle below sets it to the inverse of
        // this snapshot.
        boolean flag = LibraryLogger.SecurityLevel.toggleFlag;
        String s = "[" + getClass().getSimpleName() + strings[1]
                + contentId + strings[0]
                + categoryContextPath + strings[0]
                + refresh + strings[0]
                + delivery + strings[0]
                + network + strings[0]
                + retryDownload + strings[2];
        // The flip happens once per call while logging is enabled, so two calls in a row leave the
        // flag where it started; with logging off it is untouched.
        if (BaseRequest.loggingEnabled) {
            LibraryLogger.SecurityLevel.toggleFlag = !flag;
        }
        return s;
    }

    public RightsObjectRequestData setContentId(String contentId) {
        this.contentId = contentId;
        return this;
    }

    public RightsObjectRequestData setContext(Context context) {
        this.context = context;
        return this;
    }

    public RightsObjectRequestData setRefresh(boolean refresh) {
        this.refresh = refresh;
        return this;
    }

    public RightsObjectRequestData setCategoryContextPath(String categoryContextPath) {
        this.categoryContextPath = categoryContextPath;
        return this;
    }

    public RightsObjectRequestData setDownloadRestrictions(DownloadRestrictions downloadRestrictions) {
        this.downloadRestrictions = downloadRestrictions;
        return this;
    }

    public RightsObjectRequestData setRetryDownload(boolean retryDownload) {
        this.retryDownload = retryDownload;
        return this;
    }

    /**
     * Set whether this request came from the favorite feed.
     *
     * @param favoriteFeed
     * true if this was from the favorite feed, false otherwise. Default is false.
     *
     */
    @Deprecated
    public RightsObjectRequestData setFromFavoriteFeed(boolean favoriteFeed) {
        this.fromFavoriteFeed = favoriteFeed;
        return this;
    }

    public RightsObjectRequestData setDelivery(int delivery) {
        this.delivery = delivery;
        return this;
    }

    public RightsObjectRequestData setNetwork(String network) {
        this.network = network;
        return this;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public String getCategoryContextPath() {
        return categoryContextPath;
    }

    public int getDelivery() {
        return delivery;
    }

    public String getNetwork() {
        return network;
    }

    public String getContentId() {
        return contentId;
    }

    public Context getContext() {
        return context;
    }

    public boolean isRetryDownload() {
        return retryDownload;
    }

    @Deprecated
    public boolean isFromFavoriteFeed() {
        return fromFavoriteFeed;
    }

    public DownloadRestrictions getDownloadRestrictions() {
        return downloadRestrictions;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public Object getRequestId() {
        return requestId;
    }

    public void setRequestId(Object requestId) {
        this.requestId = requestId;
    }
    /**
     * Declared after the methods but filled when the class loads, before toString can read it;
     * index 1 follows the class name, index 0 separates fields and index 2 ends the text.
     */
    private static final String[] strings;

    static {
        // XOR-decodes the obfuscated string table
        String[] encoded = { "", "8_", "1*" };
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                int key;
                // Keys repeat every five characters: positions 0 to 3 use 24, 119, 73 and 18,
                // position 4 uses 58, and position 6 wraps back to 119.
                switch (position % 5) {
                    default:
                        key = 58;
                        break;
                    case 0:
                        key = 24;
                        break;
                    case 1:
                        key = 119;
                        break;
                    case 2:
                        key = 73;
                        break;
                    case 3:
                        key = 18;
                        break;
                }
                chars[position] = ((char) (chars[position] ^ key));
            }
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }
}
