package com.obmelia.drmagent.v2.internal.nativeplayer.mp4;

import android.util.Pair;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMContentFormat;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMAgentNativeBridge;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMHeaderInfo;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.NativeErrorCode;
import com.obmelia.drmagent.v2.internal.media.SubtitleFactory;
import com.obmelia.drmagent.v2.internal.media.SubtitleManager;
import com.obmelia.drmagent.v2.internal.media.SubtitleParser2;
import com.obmelia.drmagent.v2.internal.pool.ObjectPool;
import com.obmelia.drmagent.v2.internal.util.UrlUtils;
import com.obmelia.drmagent.v2.internal.nativeplayer.TSSegmentInfo;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingHelper;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingManifest2;
import com.obmelia.drmagent.v2.subtitles.Subtitle;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * The MP4NativeBridge implements the native bridge to the native code library managing the package.
 */
public class MP4NativeBridge
{
    private static String logTag = "MP4NativeBridge";
    public static int activeContextCount = 0;
    public static boolean inMemoryCacheEnabled = false;

    /**
     * Creates and prepares a new MP4Manifest for playback
     *
     * @param pUri the Uri
     * @param pContentFormat the content format
     * @param pUseHttpHeader selects the in-memory HTTP cache for HTTP based content
     * @param options options passed to the native context
     * @return the MP4Manifest
     */
    public static synchronized MP4Manifest createManifest(URI pUri,
                                                             DRMContentFormat pContentFormat,
                                                             boolean pUseHttpHeader,
                                                             int options) throws Exception
    {
        MP4Manifest manifest = new MP4Manifest(pUri,
                                               pContentFormat,
                                               pUseHttpHeader);

        DRMUtilities.logDebug(logTag,
                              "Creating MP4 context");

        DRMUtilities.logDebug(logTag,
                              "  URI:          " + pUri.toString());


        // Only HTTP based content touches the HTTP cache.

        boolean touchCache = DRMUtilities.isHttpUri(manifest.getURI());

        // Caching is switched on with the same two flags that the finally block below uses to
        // switch it off. This keeps the caching state balanced even when the native call throws.
        // pUseHttpHeader selects the in-memory cache, and otherwise the regular HTTP cache is
        // used.
        enableHttpCaching(touchCache,
                          pUseHttpHeader);


        prepareHttpRequest(manifest);

        byte[] xml;

        try
        {
            // The native context is created from the URI without its query part. The native call
            // stores the resulting context pointer into the manifest, which the next lines read.
            nativeCreateMP4Context(UrlUtils.getUriWithoutQuery(pUri),
                                   manifest.isPIFF(),
                        options,
                                   manifest);

            DRMUtilities.logDebug(logTag,
                                  "MP4 context creation completed: 0x%x)",
                                  manifest.getMP4SplitContextPtr());

            xml = nativeRetrieveClientManifest(manifest.getMP4SplitContextPtr());
        }
        finally
        {
            finishHttpRequest(manifest);
            disableHttpCaching(touchCache,
                               pUseHttpHeader);
        }

        // If the native side returns no client manifest, the manifest is returned unparsed.
        if (xml != null)
        {
            manifest.parse(xml);
        }

        return manifest;
    }

    private static void finishHttpRequest(MP4Manifest pManifest)
    {
        // Retrieve the context for the Native HTTP stack.
        DRMAgentNativeBridge.NativeHttpRequestContext lRequestContext = DRMAgentNativeBridge.getNativeHTTPRequestContext();

        // Update the Manifest with the redirect target, if available.
        if (lRequestContext.hasRedirects())
        {
            try
            {
                // The last entry in the redirect list is the final target of the redirect chain.
                // If that string is not a valid URI, the manifest keeps its original URI.
                pManifest.setRedirectedTo(new URI(lRequestContext.redirectUrls.get(lRequestContext.redirectUrls.size() - 1)));
            }
            catch (URISyntaxException lError)
            {
                // We will take the original URI in this case.
            }
        }

        // Clean up the HTTP request context after the Native side is done.
        lRequestContext.overrideUrl = null;
        // The request context is cleared after every native call, so the next request does not
        // inherit this label, override URL or redirect list.
        lRequestContext.requestUrl = null;
        lRequestContext.redirectUrls.clear();
    }

