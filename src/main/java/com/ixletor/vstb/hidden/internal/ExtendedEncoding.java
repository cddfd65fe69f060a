package com.ixletor.vstb.hidden.internal;

import com.ixletor.vstb.tracking.MediaAsset;
import com.ixletor.vstb.exposed.model.ContentEncoding;

/**
 * {@link ContentEncoding} implementation used internally for operations. Use {@link ContentEncoding} class
 * instead.
 */
public class ExtendedEncoding extends ContentEncoding
{
    private String mContentId = null;
    private String mContextPath = null;
    private int mContentType = 0;
    private long mExpiryDate = 0;
    private boolean mIsClosedCaptioningEnabled = false;

    public ExtendedEncoding(MediaAsset mediaAsset)
    {
        super(mediaAsset);
        mContentId = mediaAsset.getContentId();
        mContextPath = mediaAsset.getFormat();
        mContentType = mediaAsset.getSequence();
        mExpiryDate = mediaAsset.getStartTime();
        mIsClosedCaptioningEnabled = mediaAsset.isReady();
    }

    /**
     * Returns the content Id associated with this encoding.
     * 
     * @return the contentId
     */
    public String getContentId()
    {
        return mContentId;
    }

    /**
     * Returns the context Path associated with this encoding.
     * 
     * @return the contextPath
     */
    public String getContextPath()
    {
        return mContextPath;
    }

    /**
     * Returns the content type associated with this encoding.
     * 
     * @return the contentType
     */
    public int getContentType()
    {
        return mContentType;
    }

    /**
     * Returns the expiry date for associated with this encoding.
     * 
     * @return the expiryDate
     */
    public long getExpiryDate()
    {
        return mExpiryDate;
    }
    
    /**
     * Returns true if closed captioning is enabled. False otherwise.
     * 
     * @return true if CC is enabled, false otherwise.
     */
    public boolean isClosedCaptioningEnabled()
    {
        return mIsClosedCaptioningEnabled;    
    }
}
