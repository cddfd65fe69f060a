/*
 * Wraps an MP4 file that uses the CFF or PIFF DRM format. The constructor may resolve HTTP
 * redirects, and it derives a base file name from the URL path. Metadata calls go to a
 * SmoothStreamingManifest2 built by parse, so parse must run before any of them. Key identifiers
 * and the license URL come from MP4NativeBridge using the native split context pointer set on this
 * object. Headerless content gets a DRM header built per key ID from a template. Atomic counters
 * let threads reserve the native context and mark it unusable before shutdown.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer.mp4;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMContentFormat;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMHeaderInfo;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.cache.CacheManager2;
import com.obmelia.drmagent.v2.internal.download.CacheLookup;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever;
import com.obmelia.drmagent.v2.internal.nativeplayer.mp4.MP4NativeBridge.MP4TrackInfo;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.SmoothStreamingManifest2;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This class encapsulates access to MP4 content and provides access to metadata related to the
 * content such as available quality levels, audio tracks and subtitles.
 */
public class MP4Manifest
{
    private static final String TAG = "MP4Manifest";

    /**
     * The first %s takes the key identifier and the second the license acquisition base URL,
     * filled in that order by getProtectionHeaderForKeyIdentifier.
     */
    public static final String FAKE_HEADER_TEMPLATE = "<WRMHEADER xmlns=\"http://schemas.microsoft.com/DRM/2007/03/PlayReadyHeader\" " +
        "version=\"4.0.0.0\">" +
        "<DATA><PROTECTINFO><KEYLEN>16</KEYLEN><ALGID>AESCTR</ALGID>" +
        "</PROTECTINFO><KID>%s</KID>" +
        "<LA_URL>%s</LA_URL>" +
        "</DATA></WRMHEADER>";

    /*
     * Pointer to the native MP4 split context.
     */
    private long _mp4SplitContextPtr;

    /*
     * Delegate which contains and encapsulates the non MP4 specific implementation parts.
     */
    private SmoothStreamingManifest2 _clientManifest;

    /**
     * Checked by isCFF and isPIFF, so a null format fails with a NullPointerException in the
     * constructor's check.
     */
    private DRMContentFormat _drmContentFormat;
    private URI _uri;
    /**
     * Stays null until setRedirectedTo is called, and _uri is then still the resolved constructor
     * URI.
     */
    private URI _redirectedTo;
    private String _uriStr;
    /**
     * Lazily filled cache of the actual URL string, overwritten by setRedirectedTo.
     */
    String _actualURLStr;
    private URL _licenseAcquisitionBaseURL;
    private String _fileName;

    private final boolean _useInMemoryCacheOnly;

    /**
     * Number of current reservations of the native split context, changed only through
     * reserveContext and unreserveContext.
     */
    private AtomicInteger _reservationCounter = new AtomicInteger();
    private AtomicBoolean _mp4SplitContextStillUsable = new AtomicBoolean(true);

    /**
     * Constructs a new MP4 Manifest.
     *
     * @param uri The location on disk or HTTP URI from where the manifest can be read and downloaded.
     * @param format DRM format of the content.
     */
    public MP4Manifest(URI uri, DRMContentFormat format, boolean useInMemoryCache)
    {
        // Resolution runs before the format check, so an HTTP failure during the HEAD request is
        // reported before an invalid format is.
        _uri = resolveURI(uri);
        _drmContentFormat = format;
        _useInMemoryCacheOnly = useInMemoryCache;

        if (!isCFF() && !isPIFF())
        {
            throw new DRMAgentException("Invalid DRM content format: " + format, DRMError.INVALID_PARAMETER);
        }

        try
        {
            URL url = _uri.toURL();

            Object[] tokens = {url.getPath()};

            String temp = tokens[0].toString();

            // Keeps only the last path segment, so "/videos/movie.ismv" becomes "movie.ismv".
            int actualIndex = temp.lastIndexOf('/');
            if (actualIndex >= 0)
            {
                temp = temp.substring(actualIndex + 1);
            }

            // Strips from the last dot on, so "movie.ismv" gives "movie" and "a.b.mp4" gives
            // "a.b"; a name with no dot makes substring get -1 and throw, which the catch turns
            // into a DRMAgentException.
            _fileName = temp.substring(0, temp.lastIndexOf('.'));

            tokens = new Object[] {_fileName};
        }
        catch (Exception e)
        {
            DRMUtilities.logError(TAG, "Unable to extract filename: " + e.getMessage(), e);
            throw new DRMAgentException("Unable to extract filename from URI: " + e.getMessage(), DRMError
                    .UNEXPECTED_CONTENT_ERROR, e);
        }
    }

    public URI getActualURL()
    {
        return _redirectedTo != null ?
            _redirectedTo :
            _uri;
    }