    private static void prepareHttpRequest(MP4Manifest pManifest)
    {
        // Store the original URI in the Native HTTP request context.
        DRMAgentNativeBridge.NativeHttpRequestContext lRequestContext = DRMAgentNativeBridge.getNativeHTTPRequestContext();
        lRequestContext.requestUrl = pManifest.getURIString();
        // If there is actually an URL used (i.e. this is no local file), override the effective URL for the HTTP stack.
        if (DRMUtilities.isHttpUri(pManifest.getURI()))
        {
            // For non-HTTP URIs no override is set, and the native stack resolves the label as
            // given.
            lRequestContext.overrideUrl = pManifest.getActualURLStr();
        }
    }

    private static void disableHttpCaching(boolean touchCache,
                                           boolean pUseHttpHeader)
    {
        if (touchCache)
        {
            if (pUseHttpHeader)
            {
                DRMAgentNativeBridge.disableInMemoryHTTPCachingForThread();
            }
            else
            {
                DRMAgentNativeBridge.disableHTTPCachingForThread();
            }
        }
    }

    private static void enableHttpCaching(boolean touchCache,
                                          boolean pUseHttpHeader)
    {
        if (touchCache)
        {
            if (pUseHttpHeader)
            {
                DRMAgentNativeBridge.enableInMemoryHTTPCachingForThread();
            }
            else
            {
                DRMAgentNativeBridge.enableHTTPCachingForThread();
            }
        }
    }

    /**
     * Creates the native MP4Split context for the given manifest.
     * If the context already exists no action is performed.
     *
     * @param pMP4Manifest the MP4Manifest
     * @param pUseHttpHeader selects the in-memory HTTP cache for HTTP based content
     * @param options options passed to the native context
     */
    public static synchronized void createSplitContext(MP4Manifest pMP4Manifest,
                                                                                        boolean pUseHttpHeader,
                                                                                        int options) throws Exception
    {
        long lContextPtr = pMP4Manifest.getMP4SplitContextPtr();
        // A pointer of 0L means no native context exists yet. Any other value is reused as is.
        if (lContextPtr == 0L)
        {
            // Derive a .ism document name from the file name of the URI (used for logging only).
            URI lUri = pMP4Manifest.getURI();

            DRMUtilities.isHttpUri(lUri);

            String lPath = lUri.getPath();
            // This takes the last path segment and swaps its extension for "ism". For example,
            // "/a/b/movie.mp4" gives "movie.mp4" and then "movie.ism". When the segment has no
            // dot, lastIndexOf returns -1 and the result is just "ism".
            String lUriName = lPath.substring(lPath.lastIndexOf("/") + 1);
            String lUriDocumentName = lUriName.substring(0,
                                                         lUriName.lastIndexOf(".") + 1) + "ism";

            DRMUtilities.logDebug(logTag,
                                  "Creating MP4 context");

            DRMUtilities.logDebug(logTag,
                                  "  URI:          " + lUri.toString());

            DRMUtilities.logDebug(logTag,
                                  "  URI Filename: " + lUriDocumentName);
            boolean touchCache = DRMUtilities.isHttpUri(pMP4Manifest.getURI());

            enableHttpCaching(touchCache,
                              pUseHttpHeader);


            prepareHttpRequest(pMP4Manifest);

        try
        {
                // Unlike createManifest, this call passes the full URI string, including any
                // query.
                nativeCreateMP4Context(pMP4Manifest.getURIString(),
                                                             pMP4Manifest.isPIFF(),
                                                             options,
                                                             pMP4Manifest);

            DRMUtilities.logDebug(logTag,
                "MP4Split context created @ 0x%x",
				pMP4Manifest.getMP4SplitContextPtr());
        }
            finally
        {
            finishHttpRequest(pMP4Manifest);
            disableHttpCaching(touchCache,
                               pUseHttpHeader);
        }
        }
        else
        {
            DRMUtilities.logDebug(logTag,
				  "MP4Split context already available @ 0x%x",
				  lContextPtr);
        }
    }

    private static native void nativeCreateMP4Context(String pURI,
                                                      boolean pEnableSplitter,
                                                      int options,
                                                      MP4Manifest mp4Manifest);

