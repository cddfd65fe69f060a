/*
 * Serves HLS content to a native player through a local proxy, using a parsed HlsPlaylist2 as the
 * source of audio, subtitle, quality-level and liveness information. Before the proxy starts,
 * onBeforeProxyStart creates or resets the playlist and hands it to prepareRootPlaylist;
 * mapPlaylist parses each variant playlist that the proxy maps. Media segment requests go to the
 * inner HLSProxyRequestHandler. In live mode it locks each segment's cache key through
 * CacheManager2 and serves the cached copy, or downloads the segment; otherwise it downloads
 * directly. prepareStream then inspects the segment bytes to set the encryption fields and wraps
 * the stream handed back in the response.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer.hls;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMAgentNativeBridge;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMHeaderInfo;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.cache.CacheEntry;
import com.obmelia.drmagent.v2.internal.cache.CacheManager2;
import com.obmelia.drmagent.v2.internal.download.CacheLookup;
import com.obmelia.drmagent.v2.internal.hls.playlist.HlsPlaylist2;
import com.obmelia.drmagent.v2.internal.hls.playlist.PlaylistFilter;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever;
import com.obmelia.drmagent.v2.internal.keyextensions.EnvelopeFileHeaderBuilder;
import com.obmelia.drmagent.v2.internal.keyextensions.KeyExtensionManager;
import com.obmelia.drmagent.v2.internal.nativeplayer.AbstractNativePlayer;
import com.obmelia.drmagent.v2.internal.nativeplayer.UrlMapper;
import com.obmelia.drmagent.v2.internal.nativeplayer.proxy.AbstractRequestHandler;
import com.obmelia.drmagent.v2.internal.nativeplayer.proxy.ContentResponseSource;
import com.obmelia.drmagent.v2.internal.nativeplayer.proxy.ProxyClass;
import com.obmelia.drmagent.v2.internal.nativeplayer.proxy.QosTrackingInputStream;
import com.obmelia.drmagent.v2.qos.QOSInfo;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Native player helper for HLS content.
 */
public final class HLSNativePlayerHelper extends AbstractNativePlayer
{
	/**
	 * Log tag of the outer class; the inner handler declares its own field with the same name,
	 * which shadows this one inside it.
	 */
	public static String				tag = "HLSNativePlayerHelper";

	/** The playlist instance. */
	private HlsPlaylist2				playlist;

	// Private
	
	private HLSNativePlayerHelper(final URL				url,
								 final List<DRMHeaderInfo> headerInfos,
								 final UUID				uuid,
								 final ProxyClass		proxy,
								 final boolean			localPlayback,
								 final HlsPlaylist2		playlist) throws Exception
	{
		super(url, headerInfos, uuid, proxy, localPlayback);

		// Stored as given and may be null; when the proxy is enabled, onBeforeProxyStart builds
		// one from url in that case.
		this.playlist = playlist;
	}

	// AbstractNativePlayer
	
	@Override
	protected final void onInitialize() throws Exception
	{
		DRMUtilities.logDebug(tag, "Initializing with remote URL: " + url);
		DRMUtilities.logDebug(tag, "UUID: " + uuid);								
	}

	@Override
	protected final List<DRMContent.AudioTrack> loadAudioTracks() throws Exception
	{
		// An empty track list is replaced by a one-element list holding SINGLE_AUDIO_TRACK, so
		// callers get at least one audio track; getAudioTracks is called twice and must return the
		// same list both times.
		return playlist.getAudioTracks().isEmpty() ? Arrays.asList(DRMContent.SINGLE_AUDIO_TRACK) : playlist.getAudioTracks();
	}

	@Override
	protected final List<DRMContent.SubtitleTrack> loadSubtitleTracks() throws Exception
	{
		// Passed through unchanged, so an empty list means no subtitles rather than a placeholder
		// track.
		return playlist.getSubtitleTracks();
	}

