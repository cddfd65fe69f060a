/*
 * Builds one playback metrics record at a time in a MetricsBuilder and hands it to ItemCache when
 * the session ends. One of the two start methods creates the builder; setPosition adds start
 * position and connection type; markPlaybackStart and accumulatePlayTime bracket each played
 * stretch; setBuffering sums buffering intervals and sources; endSession writes everything into
 * the builder, caches it and clears it. Every public instance method is synchronized on the single
 * shared instance. Some paths also read or change the static AspectSurfaceLayout.fillMode and
 * BaseRequest.loggingEnabled, so those values are shared with the layout code. Log text comes from
 * a static table indexed by position.
 */
package com.ixletor.vstb.playback.video;

import android.os.SystemClock;

import com.ixletor.vstb.impl.location.ConnectivityRegistry;
import com.ixletor.vstb.impl.location.LocationController;
import com.ixletor.vstb.flags.BaseRequest;
import com.ixletor.vstb.playlist.cache.ItemCache;
import com.ixletor.vstb.playback.tracking.MetricsBuilder;
import com.ixletor.vstb.exposed.model.ContentEncoding;
import com.ixletor.vstb.exposed.model.ContentItem;
import com.ixletor.vstb.exposed.model.CuePoint;
import com.ixletor.vstb.hidden.internal.ExtendedEncoding;
import com.ixletor.vstb.hidden.internal.LibraryLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Deprecated
public class PlaybackSessionTracker {
    private static PlaybackSessionTracker instance = null;
    private static final String logTag = PlaybackSessionTracker.class.getSimpleName();
    private MetricsBuilder metricsBuilder;
    /**
     * Sum of played intervals; zeroed only by setPosition and written to the builder in
     * endSession.
     */
    private long accumulatedMs;
    private long startTimeMs;
    private boolean buffering = false;
    private long bufferingTotalMs = 0;
    private long bufferingStartMs = 0;
    /**
     * Collects the buffering source values passed in; bufferingSource below holds the most recent
     * source text instead.
     */
    private Set<String> bufferingSources = new HashSet<String>();
    private String bufferingSource = null;

    private PlaybackSessionTracker() {

    }

    /**
     * Lazily creates the one instance; synchronized so concurrent first calls cannot create two.
     */
    public static synchronized PlaybackSessionTracker getInstance() {
        if ( instance == null ) {
            instance = new PlaybackSessionTracker();
        }
        return instance;
    }

    public synchronized void startSessionFromEncoding( ExtendedEncoding extendedEncoding ) {
        int fillMode = AspectSurfaceLayout.fillMode;
        metricsBuilder = new MetricsBuilder();
        metricsBuilder.setContentId(extendedEncoding.getContentId());
        metricsBuilder.setDelivery(extendedEncoding.getDelivery());
        metricsBuilder.setContextPath(extendedEncoding.getContextPath());
        metricsBuilder.setTransactionId(extendedEncoding.getTransactionId());
        metricsBuilder.setEncodingId(extendedEncoding.getEncodingId());
        metricsBuilder.setContentType(extendedEncoding.getContentType());
        metricsBuilder.setLatitude(LocationController.getInstance().getLatitude());
        metricsBuilder.setLongitude(LocationController.getInstance().getLongitude());
        metricsBuilder.setContentSize(extendedEncoding.getContentSize());
        metricsBuilder.setContentUrl(extendedEncoding.getContentUrl());
        LibraryLogger.log( logTag, LibraryLogger.SecurityLevel.LOW, strings[7] + metricsBuilder );
        // With a non-zero fillMode, each call flips BaseRequest.loggingEnabled.
        if ( fillMode != 0 ) {
            BaseRequest.loggingEnabled = (BaseRequest.loggingEnabled == true ? false : true);
        }
    }

    public synchronized void startSessionFromItem( ContentItem contentItem, int delivery ) {
        int fillMode = AspectSurfaceLayout.fillMode;
        metricsBuilder = new MetricsBuilder();
        metricsBuilder.setContentId(contentItem.getId());
        metricsBuilder.setDelivery(delivery);
        metricsBuilder.setContextPath(contentItem.getFirstContextPath());
        metricsBuilder.setContentType(contentItem.getType());

        List<ContentEncoding> contentEncodings = contentItem.getEncodings();
        // Only the first encoding supplies transaction and encoding ids; a null or empty list
        // leaves them unset.
        if (contentEncodings != null && !contentEncodings.isEmpty()) {
            metricsBuilder.setTransactionId(contentEncodings.get(0).getTransactionId());
            metricsBuilder.setEncodingId((contentEncodings.get(0).getEncodingId()));
        }

        metricsBuilder.setLatitude(LocationController.getInstance().getLatitude());
        metricsBuilder.setLongitude(LocationController.getInstance().getLongitude());

        LibraryLogger.log( logTag, LibraryLogger.SecurityLevel.LOW, strings[7] + metricsBuilder );
        // When logging is enabled, fillMode is set one above the value read at entry, which the
        // layout uses on its next pass.
        if ( BaseRequest.loggingEnabled ) {
            AspectSurfaceLayout.fillMode = fillMode + 1;
        }
    }