    /**
     * Retrieves a variant playlist from the MP4Split context.
     *
     * @param pMP4Manifest the MP4Manifest
     * @param pIndexUrl    the index url of the desired variant
     * @return the playlist as a string
     */
    public static synchronized String retrieveVariantPlaylist(MP4Manifest pMP4Manifest,
                                                              String pIndexUrl)
    {
        // The reservation is taken outside the try, so a refused reservation is never followed by
        // an unreserve.
        reserveContext(pMP4Manifest);

        try
        {
            String lHLSPlaylist;

            boolean touchCache = DRMUtilities.isHttpUri(pMP4Manifest.getURI());

            // The cache mode comes from the manifest's own setting rather than from a parameter.
            enableHttpCaching(touchCache,
                              pMP4Manifest.useInMemoryCacheOnly());


            prepareHttpRequest(pMP4Manifest);

            try
            {
                lHLSPlaylist = nativeRetrieveVariantPlaylist(pMP4Manifest.getMP4SplitContextPtr(),
                        pIndexUrl);
            }
            finally
            {
                finishHttpRequest(pMP4Manifest);
                disableHttpCaching(touchCache,
                                   pMP4Manifest.useInMemoryCacheOnly());
            }


            return lHLSPlaylist;
        }
        finally
        {
            unreserveContext(pMP4Manifest);
        }
    }

    private static native String nativeRetrieveVariantPlaylist(long pMP4SplitContexPtr,
                                                               String pIndexUrl);

    /**
     * Retrieves a specific fragment.
     *
     * @return decrypted data & count of consumed media bytes
     * @throws java.io.IOException in case the media segment could not be retrieved
     */
    public static Pair<ByteBuffer, Integer> retrieveFragment(MP4Manifest pMP4Manifest, String pURL, final boolean pUseCache) throws IOException
    {
        // The reservation keeps releaseContext from freeing the native context while the fragment
        // is being fetched.
        reserveContext(pMP4Manifest);

        try
        {
            prepareHttpRequest(pMP4Manifest);
            
            String lURL = pURL;

            try
            {
                // Non-PIFF content is addressed with the .ism name. For example,
                // "movie.uvu/Fragments(...)" becomes "movie.ism/Fragments(...)". replace changes
                // every occurrence in the URL.
                if (!pMP4Manifest.isPIFF())
                {
                    lURL = pURL.replace(".uvu",
                    ".ism");
                }

                return nativeRetrieveFragment(pMP4Manifest.getMP4SplitContextPtr(),
                                              lURL,
                                              pUseCache);
            }
            catch (Exception e)
            {
                // Every failure, including an interruption, surfaces to the caller as an
                // IOException that wraps the original cause.
                if (Thread.currentThread().isInterrupted())
                {
                    DRMUtilities.logError(logTag,
                                          "Interrupted during fragment retrieval");
                }
                throw new IOException("Error during fragment retrieval: " + e.getMessage(),
                                      e);
            }
            finally
            {
                finishHttpRequest(pMP4Manifest);
            }
        }
        finally
        {
            unreserveContext(pMP4Manifest);
        }
    }

    private static native Pair<ByteBuffer, Integer> nativeRetrieveFragment(long pMP4SplitContexPtr,
                                                                           String pURL,
                                                                           boolean pUseCache);

    /**
     * Cleans up the package context.
     *
     * @param pMP4Manifest the MP4Manifest
     */
    public static void releaseContext(MP4Manifest pMP4Manifest)
    {
        // Locking on the manifest itself pairs with reserveContext and unreserveContext, which use
        // the same monitor. The reservation count and the context pointer therefore change
        // atomically with respect to each other.
        synchronized (pMP4Manifest)
        {
            // Prepare the manifest for shutdown, so that currently executing requests finish but no new ones start.
            pMP4Manifest.prepareContextShutdown();
            // Wait until all currently active requests are finished (i.e. until all contexts are unreserved).
            int lNumReservations;
            // The count is re-read after every wake-up. unreserveContext calls notify() on each
            // release, and a wait may also return without a notify. The loop exits only once no
            // reservation is left. An interrupt is logged and the wait resumes, so this method
            // never frees the native context while a request still holds it.
            while ((lNumReservations = pMP4Manifest.getContextReservations()) != 0)
            {
                try
                {
                    pMP4Manifest.wait();
                }
                catch (InterruptedException lError)
                {
                    DRMUtilities.logError(logTag,
                                          "Error while waiting for context to be released");
                }
            }
            // Only clean up the native side once we are sure no one else is using the context.
            long lContextPtr = pMP4Manifest.getMP4SplitContextPtr();
            if (lContextPtr != 0L)
            {
                // The pointer is cleared before nativeCleanup runs. Any later read under this
                // monitor then sees 0L rather than a pointer to freed native memory. A second
                // releaseContext on the same manifest skips the native cleanup.
                pMP4Manifest.setMP4SplitContextPtr(0L);

                DRMUtilities.logDebug(logTag,
                                      "Releasing MP4 context @ %d",
                                      lContextPtr);

                nativeCleanup(lContextPtr);
            }
        }
    }