	@Override
	protected final List<DRMContent.VideoQualityLevel> loadVideoQualityLevels() throws Exception
	{
		final List<DRMContent.VideoQualityLevel> qualityLevels;
		
		// A null playlist yields an empty list with a warning instead of an exception.
		if (playlist != null)
		{
			// A variant playlist has no sub-variants to enumerate, so one constant level stands
			// for the whole stream.
			if (playlist.variant)
			{
				DRMUtilities.logWarning(tag, "Root playlist is a variant, not expected, will return a single video quality level constant");
				
				qualityLevels = Arrays.asList(DRMContent.SINGLE_VIDEO_QUALITY_LEVEL); 
			}
			else
			{
				// One level per entry of getVariants, in that order; each starts with UNKNOWN
				// profile and level and the variant's bandwidth, then the variant's
				// fillQualityLevel is applied to it before it is added.
				qualityLevels = new ArrayList<DRMContent.VideoQualityLevel>();
				
				for (final HlsPlaylist2 variantPlaylist : playlist.getVariants())
				{
					DRMUtilities.logDebug(tag, "Adding video quality level for bitrate: " + variantPlaylist.getBandwidth());
					
					final DRMContent.VideoQualityLevel qualityLevel	= new DRMContent.VideoQualityLevel(DRMContent.VideoProfile.UNKNOWN,
																									  DRMContent.VideoProfileLevel.UNKNOWN,
																									  variantPlaylist.getBandwidth(),
																									  0, 0,
																									  variantPlaylist.getVariantAttributes());
					variantPlaylist.fillQualityLevel(qualityLevel);
					
					qualityLevels.add(qualityLevel);
				}
				
				// The list's string form is only built when detail logging is on.
				if (DRMUtilities.isDetailLogging())
				{
					DRMUtilities.logDebug(tag, "Found %d video quality levels: %s", qualityLevels.size(), qualityLevels);
				}
			}
		}
		else
		{
			DRMUtilities.logWarning(tag, "No playlist available, not expected");
			
			qualityLevels = Collections.emptyList();
		}

		return qualityLevels ;
	}	

	@Override
	public final boolean isLiveContent()
	{
		try
		{
			// A variant root answers directly; otherwise the first variant is parsed.
			// isLiveContent declares no checked exceptions, so DRMAgentException is unchecked, and
			// parse failures surface to callers as MEDIA_DESCRIPTOR_PARSE_ERROR.
			return playlist.variant ? playlist.isLive() : checkIfLiveOnVariant();
		}
		catch (final Exception e)
		{
			DRMUtilities.logError(tag, "Error occurred while parsing variant to verify live'ness: " + e.getMessage(), e);
			
			throw new DRMAgentException("Error occurred while parsing variant to verify live'ness: " + e.getMessage(), DRMError.MEDIA_DESCRIPTOR_PARSE_ERROR, e);
		}
	}

	/**
	 * Helper method which verifies if the first variant is live or not.
	 * 
	 * @return <tt>true</tt> if first variant is live, <tt>false</tt> otherwise.
	 * @throws Exception Error occurred while parsing variant playlist to verify live'ness.
	 */
	private boolean checkIfLiveOnVariant() throws Exception
	{
		boolean isLive = false;
		
		// Only the first variant is examined and it stands for all of them; it is parsed again on
		// every call, and an empty variant list gives false.
		final List<HlsPlaylist2> variants = playlist.getVariants();

		if (!variants.isEmpty())
		{
			DRMUtilities.logDebug(tag, "Found variant playlist, evaluating whether live or not");

			final HlsPlaylist2 firstVariantPlaylist = variants.get(0);

			firstVariantPlaylist.parseNoListener();

			isLive = firstVariantPlaylist.isLive();

			DRMUtilities.logDebug(tag, "Variant playlist is %s", isLive ? "live" : "not live");
		}
		else
		{
			DRMUtilities.logWarning(tag, "No variants found in playlist, will default to false (not live)");
		}
		
		return isLive;
	}

	/**
	 * Method that will get called just before the proxy server is started
	 * 
	 * @throws Exception Playlist error.
	 */
	@Override
	protected final void onBeforeProxyStart() throws Exception
	{
		// Handle mediaPlaylist

		if (proxyEnabled && proxy != null)
		{
			// With no playlist yet, one is built from the content url; an existing one is reset
			// with fullReset before prepareRootPlaylist runs on it.
			if (playlist == null)
			{
				playlist = new HlsPlaylist2(url, true);
			}
			else
			{
				playlist.fullReset();
			}

			prepareRootPlaylist(playlist);
		}
	}