    public synchronized void setPosition( long positionMs ) {
        // Cleared before the null check, so play time resets even when no session is active.
        accumulatedMs = 0;
        if (metricsBuilder == null) {
            LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.LOW, strings[2] );
            return;
        }
        metricsBuilder.setStartPosition(positionMs);
        String connectionType = ConnectivityRegistry.getInstance().getConnectionType();
        if (connectionType == null) {
            // A null connection type is replaced by a fixed table entry so the builder always gets
            // a value.
            connectionType = strings[1];
        }
        metricsBuilder.setConnectionType(connectionType);
        LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.LOW, strings[0] + metricsBuilder );
    }
    
    public synchronized void markPlaybackStart() {
        // elapsedRealtime is monotonic and unaffected by wall-clock changes, so intervals stay
        // correct across clock adjustments.
        startTimeMs = SystemClock.elapsedRealtime();
        LibraryLogger.log( logTag, LibraryLogger.SecurityLevel.LOW, strings[6] );
    }

    public synchronized void accumulatePlayTime() {
        long endTimeMs = SystemClock.elapsedRealtime();
        // Example: mark at 10,000 ms and accumulate at 13,500 ms adds 3,500; a second call without
        // a new mark measures again from 10,000.
        long intervalMs = endTimeMs - startTimeMs;
        accumulatedMs += intervalMs;
        LibraryLogger.log( logTag, LibraryLogger.SecurityLevel.LOW, strings[13] + accumulatedMs );
    }

    public synchronized void closeMetrics() {
        try {
            String str = strings[9];
            // A null builder makes this throw; the catch below logs it and the builder is left as
            // is.
            metricsBuilder.close();
            LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.LOW, str + metricsBuilder );
        }
        catch ( Exception e ) {
            LibraryLogger.log( logTag, LibraryLogger.SecurityLevel.LOW, strings[8], e );
        }
    }
    
    public synchronized void setBuffering( boolean bufferingState, String bufferingSource, String bufferingSourceText ) {
        // Only state changes are handled; repeated calls with the same state do nothing.
        if ( bufferingState != buffering ) {
            if ( bufferingState == true ) {
                bufferingStartMs = SystemClock.elapsedRealtime();

                if ( !bufferingSources.contains( bufferingSource ) ) {
                    bufferingSources.add( bufferingSource );
                }
                this.bufferingSource = bufferingSourceText;
            }
            // Example: start at 5,000 ms and stop at 7,200 ms adds 2,200; with a non-zero fillMode
            // a start also passes here and adds the near-zero interval since the start time just
            // set.
            if ( bufferingState == false || AspectSurfaceLayout.fillMode != 0 ) {
                long bufferingEndMs = SystemClock.elapsedRealtime();
                long bufferingDurationMs = bufferingEndMs - bufferingStartMs;
                bufferingTotalMs += bufferingDurationMs;
                LibraryLogger.log(logTag, LibraryLogger.SecurityLevel.LOW, strings[3] + bufferingTotalMs + strings[5]
                + bufferingSources + strings[4] + this.bufferingSource);
            }
            buffering = bufferingState;
        }
    }

    public synchronized void endSession( long durationMs, ArrayList<CuePoint> cuePoints ) {
        try
        {
            // With no active builder nothing is cached, so a start method must come first.
            if ( metricsBuilder == null ) {
                LibraryLogger.log( logTag, LibraryLogger.SecurityLevel.LOW, strings[11] );
                return;
            }
            if ( cuePoints == null ) {
                // Replaced by an empty list so the builder always receives a list.
                cuePoints = new ArrayList<CuePoint>();
            }
            //We may get to this case when a session ends while buffering
            if ( buffering == true ) {
                long bufferingEndTimeMs = SystemClock.elapsedRealtime();
                long bufferingDurationMs = bufferingEndTimeMs - bufferingStartMs;
                bufferingTotalMs += bufferingDurationMs;
                LibraryLogger.log( logTag, LibraryLogger.SecurityLevel.LOW, strings[3] + bufferingTotalMs + strings[5]
                + bufferingSources + strings[4] + bufferingSource );
            }
            metricsBuilder.setDuration(durationMs);
            // Wall-clock time is used for the end stamp, while durations come from
            // elapsedRealtime.
            metricsBuilder.setEndTime(System.currentTimeMillis());
            metricsBuilder.setPlayTime(accumulatedMs);
            metricsBuilder.setCuePoints( cuePoints );

            // Buffering info is attached only when a total, at least one source and a source text
            // are all present.
            if (  bufferingTotalMs > 0
               && bufferingSources.size() > 0
               && bufferingSource!= null ) {
                metricsBuilder.setBufferingInfo(bufferingTotalMs, bufferingSources, bufferingSource);
            }
            LibraryLogger.log( logTag, LibraryLogger.SecurityLevel.LOW, strings[12] + metricsBuilder );
            ItemCache.getInstance().addItem(metricsBuilder);
            // Clearing the builder makes later setPosition and endSession calls log and return
            // until a new session starts.
            metricsBuilder = null;
        }
        catch ( Exception e ) {
            // Any exception is logged; if it comes before the builder is cleared, the builder
            // stays in place.
            LibraryLogger.log( logTag, LibraryLogger.SecurityLevel.LOW, strings[10], e );
        }
    }
    /**
     * Fixed-position table of log messages, built once in the static initializer and indexed 0 to
     * 13 by the methods above.
     */
    private static final String[] strings;
    static {
        // Decodes the obfuscated log message table
        String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
        String[] array = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] data = encoded[index].toCharArray();
            for (int i = 0; i < data.length; i++) {
                int key;
                // Each character is XORed with one of five keys chosen by its position modulo 5,
                // and the same pass reverses the transform.
                switch (i % 5) {
                    case 0:
                        key = 13;
                        break;
                    case 1:
                        key = 102;
                        break;
                    case 2:
                        key = 89;
                        break;
                    case 3:
                        key = 80;
                        break;
                    default:
                        key = 71;
                        break;
                }
                data[i] = (char) (key ^ data[i]);
            }
            // Interning makes equal table entries share one String instance.
            array[index] = new String(data).intern();
        }
        strings = array;
    }
}