    private static void reserveContext(MP4Manifest pMP4Manifest)
    {
        // Returning means that the context has been reserved; an unusable context throws instead.
        
        synchronized (pMP4Manifest)
        {
            // The check and the increment happen under one lock, so no reservation can slip in
            // after prepareContextShutdown. On failure nothing is reserved, which is why callers
            // call reserveContext before entering the try whose finally unreserves.
            if (!pMP4Manifest.contextStillUsable())
            {
                throw new DRMAgentException("No context available to reserve",
                                            DRMError.INVALID_STATE);
            }
            pMP4Manifest.reserveContext();
        }
    }

    private static void unreserveContext(MP4Manifest pMP4Manifest)
    {
        synchronized (pMP4Manifest)
        {
            pMP4Manifest.unreserveContext();
            // Each unreservation wakes a thread waiting in releaseContext, which then re-checks
            // the count itself.
            pMP4Manifest.notify();
        }
    }

    private static native int nativeCleanup(long pMP4SplitContexPtr);

    /**
     * Retrieves a specific MPEG2/TS segment through the native MP4Split context.
     *
     * @param pMP4Manifest                  - Streaming Manifest
     * @param pSelectedChunksAC3AudioTrack  - Selected audio track
     * @param pHeaderData                   - Crypto header data
     * @param pURI                          - MPEG2/TS segment absolute URI
     * @param pUseInMemoryHTTPCaching       - caching flag passed to the native side
     * @param pUseHTTPCaching               - caching flag passed to the native side
     */
    public static TSSegmentInfo retrieveTSSegment(MP4Manifest pMP4Manifest,
                                                  DRMContent.AudioTrack pSelectedChunksAC3AudioTrack,
                                                  List<DRMHeaderInfo> pHeaderData,
                                                  String pURI,
                                                  boolean pUseInMemoryHTTPCaching,
                                                  boolean pUseHTTPCaching)
    {
        // Everything below must be preceded by this reservation. The finally block releases it on
        // all paths, including the DRMAgentException thrown from the switch.
        reserveContext(pMP4Manifest);

        try
        {
            TSSegmentInfo lTSSegmentInfo = new TSSegmentInfo();

            String lURI = pURI;

            // Segment URI uses default audio track info, handle specific audio track selection

            DRMContent.AudioTrack lDefaultAudioTrack = pMP4Manifest.getAudioTracks().get(0);
            // This is a reference comparison. Only the exact default track object skips the
            // rewrite. get(0) throws if the manifest has no audio tracks.
            if (pSelectedChunksAC3AudioTrack != lDefaultAudioTrack)
            {
                String lDefaultAudioTrackName = lDefaultAudioTrack.mName;
                String lAudioTrackName = pSelectedChunksAC3AudioTrack.mName;

                // Segment URIs embed "<fileName>-<defaultTrackName>". With file "movie", default
                // track "eng" and selected track "fra", the part "movie-eng" becomes "movie-fra".
                String lURIPref = pMP4Manifest.getFileName() + "-" + lDefaultAudioTrackName;
                String lURIPrefSub = pMP4Manifest.getFileName() + "-" + lAudioTrackName;

                lURI = pURI.replace(lURIPref, lURIPrefSub);
            }

            prepareHttpRequest(pMP4Manifest);

            int lNativeError;

            try
            {
                // Delegate information retrieval to native side.

                lNativeError = nativeRetrieveTSSegment(pMP4Manifest.getMP4SplitContextPtr(),
                                                       pHeaderData.toArray(new DRMHeaderInfo[pHeaderData.size()]),
                                                       lURI,
                                                       pUseHTTPCaching,
                                                       pUseInMemoryHTTPCaching,
                                                       pMP4Manifest.isPIFF(),
                                                       lTSSegmentInfo);
            }
            finally
            {
                finishHttpRequest(pMP4Manifest);
            }

            // Map natives error codes to DRMErrors.

            DRMError e = NativeErrorCode.toDrmError(lNativeError);

            // The native result is an error code rather than an exception. Four known errors keep
            // their own DRMError, and every other non-success code is reported as
            // UNEXPECTED_CONTENT_ERROR.
            switch (e)
            {
            case IO_HTTP_ERROR:
                throw new DRMAgentException("HTTP error",
                                            e);

            case POLICY_CHECK_FAILURE:
                throw new DRMAgentException("Policy check failed",
                                            e);

            case IO_NETWORK_ERROR:
                throw new DRMAgentException("Network error",
                                            e);

            case NO_RIGHTS:
                throw new DRMAgentException("No rights",
                                            e);

            // The TSSegmentInfo has been filled in by the native call and is returned only on
            // success.
            case SUCCESS:
                break;

            default:
                DRMUtilities.logError(logTag,
                                      "Error while retrieving media segment: " + lNativeError + " drmError: " + e);
                throw new DRMAgentException("Error while retrieving media segment: " + lNativeError + " drmError: " + e,
                                            DRMError.UNEXPECTED_CONTENT_ERROR);
            }

            return lTSSegmentInfo;
        }
        finally
        {
            unreserveContext(pMP4Manifest);
        }
    }