    public String getActualURLStr()
    {
        if (_actualURLStr == null)
        {
            // Falls back to the original URI string when no redirect has been recorded.
            _actualURLStr = _redirectedTo == null ?
                getURIString() :
                _redirectedTo.toString();
        }

        return _actualURLStr;
    }

    public void setRedirectedTo(URI uri)
    {
        this._redirectedTo = uri;
        // Updates the cached string at once so getActualURLStr doesn't return the string of the
        // earlier URL; a null uri throws here.
        this._actualURLStr = uri.toString();
    }

    private URI resolveURI(URI uri)
    {
        // Only HTTP URIs are resolved, and only while the in-memory cache is enabled; others are
        // returned unchanged.
        if (MP4NativeBridge.inMemoryCacheEnabled && DRMUtilities.isHttpUri(uri))
        {
            try
            {
                HttpDataRetriever.DataRequest dataRequest = new HttpDataRetriever.DataRequest(HttpDataRetriever.HttpMethod.HEAD, uri.toURL(), 0);

                HttpDataRetriever.DataResult dataResult = new HttpDataRetriever.DataResult();

                HttpDataRetriever.downloadInto(dataRequest, dataResult);

                if (!dataResult.redirectUrls.isEmpty())
                {
                    // The last entry of redirectUrls is taken as the final location after a chain
                    // of redirects.
                    uri = dataResult.redirectUrls.get(dataResult.redirectUrls.size() - 1).toURI();
                }
            }
            catch (DRMAgentException e)
            {
                // Rethrown as is so its error code is kept rather than being wrapped as
                // IO_HTTP_ERROR.
                throw e;
            }
            catch (Exception e)
            {
                DRMUtilities.logError(TAG, "Error while resolving URI: " + e.getMessage(), e);
                throw new DRMAgentException("Error while resolving URI: " + e.getMessage(), DRMError.IO_HTTP_ERROR, e);
            }
        }

        return uri;
    }

    public boolean useInMemoryCacheOnly()
    {
        return _useInMemoryCacheOnly;
    }

    public String getFileName()
    {
        return _fileName;
    }

    /*
     * Indicates whether this manifest represents CFF content.
     */
    public boolean isCFF()
    {
        return _drmContentFormat.equals(DRMContentFormat.CFF);
    }

    /*
     * Indicates whether this manifest represents PIFF content.
     */
    public boolean isPIFF()
    {
        return _drmContentFormat.equals(DRMContentFormat.PIFF);
    }

    public long getMP4SplitContextPtr()
    {
        return _mp4SplitContextPtr;
    }

    public void setMP4SplitContextPtr(long ptr)
    {
        this._mp4SplitContextPtr = ptr;
    }

    public void parse(byte[] data) throws Exception
    {
        // Parses against the resolved _uri, not _redirectedTo; until this runs _clientManifest is
        // null and the metadata getters below throw.
        _clientManifest = SmoothStreamingManifest2.parse(_uri.toURL(), data);
    }

    /*
     * Retrieves video quality levels.
     */
    public List<SmoothStreamingManifest2.QualityLevel> getVideoQualityLevels()
    {
        return _clientManifest.getVideoQualityLevels();
    }

    /*
     * Returns a list of alternate audio tracks.
     */
    public List<DRMContent.AudioTrack> getAudioTracks()
    {
        return _clientManifest.getAudioTracks();
    }

    /*
     * Returns a list of subtitles.
     */
    public List<DRMContent.SubtitleTrack> getSubtitles()
    {
        return _clientManifest.getSubtitleTracks();
    }

    /*
     * Indicates whether content is protected.
     */
    public boolean isProtected()
    {
        return _clientManifest.hasProtection() || isHeaderless();
    }

    /*
     * Indicates whether content is headerless, meaning it has the necessary key
     * IDs embedded, but not PlayReady headers.
     */
    public boolean isHeaderless()
    {
        // Content counts as headerless only when the parsed manifest has no protection data but
        // the native bridge finds a license URL.
        return !_clientManifest.hasProtection() && hasKeyIdentifiers();
    }

    private boolean hasKeyIdentifiers()
    {
        return getLicenseAcquisitionLocationBaseURL() != null;
    }

    public List<MP4TrackInfo> getKeyIdentifiers()
    {
        DRMUtilities.logDebug(TAG, "Retrieving list of available key identifiers");

        // Needs the native split context pointer to have been set on this manifest.
        List<MP4TrackInfo> keyIdentifiers = MP4NativeBridge.retrieveTrackInfos(this);

        DRMUtilities.logDebug(TAG, "List of available key identifiers retrieved: %s", keyIdentifiers);

        return keyIdentifiers;
    }