	/**
	 * No-op, hence the null return.
	 * 
	 * @return <tt>null</tt>.
	 */
	@Override
	protected final PlaylistFilter createKeyInfo()
	{
		return null;
	}
	
	/**
	 * Creates, initializes and returns a new <tt>HLSNativePlayerHelper</tt> instance.
	 * 
	 * @param content				The content instance to use.
	 * @param headerInfos			The DRM header infos.
	 * @param url					The content URL.
	 * @param uuid					The UUID.
	 * @param downloadPort			The port to use.
	 * @param initialBufferSize		The initial buffer size.
	 * @param localPlayback			Whether playback is local.
	 * @param playlist				The HLS playlist.
	 * @param proxyEnabled			Is proxy server enabled.
	 * @return						A new <tt>HLSNativePlayerHelper</tt> instance.
	 * @throws Exception			Error occurred while creating a helper instance.
	 */
	public static HLSNativePlayerHelper create(final DRMContentImpl 	        content,
								  		final List<DRMHeaderInfo>		headerInfos,
								  		final URL						url,
								  		final UUID						uuid,
								  		final int						downloadPort,
								  		final int						initialBufferSize,
								  		final boolean					localPlayback,
								  		final HlsPlaylist2				playlist,
								  		final boolean					proxyEnabled) throws Exception
	{
		// Setup the ProxyClass

		final ProxyClass proxy = proxyEnabled ? new ProxyClass(content.getAgent(),
															   url,
															   uuid,
															   downloadPort,
															   initialBufferSize,
															   content.isDownloadAndPlay())
											  : null;
		DRMUtilities.agentConfiguration.getDeviceProperties();

		final HLSNativePlayerHelper helper = new HLSNativePlayerHelper(url,
																	   headerInfos,
																	   uuid, proxy,
																	   localPlayback,
																	   playlist
																	   );
		// content is assigned before initialize, so it is already set while initialization runs.
		helper.content = content;
		
		helper.initialize();
		
		return helper;
	}

	/**
	 * @see com.obmelia.drmagent.v2.internal.nativeplayer.AbstractNativePlayer#mapPlaylist(com.obmelia.drmagent.v2.internal.nativeplayer.UrlMapper.MappedEntry, com.obmelia.drmagent.v2.internal.hls.playlist.PlaylistFilter)
	 */
	@Override
	public final String mapPlaylist(final UrlMapper.MappedEntry entry, final PlaylistFilter filter) throws Exception
	{
		// The variant gets a parent built from the root url, and the inverse of entry.cacheable as
		// its second constructor argument; bandwidth is the declared value and bitrate the
		// measured one.
		final HlsPlaylist2 variantPlaylist;
		
		// Parse playlist

		(variantPlaylist = new HlsPlaylist2(new URL(entry.url), !entry.cacheable))
			.setParent(new HlsPlaylist2(url, ""));

		variantPlaylist.setBandwidth(entry.bandwidth);
		variantPlaylist.setBitrate(entry.actualBandwidth);

		variantPlaylist.variant		= true;

		variantPlaylist.parse(filter);
		
		// On a redirect the mapped entry is rewritten to the final URL, so later requests for this
		// entry go straight to it.
		if (variantPlaylist.getRedirectedUrl() != null)
		{
			final String redirectedUrl = variantPlaylist.getRedirectedUrl().toString();
			
			DRMUtilities.logDebug(tag, "Playlist was redirected, will update the mapped entry to: "+ redirectedUrl);
	
			entry.url = redirectedUrl;
		}

		// The result is always null; the effect of the call is the parse and the possible update
		// of entry.url.
		return null;
	}

	/**
	 * Checks if the content is encrypted.
	 * 
	 * @return Always <tt>true</tt>.
	 */
	@Override
	public final boolean isKeyRequired() 
	{
		return true;
	}

	/**
	 * Returns a description of this instance.
	 * 
	 * @return A description of this instance.
	 */
	@Override
	public final String toString()
	{
		return "HLSNativePlayerHelper{} " + super.toString();
	}
	
	/**
	 * Installs the HLS request handler on the proxy.
	 */
	@Override
	protected final void initializeProxy() 
	{
		// Each call installs a new handler bound to this helper, replacing whatever content
		// handler the proxy held.
		final HLSProxyRequestHandler handler = new HLSProxyRequestHandler(this);

		proxy.setContentHandler(handler);
	}