    private static native int nativeRetrieveTSSegment(long pCtxPtr,
                                                      DRMHeaderInfo[] pHeaderInfo,
                                                      String pURI,
                                                      boolean pUseCache,
                                                      boolean pUseInMemoryCacheOnly,
                                                      boolean pIsPIFF,
                                                      TSSegmentInfo pTSSegmentInfo);

    /**
     * Retrieves track info for the available DefaultKeyIDs in the file and the corresponding track IDs.
     */
    public static synchronized List<MP4TrackInfo> retrieveTrackInfos(MP4Manifest pMP4Manifest)
    {
        List<MP4TrackInfo> lTrackInfos = nativeRetrieveAvailableKeyIdentifiers(pMP4Manifest.getMP4SplitContextPtr());

        return lTrackInfos;
    }

    /**
     * Retrieves the available KeyIDs in the file and the corresponding track IDs.
     */
    private static native List<MP4TrackInfo> nativeRetrieveAvailableKeyIdentifiers(long pContextPtr);

    /**
     * Retrieves the URL for license acquisition for currently active media.
     *
     * @return Server location, or null if base location or APID is not available
     * @throws DRMAgentException
     */
    public static synchronized URL retrieveLicenseUrl(MP4Manifest pMP4Manifest)
    {
        // The native pointer is read twice below, so the reservation keeps it valid for both
        // reads.
        reserveContext(pMP4Manifest);
        
        try
        {
            URL url;
            
            String lBaseLocation = nativeRetrieveBaseLocation(pMP4Manifest.getMP4SplitContextPtr());
            String lAPID = nativeRetrieveAPID(pMP4Manifest.getMP4SplitContextPtr());

            if (lAPID != null && lBaseLocation != null)
            {
                url = new URL(String.format("http://playready-license.%s/%s", lBaseLocation, lAPID));
            }
            else
            {
                url = null;
            }
            
            return url;
        }
        catch (Exception e)
        {
            // This catch also covers a MalformedURLException from the format above. Non-CFF
            // content fails, while CFF content falls back to a fixed URL without base location or
            // APID.
            if (!pMP4Manifest.isCFF())
            {
                throw new DRMAgentException("Error while retrieving license acquisition location URL", DRMError.UNEXPECTED_CONTENT_ERROR);
            }
            else
            {
                try
                {
                    return new URL(String.format("http://playready-license/"));
                }
                catch (Exception e1)
                {
                    throw new DRMAgentException("Error while retrieving license acquisition location URL", DRMError.UNEXPECTED_CONTENT_ERROR);
                }
            }
        }
        finally
        {
            unreserveContext(pMP4Manifest);
        }
    }
    
    private static native String nativeRetrieveBaseLocation(long pMP4SplitContexPtr);
    
    private static native String nativeRetrieveAPID(long pMP4SplitContexPtr);

