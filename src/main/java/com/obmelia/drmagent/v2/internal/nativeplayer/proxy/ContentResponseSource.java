package com.obmelia.drmagent.v2.internal.nativeplayer.proxy;

import com.obmelia.drmagent.v2.internal.nativeplayer.UrlMapper;

import java.io.InputStream;

/**
 * Provides the body for a mapped proxy request; returning null makes the proxy send no response.
 */
public interface ContentResponseSource {

    public final static class ContentResponse {

        // does the content have data or stream
        public boolean hasData;

        public long duration;

        // response body held in memory
        public byte[] data;

        // reference to a buffer holding the body, used when data is null
        public long dataReference;

        /**
         * Used only with dataReference; ProxyClass passes it on to say whether the native buffer
         * is freed after use.
         */
        public boolean releaseBuffer = true;

        /**
         * Used only for stream responses; hasData responses report contentLength or the array
         * length.
         */
        public int originalContentLength;

        public int bandwidth;

        // for streaming
        public InputStream stream;

        public int contentLength;

        public String contentType;

        // for streaming
        public boolean encrypted = true;

        public long startOffset;

        public byte[] header;

        public int headerLength;

        public byte[] iv;

        public int ivLength;

        public boolean useKrypton = false;

        // whether the body comes from the cache or from the network
        public boolean cached;

        public boolean remote;

    }

    ContentResponse getContentResponse(UrlMapper.MappedEntry mapped);

}
