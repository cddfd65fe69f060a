/*
 * Finds a content item's streaming variants in two asynchronous steps. First, retrieve starts a
 * StreamingPreparation with this object as its listener. If that succeeds, the prepared asset's
 * playlist URL is fetched and parsed on the PriorityTaskExecutor, off the callback thread. Parsing
 * pairs each EXT-X-STREAM-INF tag with the next URI line and then sorts the result. A preparation
 * failure and an I/O failure both end in onVariantRetrievalFailed, and the tag given to retrieve
 * is passed through to whichever callback fires.
 */
package com.ixletor.vstb.service.media.variant;

import com.ixletor.vstb.cache.playback.streaming.StreamingListener;
import com.ixletor.vstb.cache.playback.streaming.StreamingPreparation;
import com.ixletor.vstb.exposed.model.ContentItem;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.hidden.concurrent.executor.PriorityTaskExecutor;
import com.ixletor.vstb.hidden.internal.QPErrorFactory;
import com.ixletor.vstb.hidden.internal.StreamingVariant;
import com.ixletor.vstb.hidden.internal.VariantListener;
import com.ixletor.vstb.impl.location.ConnectivityRegistry;
import com.ixletor.vstb.tracking.MediaAsset;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the streaming variants of a content item: the item is prepared for streaming, then its
 * HLS master playlist is read for the variants (their URLs and bit rates), lowest bit rate first.
 */
public class VariantRetriever implements StreamingListener {

    /**
     * Captures the decimal digits that follow BANDWIDTH=; the tag's other attributes are ignored.
     */
    private static final Pattern BANDWIDTH = Pattern.compile("BANDWIDTH=(\\d+)");
    private static final String STREAM_INF = "#EXT-X-STREAM-INF";
    /**
     * Used for both connecting and reading, so a server that stalls at either stage fails the
     * retrieval with an IOException after 30 seconds.
     */
    private static final int TIMEOUT_MS = 30 * 1000;

    private final ContentItem contentItem;
    private final VariantListener listener;

    public VariantRetriever(ContentItem contentItem, VariantListener listener) {
        this.contentItem = contentItem;
        this.listener = listener;
    }

    public void retrieve(Object tag) {
        // The connection type is read once, when preparation starts.
        new StreamingPreparation(contentItem, ConnectivityRegistry.getInstance().getConnectionType(), this).start(tag);
    }

    @Override
    public void onStreamingPreparationSucceeded(final MediaAsset asset, final Object tag) {
        PriorityTaskExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onVariantsRetrievalSucceeded(readVariants(asset.getUrl()), tag);
                } catch (IOException e) {
                    listener.onVariantRetrievalFailed(
                            QPErrorFactory.getQPErrorFromCode(QPError.PL_CONTENT_RETRIEVAL_FAILED, e.toString()), tag);
                }
            }
        });
    }

    @Override
    public void onStreamingPreparationFailed(QPError error, Object tag) {
        listener.onVariantRetrievalFailed(error, tag);
    }

    /**
     * Reads the variants listed in a master playlist; relative URLs are resolved against it.
     */
    static ArrayList<StreamingVariant> readVariants(String playlistUrl) throws IOException {
        URL base = new URL(playlistUrl);
        HttpURLConnection connection = (HttpURLConnection) base.openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        ArrayList<StreamingVariant> variants = new ArrayList<StreamingVariant>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
        try {
            // A value of -1 means no STREAM-INF tag is waiting for its URI; any value of 0 or more
            // is the bit rate for the next URI line.
            int bitRate = -1;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith(STREAM_INF)) {
                    Matcher matcher = BANDWIDTH.matcher(line);
                    // A tag without BANDWIDTH still yields a variant, with bit rate 0. A second
                    // tag that comes before any URI replaces the first tag's value. For example,
                    // #EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360 sets bitRate to
                    // 800000.
                    bitRate = matcher.find() ? Integer.parseInt(matcher.group(1)) : 0;
                } else if (bitRate >= 0 && line.length() > 0 && !line.startsWith("#")) {
                    // Resolving against the playlist URL turns a relative line such as
                    // low/index.m3u8 into a full URL next to the playlist, while an absolute line
                    // is kept as it is.
                    variants.add(new StreamingVariant(new URL(base, line).toString(), bitRate));
                    // Reset so that each tag produces at most one variant.
                    bitRate = -1;
                }
            }
        } finally {
            // Runs even when reading throws, so the stream and connection are released before the
            // exception reaches the caller.
            reader.close();
            connection.disconnect();
        }
        // Uses StreamingVariant's own ordering.
        Collections.sort(variants);
        return variants;
    }
}