	/**
	 * Answers the proxy's media segment requests by filling a ContentResponse with lengths,
	 * encryption fields and the stream to serve.
	 */
	final class HLSProxyRequestHandler extends AbstractRequestHandler
	{
		private String tag = "HLSProxyRequestHandler";

		public HLSProxyRequestHandler(final AbstractNativePlayer nativePlayer)
		{
			super(nativePlayer);
		}

		@Override
		protected final void handleMediaSegment(final UrlMapper.MappedEntry entry, final ContentResponseSource.ContentResponse response)
		{
			if (HLSNativePlayerHelper.this.isLiveMode())
			{
				try
				{					
					String url              = entry.url;
					// Byte-range entries add the range start, so two ranges of one URL get
					// distinct keys: url "seg.ts" with byteRangeStart 1024 gives "seg.ts@1024".
					String runtimeCacheKey  = entry.hasByteRange() ? (entry.url + "@" + entry.byteRangeStart) : url;

					// Generate cache key

					final String key = CacheLookup.cacheKeyFor(HLSNativePlayerHelper.this.url, runtimeCacheKey);
		
					// Polls every 100 ms with no time limit until this thread holds the download
					// mark for the key; an interrupt aborts with CACHE_CONTENT_RETRIEVAL_ERROR.
					while (!CacheManager2.markDownloading(key))
					{
						try
						{
							//  Can't acquire lock, sleep a while and then try again

							Thread.sleep(100);
						}
						catch (final InterruptedException e)
						{
							throw new DRMAgentException("Interrupted while waiting", DRMError.CACHE_CONTENT_RETRIEVAL_ERROR);
						}
					}
		
					try
					{					
						// The cache is checked only after the mark is held, so a download another
						// thread finished while this one waited is found here.
						if (CacheManager2.isCached(key))
						{
							DRMUtilities.logDebug(tag,"Content is cached, will return cached response");

							final CacheEntry cacheEntry = CacheManager2.loadMediaContent(key);
							
							// A cached segment reports the cache entry's length as both lengths
							// and is flagged cached and not remote.
							response.originalContentLength          = cacheEntry.getContentLength();
							response.cached      = true;
							response.remote = false;
							response.contentLength      	= cacheEntry.getContentLength();

							prepareStream(entry, response, cacheEntry.openStream());
						}
						else
						{									
							DRMUtilities.logDebug(tag,  "Content is not cached, will initiate download");

							downloadSegment(entry, response);
						}
					}
					finally
					{
						// Released in finally so threads waiting on the same key can proceed even
						// when loading or downloading fails.
						CacheManager2.markDownloaded(key);
					}
				}
				catch (final DRMAgentException e)
				{
					// Already-typed errors pass through unchanged; an IOException also notifies
					// the native layer with IO_HTTP_ERROR and a null URL before being wrapped.
					throw e;
				}
				catch (final IOException e)
				{
					DRMUtilities.logError(tag, "IO error while handling download and play request: " + e.getMessage(), e);

					DRMAgentNativeBridge.nativeErrorCallback(DRMError.IO_HTTP_ERROR, null);
					
					throw new DRMAgentException("IO error while handling download and play request: " + e.getMessage(), DRMError.IO_HTTP_ERROR, e);
				}
				catch (final Exception e)
				{
					DRMUtilities.logError(tag, "Error while handling download and play request: " + e.getMessage(), e);

					throw new DRMAgentException("Error while handling download and play request: " + e.getMessage(), DRMError.IO_HTTP_ERROR, e);
				}
			}
			else
			{
				// Outside live mode segments are fetched directly, with no cache lookup or key
				// locking.
				downloadSegment(entry, response);
			}
		}
		
