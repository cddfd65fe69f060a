/*
 * Loads the leading bytes of a progressive-download media file. It reads them from CacheManager2
 * when an entry exists under an MD5-based key of the URL, and otherwise fetches them with an HTTP
 * GET. The static fetch factory is the only way to get an instance: it constructs the object,
 * picks the byte limit from the content format, and fills headerData before returning it. The
 * larger limit used for CFF and PIFF starts at 1400000 bytes and can only be raised, through the
 * INITIAL_DOWNLOAD_SIZE native player property.
 */
package com.obmelia.drmagent.v2.internal.media;

import com.obmelia.drmagent.v2.DRMContentFormat;
import com.obmelia.drmagent.v2.DRMScheme;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.cache.CacheManager2;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever;
import com.obmelia.drmagent.v2.internal.nativeplayer.NativePlayerProperties;

import java.net.URL;

public final class ProgressiveDownloadHeader extends MediaSource implements Comparable {
    private byte[] headerData;
    private int largeHeaderSize = 1400000;
    private DRMScheme scheme;

    @Override
    public final int compareTo(Object other) {
        ProgressiveDownloadHeader progressiveDownloadHeader = (ProgressiveDownloadHeader) other;
        return this.url.toString().compareTo(progressiveDownloadHeader.url.toString());
    }

    private ProgressiveDownloadHeader(URL url, DRMScheme drmScheme, DRMContentFormat drmContentFormat) {
        super(url, false);
        DRMUtilities.requireNonNull("drmScheme", drmScheme);
        DRMUtilities.requireNonNull("drmContentFormat", drmContentFormat);
        this.scheme = drmScheme;
        // A property value at or below the current size is ignored, so the large size never drops
        // under 1400000. For example, 2000000 raises it, while 500000 leaves it unchanged.
        Integer num = (Integer) NativePlayerProperties.getProperty(NativePlayerProperties.ProgressiveDownloadProperties.INITIAL_DOWNLOAD_SIZE);
        if (num != null && num.intValue() > this.largeHeaderSize) {
            this.largeHeaderSize = num.intValue();
        }
    }

    public static ProgressiveDownloadHeader fetch(URL url, DRMScheme drmScheme, DRMContentFormat drmContentFormat) throws Exception {
        HttpDataRetriever.DataRequest dataRequest;
        ProgressiveDownloadHeader progressiveDownloadHeader = new ProgressiveDownloadHeader(url, drmScheme, drmContentFormat);
        // Byte limit for every content format other than CFF and PIFF.
        int headerSize = 50000;
        // headerData is null on every freshly constructed instance, so this branch and the inner
        // check always run here.
        if (progressiveDownloadHeader.headerData == null) {
            // CFF and PIFF content needs a larger header download
            if (drmContentFormat != null && (drmContentFormat == DRMContentFormat.CFF || drmContentFormat == DRMContentFormat.PIFF)) {
                headerSize = progressiveDownloadHeader.largeHeaderSize;
            }
            DRMUtilities.logDebug("ProgressiveDownloadHeader", "Retrieving header data: " + headerSize);
            if (progressiveDownloadHeader.headerData == null) {
                // The key depends only on the URL, not on the requested size, so an entry cached
                // under one size is reused whatever size a later call asks for.
                String cacheKey = DRMUtilities.md5Hex(progressiveDownloadHeader.url.toString().getBytes()) + ".mseg";
                if (CacheManager2.isCached(cacheKey)) {
                    progressiveDownloadHeader.headerData = CacheManager2.loadMediaContent(cacheKey).getData();
                } else {
                    dataRequest = new HttpDataRetriever.DataRequest(cacheKey, HttpDataRetriever.HttpMethod.GET, progressiveDownloadHeader.url, headerSize, true);
                    dataRequest.clearCache = progressiveDownloadHeader.keepAlive;
                    progressiveDownloadHeader.headerData = HttpDataRetriever.fetch(dataRequest, progressiveDownloadHeader.listener).data;
                }
            }
            truncate(progressiveDownloadHeader.headerData, headerSize);
        }
        return progressiveDownloadHeader;
    }

    /**
     * Returns the held array itself rather than a copy.
     */
    public final byte[] getHeaderData() {
        return this.headerData;
    }
}