    public static void retrieveSubtitles(MP4Manifest pMp4Manifest, DRMContentImpl pDrmContent, DRMContent.SubtitleTrack pSubtitleTrack, int pChunkIndex)
    {
        SmoothStreamingManifest2 lManifest = pMp4Manifest.getClientManifest();
        SmoothStreamingManifest2.Chunk2 lReferenceVideoChunk = lManifest.getFirstVideoStream().getChunks().get(pChunkIndex);

        SmoothStreamingManifest2.StreamIndex lSubtitleStream = lManifest.findVideoStream(pSubtitleTrack.mName);
        SmoothStreamingManifest2.Chunk2 lSubtitleChunk = SmoothStreamingHelper.findChunkAt(lSubtitleStream.getChunks(), lReferenceVideoChunk.getStartTime());
        SubtitleManager lSubtitleController = pDrmContent.getSubtitleController();
        // A chunk is fetched only once per stream name and start time. The first video stream's
        // chunk at pChunkIndex decides which subtitle chunk is aligned to it.
        if (!lSubtitleController.isLoaded(lSubtitleStream.getName(), lSubtitleChunk.getStartTime()))
        {
            final int lQualityLevelIndex = 0;
            // The first quality level of the subtitle stream is always used.
            String lUrl = SmoothStreamingHelper.expandUrlTemplate(lSubtitleStream.getUrl(), lSubtitleStream.getQualityLevels().get(lQualityLevelIndex), lSubtitleChunk.getStartTime(), lSubtitleChunk.getIndex());

            Pair<ByteBuffer, Integer> lSubtitleData = null;
            reserveContext(pMp4Manifest);
            prepareHttpRequest(pMp4Manifest);
            boolean lCached = true;
            try
            {
                lSubtitleData = nativeRetrieveFragment(pMp4Manifest.getMP4SplitContextPtr(), lUrl, lCached);
            }
            finally
            {
                finishHttpRequest(pMp4Manifest);
                unreserveContext(pMp4Manifest);
            }

            // The array is sized by the consumed byte count returned with the buffer, not by the
            // buffer's capacity.
            byte[] lSubtitleBytes = new byte[lSubtitleData.second];
            try
            {
                // Reset the position in the buffer and copy the subtitle data to the byte array.
                ((Buffer) lSubtitleData.first).rewind();
                lSubtitleData.first.get(lSubtitleBytes);
            }
            finally
            {
                // The buffer goes back to the pool even if the copy fails, so it must not be
                // touched after this point.
                ObjectPool.getByteBufferPool().release(lSubtitleData.first);
            }

            // Parse the fragment data into a list of subtitle cues.
            List<SubtitleParser2.SubtitleCue> lCues = SubtitleParser2.parse(lSubtitleBytes);

            // Convert / map the subtitle cues into the publicly visible Subtitle representation.
            List<Subtitle> lSubtitles = SubtitleFactory.createSubtitles(pSubtitleTrack.mName, lCues, (lSubtitleChunk.getStartTime() / 10000L), true);

            // The chunk is marked loaded before its subtitles are added. A failure in parsing
            // above leaves it unmarked, so the chunk can be requested again.
            lSubtitleController.markLoaded(lSubtitleStream.getName(), lSubtitleChunk.getStartTime());
            pDrmContent.getSubtitleController().addSubtitles(pSubtitleTrack, lSubtitles, false);
        }
    }

    private static native byte[] nativeRetrieveClientManifest(long pMp4SplitContextPtr);

    /**
     * Key ID, track ID and IV size of a track.
     */
    public static class MP4TrackInfo
    {
        public String keyID;
        public int trackID;
        public int ivSize;

        public MP4TrackInfo(String pDefaultKeyID,
                                   int pTrackID,
                                   int pIVSize)
        {
            keyID = pDefaultKeyID;
            trackID = pTrackID;
            ivSize = pIVSize;
        }

        @Override
        public String toString()
        {
            // super.toString() appends the default class-name and hash form after the fields.
            return "MP4TrackInfo{" +
                           "ivSize=" + ivSize +
                           ", trackID=" + trackID +
                           ", keyID='" + keyID + '\'' +
                           "} " + super.toString();
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o)
            {
                return true;
            }
            if (!(o instanceof MP4TrackInfo))
            {
                return false;
            }

            MP4TrackInfo that = (MP4TrackInfo) o;

            if (ivSize != that.ivSize)
            {
                return false;
            }
            if (trackID != that.trackID)
            {
                return false;
            }
            // The key IDs are compared with null treated as equal to null. Together with the IV
            // size and track ID, these are the same fields that hashCode combines.
            return !(keyID != null ? !keyID.equals(that.keyID) : that.keyID != null);

        }

        @Override
        public int hashCode()
        {
            // The hash is built from the same three fields as equals, so equal objects always
            // share a hash. A null keyID contributes 0.
            int result = ivSize;
            result = 31 * result + trackID;
            result = 31 * result + (keyID != null ? keyID.hashCode() : 0);
            return result;
        }
    }
}
