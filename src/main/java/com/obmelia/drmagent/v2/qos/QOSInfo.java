/*
 * Holds the quality of service records of one playback session as plain data with public fields
 * and no logic. Each MediaFragmentDownload pairs a MediaFragment with the kind of client that
 * fetched it, and each MediaFragment gathers the DownloadedDataFragment pieces that made up its
 * download. Fragment records are filled field by field after construction. BitrateSwitch and Error
 * are immutable once built. Whoever gathers QoS appends records to the three top-level lists, and
 * a reader walks those lists.
 */
package com.obmelia.drmagent.v2.qos;

import com.obmelia.drmagent.v2.DRMError;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Quality of service information of one playback session: the media fragments downloaded, the
 * bitrate switches and the errors, in the order they happened.
 */
public class QOSInfo {

    /**
     * Who downloaded a fragment: the player (through the native layer) or the agent from the CDN.
     */
    public enum DownloadClientType {
        /**
         * Set on MediaFragmentDownload.mDownloadClientType to tell the two download paths apart.
         */
        PLAYER,
        CDN
    }

    /**
     * One piece of a media fragment as it came over the network.
     */
    public static class DownloadedDataFragment {
        /**
         * The five fields from here are set together by setDownloadedDataFragment; the later
         * fields are assigned one by one by callers.
         */
        public String mType;
        public long mDataSize;
        public long mDuration;
        public int mExpectedStatusCode;
        public int mStatusCode;
        public URL mURL;
        public long mStartTime;
        public long mEndTime;
        public long mDurationUntilData;
        public long mDurationInIO;
        public long mRangeIndex;
        public long mRangeLength;

        /**
         * Leaves every field at its default (null or 0) so the record can be filled later through
         * setDownloadedDataFragment and setURL.
         */
        public DownloadedDataFragment() {
        }

        /**
         * @param type the content type or identifier of the data
         * @param dataSize bytes downloaded
         * @param duration milliseconds the download took
         * @param expectedStatusCode the HTTP status expected
         * @param statusCode the HTTP status received, or the fragment index
         */
        public DownloadedDataFragment(final String type, final long dataSize, final long duration, final int expectedStatusCode, final int statusCode) {
            // Delegates to the setter so both ways of filling a record share one assignment path.
            setDownloadedDataFragment(type, dataSize, duration, expectedStatusCode, statusCode);
        }

        /**
         * Sets the values given to the five-argument constructor.
         */
        public void setDownloadedDataFragment(final String type, final long dataSize, final long duration, final int expectedStatusCode, final int statusCode) {
            // Overwrites only the five values given, so mURL and the timing and range fields keep
            // whatever they held before.
            mType = type;
            mDataSize = dataSize;
            mDuration = duration;
            mExpectedStatusCode = expectedStatusCode;
            mStatusCode = statusCode;
        }

        /**
         * The URL is not part of the five-value setter, so it is set on its own, either after
         * construction or after a reset through setDownloadedDataFragment.
         */
        public void setURL(final URL url) {
            mURL = url;
        }
    }

    /**
     * A media fragment (segment) and the data downloads it took.
     */
    public static class MediaFragment {
        public long mDataSize;
        public long mDuration;
        public boolean mForCache;
        public int mBitrate;
        public int mIndex;
        public int mPosition;
        public long mTimestamp;
        /**
         * Final, so the list reference never changes; pieces are appended in arrival order.
         */
        public final List<DownloadedDataFragment> mDownloadedDataFragments = new ArrayList<DownloadedDataFragment>();

        /**
         * Synchronizes on this MediaFragment, so concurrent calls cannot corrupt the list while
         * pieces are added.
         */
        public synchronized void addDownloadedDataFragment(final DownloadedDataFragment fragment) {
            mDownloadedDataFragments.add(fragment);
        }
    }

    /**
     * A media fragment download and who made it.
     */
    public static class MediaFragmentDownload {
        public DownloadClientType mDownloadClientType;
        public MediaFragment mMediaFragment;
    }

    /**
     * A change of bitrate during playback.
     */
    public static class BitrateSwitch {
        public final int mOldBitrate;
        public final int mNewBitrate;
        public final int mPosition;
        public final long mTimestamp;

        public BitrateSwitch(final int oldBitrate, final int newBitrate, final int position, final long timestamp) {
            mOldBitrate = oldBitrate;
            mNewBitrate = newBitrate;
            mPosition = position;
            mTimestamp = timestamp;
        }
    }

    /**
     * An error during playback or download.
     */
    public static class Error {
        public final DRMError mDRMError;
        public final int mPosition;
        public final long mTimestamp;

        public Error(final DRMError drmError, final int position, final long timestamp) {
            mDRMError = drmError;
            mPosition = position;
            mTimestamp = timestamp;
        }
    }

    /**
     * Final lists created empty with the object; each record is appended in the order it happened,
     * so index order is time order.
     */
    public final List<MediaFragmentDownload> mMediaFragmentDownloads = new ArrayList<MediaFragmentDownload>();
    public final List<BitrateSwitch> mBitrateSwitches = new ArrayList<BitrateSwitch>();
    public final List<Error> mErrors = new ArrayList<Error>();
}
