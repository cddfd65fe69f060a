package com.ixletor.vstb.hidden.eventlogging.events.model;

/**
 * The content an event is about.
 */
public class ContentParam {

    /** How the content reaches the device. */
    public enum ContentDeliveryMethod {
        streaming, download
    }

    /** The protocol the content is delivered with. */
    public enum ContentDeliveryProtocol {
        hls, progressive, smooth
    }

    private String contentID;
    private int contentType;
    private String encoding;
    private ContentDeliveryMethod deliveryMethod;
    private ContentDeliveryProtocol deliveryProtocol;
    private long categoryID;
    private String categoryName;
    private String categoryContextPath;

    public String getContentID() {
        return contentID;
    }

    public void setContentID(String contentID) {
        this.contentID = contentID;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public ContentDeliveryMethod getDeliveryMethod() {
        return deliveryMethod;
    }

    public void setDeliveryMethod(ContentDeliveryMethod deliveryMethod) {
        this.deliveryMethod = deliveryMethod;
    }

    public ContentDeliveryProtocol getDeliveryProtocol() {
        return deliveryProtocol;
    }

    public void setDeliveryProtocol(ContentDeliveryProtocol deliveryProtocol) {
        this.deliveryProtocol = deliveryProtocol;
    }

    public void setCategoryID(long categoryID) {
        this.categoryID = categoryID;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCategoryContextPath(String categoryContextPath) {
        this.categoryContextPath = categoryContextPath;
    }
}
