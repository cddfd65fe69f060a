package com.obmelia.drmagent.v2.internal.nativeplayer.proxy;

import java.io.IOException;
import java.io.InputStream;

/**
 * Callback through which the native proxy obtains a filled response for a segment URL.
 */
public interface NativeResponseHandler
{

  /**
   * Holds a native response holder.
   */
  class ResponseHolder
  {
    /**
     * Response target bandwidth
     */
    int mTargetBandwidth;

    /**
     * Response index
     */
    int mIndex;

    /**
     * Response status
     */
    int mStatus;

    /**
     * Response content length
     */
    int mContentLength;

    /**
     * Response original content length
     */
    int mOriginalContentLength;

    /**
     * Response content type
     */
    String mContentType;

    /**
     * Response IV array
     */
    byte[] mIV;

    /**
     * Response header
     */
    byte[] mHeader;

    /**
     * Response header length
     */
    int mHeaderLength;

    /**
     * Response bitrate
     */
    int mBitrate;

    /**
     * Released state
     */
    boolean mReleaseBuffer = true;

    /**
     * Input stream
     */
    InputStream mInputStream;

    /**
     * Input stream encrypted flag
     */
    boolean mEncrypted;

    /**
     * Response IV array length
     */
    int mIvLength;

    /**
     * Reference to the native segment data.
     */
    long mDataReference;

    /**
     * Defaults to false; mReleaseBuffer, by contrast, defaults to true, so buffers are released
     * unless a handler opts out.
     */
    public boolean mUseKrypton = false;
  }


  /**
   * @param segmentUrl
   * @return completed HTTP response holder
   * @throws IOException
   */
  NativeResponseHandler.ResponseHolder handle(String segmentUrl) throws IOException;

}