    public URL getLicenseAcquisitionLocationBaseURL()
    {
        if (_licenseAcquisitionBaseURL == null)
        {
            // Only a non-null result is kept, so content without a license URL queries the native
            // bridge again on each call.
            _licenseAcquisitionBaseURL = MP4NativeBridge.retrieveLicenseUrl(this);
        }

        return _licenseAcquisitionBaseURL;
    }

    public byte[] getProtectionHeaderForKeyIdentifier(String keyIdentifier)
    {
        try
        {
            URL base = getLicenseAcquisitionLocationBaseURL();
            if (base == null)
            {
                DRMUtilities.logError(TAG, "No license acquisition URL found");
                // Thrown inside the try, so the catch below passes it through with its error code
                // instead of wrapping it.
                throw new DRMAgentException("No license acquisition URL found: ", DRMError.UNEXPECTED_CONTENT_ERROR);
            }

            // The header is encoded as UTF-16LE; getBytes with a charset name declares a checked
            // exception, handled by the generic catch.
            byte[] fakeHeader = String.format(FAKE_HEADER_TEMPLATE, keyIdentifier, base.toString()).getBytes("UTF-16LE");

            return fakeHeader;
        }
        catch (DRMAgentException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            DRMUtilities.logError(TAG, "Error while fabricating header: " + e.getMessage(), e);
            throw new DRMAgentException("Error while fabricating header: " + e.getMessage(), DRMError
                    .UNEXPECTED_CONTENT_ERROR);
        }
    }

    public List<DRMHeaderInfo> getDRMHeaderInfos()
    {
        List<DRMHeaderInfo> headerInfos = new ArrayList<DRMHeaderInfo>();

        // Track info is read before the headered check, so both branches produce one DRMHeaderInfo
        // per track in native order.
        List<MP4TrackInfo> trackInfos = getKeyIdentifiers();

        if (!isHeaderless())
        {
            // Headered content: every track is associated with the protection data of the manifest.
            DRMUtilities.logDebug(TAG, "Initializing headered content");
            for(MP4TrackInfo trackInfo: trackInfos)
            {
                // All tracks share the same protection data from the manifest.
                setupDRMHeaderInfo(headerInfos, trackInfo, _clientManifest.getProtectionData());
            }
        }
        else
        {
            // We are dealing with content, which has no DRM headers, but still has encrypted AES
            // content in it. We simply fabricate a PlayReady header around the key identifier
            // present in the content.
            DRMUtilities.logDebug(TAG, "Initializing headerless content - number of key identifies: %d", trackInfos.size());

            for(MP4TrackInfo trackInfo: trackInfos)
            {
                // Each track gets its own header built from its key ID, and this throws if no
                // license URL can be found.
                byte[] fabricatedDrmHeader = getProtectionHeaderForKeyIdentifier(trackInfo.keyID);
                setupDRMHeaderInfo(headerInfos, trackInfo, fabricatedDrmHeader);
            }
        }

        return headerInfos;
    }

    private void setupDRMHeaderInfo(List<DRMHeaderInfo> headerInfos, MP4TrackInfo trackInfo, byte[] header)
    {
        if (DRMUtilities.isDetailEnabled())
        {
            Object[] tokens = { trackInfo.keyID,
                                trackInfo.trackID,
                                DRMUtilities.toHex(header) };
        }

        // The IV size is carried over from the native track info unchanged.
        headerInfos.add(new DRMHeaderInfo(trackInfo.keyID, trackInfo.trackID, trackInfo.ivSize, header));
    }

    public SmoothStreamingManifest2 getClientManifest()
    {
        return _clientManifest;
    }

    public URI getURI()
    {
        return _uri;
    }

    public String getURIString()
    {
        if (_uriStr == null)
        {
            _uriStr = _uri.toString();
        }

        return _uriStr;
    }

    public void clearCachedData()
    {
        if (DRMUtilities.isHttpUri(_uri))
        {
            try
            {
                // Only HTTP content has a cache entry to delete; the key is built the same way
                // with a null second argument.
                CacheManager2.deleteItem(CacheLookup.cacheKeyFor(_uri.toURL(), null));
            }
            catch (MalformedURLException e)
            {
                // ignore
            }
        }
    }

    public boolean contextStillUsable()
    {
        return _mp4SplitContextStillUsable.get();
    }

    public void prepareContextShutdown()
    {
        // Nothing in this class sets the flag back to true, so shutdown preparation is one-way for
        // this instance.
        _mp4SplitContextStillUsable.set(false);
    }

    public int reserveContext()
    {
        // Returns the count after the increment, e.g. 1 for the first reservation.
        return _reservationCounter.incrementAndGet();
    }

    public int unreserveContext()
    {
        // Returns the count after the decrement, so 0 means no reservation is left.
        return _reservationCounter.decrementAndGet();
    }

    public int getContextReservations()
    {
        return _reservationCounter.get();
    }
}
