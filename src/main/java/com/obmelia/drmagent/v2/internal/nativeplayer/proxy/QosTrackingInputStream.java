/*
 * Passes every read, skip and mark call straight to an inner stream that must be set with
 * setStream() first, and records download QoS data when closed. On close it shuts the inner
 * stream, logging any error rather than throwing it, and then builds a downloaded-fragment record
 * from the timings and sizes in RequestInfo. That record is attached to the request's media
 * fragment, which is then reported to the content object.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer.proxy;

import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.qos.QOSInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public final class QosTrackingInputStream extends InputStream {

    private InputStream stream;

    private DRMContentImpl content;

    private RequestInfo requestInfo;

    /**
     * Filled in by the caller before close(). dataSize is taken from here rather than counted from
     * reads, and mediaFragment must not be null.
     */
    public static final class RequestInfo {

        public URL url;

        public long startTime;

        public long ioStartTime;

        public String type;

        public long rangeIndex;

        public long rangeLength;

        public int dataSize;

        public QOSInfo.MediaFragment mediaFragment;
    }

    public QosTrackingInputStream(DRMContentImpl content, RequestInfo requestInfo) {
        this.content = content;
        this.requestInfo = requestInfo;
    }

    public final void setStream(InputStream aStream) {
        stream = aStream;
    }

    @Override
    public final int available() throws IOException {
        return stream.available();
    }

    @Override
    public final synchronized void mark(int readLimit) {
        stream.mark(readLimit);
    }

    @Override
    public final boolean markSupported() {
        return stream.markSupported();
    }

    @Override
    public final synchronized void reset() throws IOException {
        stream.reset();
    }

    @Override
    public final long skip(long n) throws IOException {
        return stream.skip(n);
    }

    @Override
    public final int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        return stream.read(buffer, byteOffset, byteCount);
    }

    @Override
    public final int read(byte[] buffer) throws IOException {
        return stream.read(buffer);
    }

    @Override
    public final int read() throws IOException {
        return stream.read();
    }

    @Override
    public final void close() throws IOException {
        super.close();
        try {
            stream.close();
        } catch (Exception ex) {
            DRMUtilities.logWarning("CustomInputStream", "Error occurred while closing input stream: " + ex.getMessage());
        }

        // For example, startTime 1000, ioStartTime 1200 and end time 1500 give a total of 500 ms,
        // with 200 ms until data and 300 ms in IO.
        long endTime = System.currentTimeMillis();

        QOSInfo.MediaFragment mediaFragment = requestInfo.mediaFragment;
        mediaFragment.mDataSize = requestInfo.dataSize;
        mediaFragment.mDuration = endTime - requestInfo.startTime;

        // The status is always recorded as 200, because this stream does not know the real HTTP
        // status.
        QOSInfo.DownloadedDataFragment info = new QOSInfo.DownloadedDataFragment(requestInfo.type,
                requestInfo.dataSize, endTime - requestInfo.startTime, 200, mediaFragment.mIndex);

        info.mDurationUntilData = requestInfo.ioStartTime - requestInfo.startTime;
        info.mDurationInIO = endTime - requestInfo.ioStartTime;
        info.mEndTime = endTime;
        info.mStartTime = requestInfo.startTime;

        // Range data is recorded only when a range length is set; a length of 0 means the whole
        // resource.
        if (requestInfo.rangeLength != 0) {
            info.mRangeIndex = requestInfo.rangeIndex;
            info.mRangeLength = requestInfo.rangeLength;
        }

        info.setURL(requestInfo.url);
        mediaFragment.addDownloadedDataFragment(info);

        content.reportFragmentDownload(mediaFragment);
    }
}