		/**
		 * Fetches one segment as a streaming GET, honouring its byte range, and wraps the body in
		 * a QosTrackingInputStream that records the request details.
		 */
		private void downloadSegment(final UrlMapper.MappedEntry entry, final ContentResponseSource.ContentResponse response)
		{

			// Any download attempt is refused while DRMUtilities.offlineMode is true, raising the
			// offline-mode error.
			if (DRMUtilities.offlineMode)
			{
				DRMUtilities.logWarning(tag, "In offline mode, will not download required data");
				
				// Set the error as IO error

				throw new DRMAgentException("In offline mode, can not download data", DRMError.IO_HTTP_OFFLINE_MODE_ERROR);
			}

			try
			{
				// Init request info - will fill out data for this mediaSegment as it's downloaded			

				final QosTrackingInputStream.RequestInfo requestInfo = new QosTrackingInputStream.RequestInfo();
				final QOSInfo.MediaFragment mediaFragment = new QOSInfo.MediaFragment();

				// The fragment is marked as not for cache and carries the entry's measured bitrate
				// and media sequence number as its index.
				mediaFragment.mForCache = false;
				mediaFragment.mBitrate = entry.actualBandwidth;
				mediaFragment.mIndex = entry.mediaSequenceNumber;
				requestInfo.mediaFragment = mediaFragment;

				// Get media segment

				final URL url = new URL(entry.url);

				DRMUtilities.logDebug(tag, "Opening remote connection to " + url);

				final long startTime = System.currentTimeMillis();
				
				final HttpDataRetriever.DataRequest dataRequest = new HttpDataRetriever.DataRequest(HttpDataRetriever.HttpMethod.GET, url, 0);

				// The range start and length go both to the HTTP request and to the QoS record.
				if (entry.hasByteRange())
				{
					dataRequest.rangeStart = entry.byteRangeStart;
					dataRequest.byteCount = entry.byteRangeLen;

					requestInfo.rangeLength = entry.byteRangeLen;
					requestInfo.rangeIndex = entry.byteRangeStart;
				}

				dataRequest.streaming = true;

				// Failures in this block are reported through nativeErrorCallback with the segment
				// URL and then the method returns normally, without setting the response fields
				// below.
				try
				{
					final HttpDataRetriever.DataResult result = new HttpDataRetriever.DataResult();
	
					HttpDataRetriever.downloadInto(dataRequest, result);
	
					// Taken after downloadInto returns, so the gap from startTime covers the
					// request setup.
					final long ioStartTime = System.currentTimeMillis();
					final int contentLength = result.contentLength;
					final InputStream stream = result.stream;
					final String type = result.contentType;

					requestInfo.dataSize = contentLength;
					requestInfo.ioStartTime = ioStartTime;
					requestInfo.type = type;
					
					requestInfo.startTime = startTime;
					requestInfo.url = url;

		            // Wrap stream in QoS stream
		            final QosTrackingInputStream qosStream = new QosTrackingInputStream(HLSNativePlayerHelper.this.content, requestInfo);
		            
		            qosStream.setStream(stream);
		            
		            // Set the data in the response object

					response.contentLength			= contentLength;
					response.originalContentLength			= contentLength;
					response.contentType = type;

					prepareStream(entry, response, qosStream);
				}
				catch (final DRMAgentException e)
				{
					DRMAgentNativeBridge.nativeErrorCallback(e.getDRMError(), url);
				}
				catch (final IOException e)
				{
					DRMAgentNativeBridge.nativeErrorCallback(DRMError.IO_HTTP_ERROR, url);
				}
			}
			catch (final DRMAgentException e)
			{
				// Reached by the offline-mode check or by the URL constructor, whose
				// MalformedURLException is an IOException and is reported with a null URL.
				throw e;
			}
			catch (final IOException e)
			{
				DRMUtilities.logError(tag, "IO error while handling request: " + e.getMessage(), e);

				DRMAgentNativeBridge.nativeErrorCallback(DRMError.IO_HTTP_ERROR, null);
				
				throw new DRMAgentException("IO error while processing streams: " + e.getMessage(), DRMError.IO_HTTP_ERROR, e);
			}
			catch (final Exception e)
			{
				DRMUtilities.logError(tag, "Error while processing streams: " + e.getMessage(), e);

				throw new DRMAgentException("Error while processing streams: " + e.getMessage(), DRMError.IO_HTTP_ERROR, e);
			}
		}

		/**
		 * Key information is only looked up for local playback; remote content is classified by
		 * its leading bytes instead.
		 */
		private void prepareStream(final UrlMapper.MappedEntry entry, final ContentResponseSource.ContentResponse response, final InputStream inputStream) 
		throws IOException
		{
			// Skip ENV header
			
			final KeyExtensionManager.KeyInformation keyInformation;
			final InputStream wrappedStream;
			
			if (HLSNativePlayerHelper.this.content.isLocalPlayback())
			{
				keyInformation = HLSNativePlayerHelper.this.content.getKeyExtensionManager().getKeyInformation(entry.target);
			}
			else
			{
				keyInformation = null;
			}
			
			// Encrypted?
			
			if (keyInformation != null)
			{
				response.encrypted = true;

              // In this mode the stream is served unchanged and the DRM header and IV travel
              // separately in the response, with the IV length fixed at 16 bytes.
              if (keyInformation.useKrypton == true)
              {
                  // Krypton: the stream is returned as is, together with the DRM header and IV

                  response.stream      		= inputStream;

                  response.useKrypton   = keyInformation.useKrypton;
                  response.header        = keyInformation.drmHeader;
                  response.headerLength = keyInformation.drmHeader.length;
                  response.iv        = keyInformation.iv;
                  response.ivLength   = 16;

			  		return;
              }
              else
              {
                  // The DRM header is pushed back in front of the segment so readers see header
                  // then body; the pushback capacity equals the header length, just enough for
                  // that unread.
                  final PushbackInputStream pushbackInputStream = new PushbackInputStream(new BufferedInputStream(inputStream, 50 * 1024),
                                                                                          keyInformation.drmHeader.length);

                  pushbackInputStream.unread(keyInformation.drmHeader);
                  
                  // The reported original length includes the prepended header, e.g. a 1000-byte
                  // body with a 64-byte header gives 1064.
                  response.originalContentLength			= response.contentLength + keyInformation.drmHeader.length;

                  wrappedStream		= pushbackInputStream;
              }
			}
			else
			{
				// The first 30 bytes are peeked and later pushed back, so the served stream still
				// starts at byte 0.
				final PushbackInputStream pushbackInputStream = new PushbackInputStream(new BufferedInputStream(inputStream, 500 * 1024),
                    30);
				final byte [] buffer = new byte[30];
				final int bytesRead = pushbackInputStream.read(buffer, 0, 30);

				if (!EnvelopeFileHeaderBuilder.hasInvalidMagic(buffer))
				{
					// Parse ENV header
					
		            final int drmHeaderLen			= ((buffer[7] & 0xFF) << 24) + ((buffer[6] << 16) & 0xFF) + ((buffer[5] & 0xFF) << 8) + (buffer[4] & 0xFF); 
		            // The byte-range length is little-endian in bytes 8 to 11: bytes 00 04 00 00
		            // give 1024. A leading 0x47 in the other branch is the MPEG-TS sync byte.
		            final int contentByteRangeLen	= ((buffer[11] & 0xFF) << 24) + ((buffer[10] & 0xFF) << 16) + ((buffer[9] & 0xFF) << 8) + (buffer[8] & 0xFF);
		            
					// The content length shrinks by that range length, e.g. 5000 - 1024 leaves
					// 3976.
					response.contentLength -= contentByteRangeLen;
					response.encrypted = true;
				}
				else if (buffer[0] == 0x47)
				{
                    // The top two bits of the fourth TS packet byte are the transport scrambling control;
                    // 00 means the packet is not scrambled and the chunk can be used as is.

                    if ((((int) buffer[3] & 0xFF) >> 6) == 0)
                    {
                        DRMUtilities.logDebug(tag, "Fourth byte indicates raw TS stream, will go with that");

                        response.encrypted = false;
                    }
				}
                else
                {
                    // Neither an envelope nor a TS sync byte counts as unencrypted; a TS packet
                    // with nonzero scrambling bits leaves response.encrypted as it was.
                    DRMUtilities.logError(tag, "Could not detect content...");
                    response.encrypted = false;
                }
                
                // Only the bytes actually read are pushed back, so a segment shorter than 30 bytes
                // is not padded.
                pushbackInputStream.unread(buffer, 0, bytesRead);
            
				wrappedStream = pushbackInputStream;
			}

			// Set on every path except the early return above, which already set the stream.
			response.stream = wrappedStream;
			}
		}

}
