package com.obmelia.drmagent.v2.internal.nativeplayer;

import com.obmelia.drmagent.v2.internal.DRMUtilities;

/**
 * Static utility class to hold the defaults values of all properties used in the library
 * 
 */
public final class NativePlayerProperties
{

	/**
	 * A missing configuration, or a key absent from the device properties, falls back to the
	 * default. The unchecked cast is not checked until the caller uses the result, so a stored
	 * value of the wrong type fails there.
	 */
	public static  <T> T getProperty(Property<T> propertyKey)
	{
		if (DRMUtilities.agentConfiguration == null)
		{
			// The default may itself be null, as with PROXY_HOST, so callers unboxing the result
			// must allow for that.
			return (T) propertyKey.defaultValue;
		}

		T property = (T) DRMUtilities.agentConfiguration.getDeviceProperties().get(propertyKey.key);
		// A key present with a null value is treated the same as an absent key.
		if (property == null)
		{
			property = (T) propertyKey.defaultValue;
		}

		return property;
	}

	/**
	 * The raw Property type is accepted so that properties of any value type can be passed.
	 */
	public static String getPropertyKey(Property propertyKey)
	{
		return propertyKey.key;
	}

	/**
	 * Only the presence of the key is reported. A key mapped to null still counts as present, even
	 * though getProperty() returns the default for it.
	 */
	public static boolean hasProperty(Property property)
	{
		if (DRMUtilities.agentConfiguration == null)
		{
			return false;
		}
		return DRMUtilities.agentConfiguration.getDeviceProperties().containsKey(property.key);
	}

	/**
	 * Static utility class to hold the defaults values of all progressive download properties used in the library.
	 */
	public interface ProgressiveDownloadProperties
	{
		/** property to indicate the initial download size for progressive download. */
		public static final Property<Integer>	INITIAL_DOWNLOAD_SIZE						= new Property<Integer>(	
				"progressive-dl.initial-download-size", 1400000										);
	}

	/*
	 * Root general Properties
	 */

	/**
	 * Static utility class to hold the defaults values of all root general properties used in the library.
	 * <p>
	 * <usage>
	 * <ul>
	 * <li> <b>general.selected-media-player</b>: The media player selected for playback. Defaults to NexPlayer.</li>
	 * 
	 * <li> <b>general.use-in-memory-media-cache</b>: Indicates whether the media cache should use memory or a File
	 * Cache. Defaults to <code>false</code></li>
	 * 
	 * <li> <b>general.native-buffer-size</b>: The default buffer size for native content manipulation/reading</li>
	 * 
	 * <li> <b>general.decrypt-buffer-size-multiplier</b>: The number of bytes to be read for decrypting content through
	 * the forwarder. Defaults to <code>1</code></li>
	 * 
	 * <li> <b>general.log-class-method-names</b>: Whether to log class and method names upon log. Defaults to
	 * <code>false</code></li>
	 * 
	 * </ul>
	 * </usage>
	 * 
	 */
	public interface GeneralProperties
	{
		/** property to indicate the media player selected for playback. */
		public static final Property<String>	SELECTED_MEDIA_PLAYER						= new Property<String>(	
				"general.selected-media-player", 		"NEXPLAYER"									);
	
		/** property to indicate whether the media cache should use memory. */
		public static final Property<Boolean>	USE_IN_MEMORY_MEDIA_CACHE					= new Property<Boolean>(	
				"general.use-in-memory-media-cache", 	false										);
	
		/** property to indicate the default buffer size for native content manipulation/reading */
		public static final Property<Integer>	NATIVE_BUFFER_SIZE							= new Property<Integer>(	
				"general.native-buffer-size", 			1024 * 10									);
	
		/**
		 * property to indicate the number of bytes to be read for decrypting content through the forwarder.
		 */
		public static final Property<Integer>	DECRYPT_BUFFER_SIZE_MULTIPLIER				= new Property<Integer>(	
				"general.decrypt-buffer-size-multiplier", 1												);
	
		/** property indicating whether to log class and method names upon log. */
		public static final Property<Boolean>	LOG_CLASS_METHOD_NAMES						= new Property<Boolean>(	
				"general.log-class-method-names", false													);
	
		/** property to indicate the HDCP check process interval */
		public static final Property<Integer>	HDCP_CHECK_PROCESS_INTERVAL					= new Property<Integer>(	
				"general.hdcp-check-process-interval", 5 * 1000											);

		/*
		 * http:general Properties
		 */

		/**
		 * Static utility class to hold the defaults values of all http properties used in the library.
		 * <p>
		 * <usage>
		 * <ul>
		 * <li> <b>general.http.send-akamai-cache-debug-headers</b>: Whether to send debug headers. </li>
		 * <li> <b>general.http.proxy-host</b>: the host name or <code>null</code> to disables any proxy usage. Defaults to
		 * null meaning disabled</li>
		 * <li> <b>general.http.proxy-port</b>: the proxy port or <code>-1</code> to disables any proxy usage. Defaults to
		 * -1 indicating disabled.</li>
		 * </ul>
		 * </usage>
		 * 
		 */
		public interface HttpProperties
		{
			/** property to indicate whether to send debug headers. */
			public static final Property<Boolean>	SEND_AKAMAI_CACHE_DEBUG_HEADERS				= new Property<Boolean>(	
					"general.http.send-akamai-cache-debug-headers", false										);

			/** property to indicate the host name or <code>null</code> to disables any proxy usage. */
			public static final Property<String>	PROXY_HOST									= new Property<String>(		"general.http.proxy-host", null												);

			/** property to indicate the proxy port or <code>-1</code> to disables any proxy usage. */
			public static final Property<Integer>	PROXY_PORT									= new Property<Integer>(	"general.http.proxy-port", -1												);

			/**
			 * property to indicate if we should accept servers that advertise byte-range responses, but don't actually
			 * support such responses.
			 */
			public static final Property<Boolean>	ACCEPT_UNSUPPORTED_BYTE_RANGE_SERVERS		= new Property<Boolean>(	"general.http.accept-unsupported-byte-range-servers", false		);
		}

		/*
		 * :general.download-and-play
		 */

		/**
		 * Static utility class to hold the defaults values of all download and play properties used in the library.
		 * <p>
		 * <usage>
		 * <ul>
		 * <li> <b>general.download-and-play.max-retries</b>: Maximum number of retries for a download and play operation</li>
		 * <li> <b>general.download-and-play.sleep-on-error</b>: Whether the download and play engine should sleep when it
		 * encounters an error.</li>
		 * <li> <b>general.download-and-play.sleep-time-on-error</b>: Sleep duration in seconds.</li>
		 * <li> <b>general.download-and-play.num-download-threads</b>: Number of download threads when running in
		 * download-and-play mode.</li>
		 * <li> <b>general.download-and-play.num-download-job-threads</b>: Number of job threads for download-and-play
		 * operations.</li>
		 * <li> <b>general.download-and-play.cache-shakedown-interval</b>: Cache shakedown interval for download-and-play
		 * operations.</li>
		 * <li> <b>general.download-and-play.perform-validation</b>: Whether we should run validation checks for all items
		 * downloaded.</li>
		 * <li>
		 * <b>general.download-and-play.remove-querystring-params</b>: whether to remove all query string parameters from
		 * the URLs received from media-servers. Disabled by default.</li>
		 * </ul>
		 * </usage>
		 * 
		 */
		public interface DownloadAndPlayProperties
		{
			/** property to indicate the maximum number of retries for a download and play operation. */
			public static final Property<Integer>	DOWNLOAD_AND_PLAY_MAX_RETRIES				= new Property<Integer>(	
					"general.download-and-play.max-retries", 36											);

			/** property to indicate whether the download and play engine should sleep when it encounters an error. */
			public static final Property<Boolean>	SLEEP_ON_ERROR								= new Property<Boolean>(	
					"general.download-and-play.sleep-on-error", false									);

			/** property to indicate the sleep duration in seconds. */
			public static final Property<Integer>	SLEEP_TIME_ON_ERROR							= new Property<Integer>(	
					"general.download-and-play.sleep-time-on-error", 5									);

			/** property to indicate the number of download threads when running in download-and-play mode. */
			public static final Property<Integer>	NUM_DOWNLOAD_THREADS						= new Property<Integer>(	
					"general.download-and-play.num-download-threads", 3									);

			/** property to indicate the number of job threads for download-and-play operations. */
			public static final Property<Integer>	NUM_DOWNLOAD_JOB_THREADS					= new Property<Integer>(	
					"general.download-and-play.num-download-job-threads", 2								);

			/** property to indicate the cache shakedown interval for download-and-play operations. */
			public static final Property<Integer>	CACHE_SHAKEDOWN_INTERVAL					= new Property<Integer>(	
					"general.download-and-play.cache-shakedown-interval", 5								);

			/** property to indicate whether we should run validation checks for all items downloaded. */
			public static final Property<Boolean>	PERFORM_VALIDATION							= new Property<Boolean>(	
					"general.download-and-play.perform-validation", false								);

			/** property to indicate if we should remove query string parameters received in URLs from media-servers. */
			public static final Property<Boolean>	REMOVE_QUERYSTRING_PARAMS					= new Property<Boolean>(	
					"general.download-and-play.remove-querystring-params", false						);
		}

		/*
		 * :general.object-pools
		 */

		/**
		 * Static utility class to hold the defaults values of all object pools properties used in the library.
		 * <p>
		 * <usage>
		 * <ul>
		 * <li> <b>general.object-pools.byte-buffer-default-size</b>: The default size of pooled ByteBuffers.</li>
		 * <li> <b>general.object-pools.byte-array-default-size</b>: The default size for byte-array objects.</li>
		 * </ul>
		 * </usage>
		 * 
		 */
		public interface ObjectPoolProperties
		{
			/** property to indicate the default size of pooled ByteBuffers. */
			public static final Property<Integer>	BYTE_BUFFER_DEFAULT_SIZE					= new Property<Integer>(	
					"general.object-pools.byte-buffer-default-size", 	5120 * 1000);

			/** property to indicate the default size for byte-array objects. */
			public static final Property<Integer>	BYTE_ARRAY_DEFAULT_SIZE						= new Property<Integer>(	
					"general.object-pools.byte-array-default-size", 	256 * 1000	);
		}

		/*
		 * general.cache
		 */

		/**
		 * Static utility class to hold the defaults values of all cache properties used in the library.
		 * <p>
		 * <usage>
		 * <ul>
		 * <li> <b>general.cache.clear-cached-live-root-media-descriptors-on-release</b>: Whether we should clear cached
		 * root media descriptors for live streams on release</li>
		 * <li> <b>general.cache.compress-cached-items</b>: Whether we should compress the items in cache.</li>
		 * </ul>
		 * </usage>
		 * 
		 */
		public interface CacheProperties
		{
			/**
			 * property to indicate whether we should clear cached root media descriptors for live streams on release.
			 * Default is <code>true</code>
			 */
			public static final Property<Boolean>	CLEAR_CACHED_LIVE_ROOT_MEDIA_DESCRIPTORS_ON_RELEASE	= new Property<Boolean>(
					"general.cache.clear-cached-live-root-media-descriptors-on-release", true			);

			/**
			 * property to indicate whether we should compress the items in cache. Default is <code>false</code>
			 */
			public static final Property<Boolean>	COMPRESS_CACHED_ITEMS						= new Property<Boolean>(	
					"general.cache.compress-cached-items", false										);
		}
	}

	/*
	 * Exo Player Properties
	 */

	/**
	 * Static utility class to hold the defaults values of all exo player properties used in the library.
	 * <p>
	 * <usage>
	 * <ul>
	 * <li> <b>exoplayer.forced-hls-adaptive-mode</b>:The Exo Default value for exoplayer. See Exo Codebase.</li>
	 * <li> <b>exoplayer.hls.max-buffer-duration-to-switch-down-ms</b>: The Exo Default value for exoplayer. See Exo
	 * Codebase.</li>
	 * <li> <b>exoplayer.hls.min-buffer-duration-to-switch-up-ms</b>: The Exo Default value for exoplayer. See Exo
	 * Codebase.</li>
	 * </ul>
	 * </usage>
	 * 
	 */
	public interface ExoPlayerProperties
	{
		/**
		 * These nested interfaces have package-private visibility, so their constants can be
		 * reached only from inside this package.
		 */
		interface BufferProperties
		{
			/** The Exo Default value for exoplayer. See Exo Codebase */
			public static final Property<Integer>	MINIMAL_BUFFER_SIZE							= new Property<Integer>(	
					"exoplayer.buffers.minimal-buffer-size", 	2000										);
	
			/** The Exo Default value for exoplayer. See Exo Codebase */
			public static final Property<Integer>	MINIMAL_REBUFFER_SIZE						= new Property<Integer>(	
					"exoplayer.buffers.minimal-rebuffer-size", 	5000										);
	
			/** The Exo Default value for exoplayer. See Exo Codebase */
			public static final Property<Integer>	SEGMENT_SIZE								= new Property<Integer>(	
					"exoplayer.buffers.segment-size", 			64 * 1024									);
		}

		interface HlsSwitchProperties
		{
			/** The Exo Default value for exoplayer. See Exo Codebase */
			public static final Property<Integer>	FORCED_HLS_ADAPTIVE_MODE					= new Property<Integer>(	
					"exoplayer.forced-hls-adaptive-mode", 			3									);
	
			/** The Exo Default value for exoplayer. See Exo Codebase */
			public static final Property<Long>		HLS_MAX_BUFFER_DURATION_TO_SWITCH_DOWN_MS	= new Property<Long>(	
					"exoplayer.hls.max-buffer-duration-to-switch-down-ms", 	20000L						);
	
			/** The Exo Default value for exoplayer. See Exo Codebase */
			public static final Property<Long>		HLS_MIN_BUFFER_DURATION_TO_SWITCH_UP_MS		= new Property<Long>(	
					"exoplayer.hls.min-buffer-duration-to-switch-up-ms", 	5000L							);
		}

		interface AndroidDrmProperties
		{
			public static final Property<Boolean>	USE_ANDROID_DRM_API							= new Property<Boolean>(	
					"exoplayer.extensions.use-android-drm-api", false										);
		}
	}

	/**
	 * Static utility class to hold the defaults values of all Mp4 properties used in the library.
	 * 
	 */
	public static interface Mp4Properties
	{
		/** property to indicate the length of a fragment that is worth downloading. By default, all fragments are. */
		public static final Property<Integer>	MP4_MINIMUM_FRAGMENT_LENGTH				= new Property<Integer>(	
				"mp4.minumum-fragment-length", 0														);
		/** property to indicate if we should resolve elementary stream URIs even when auxiliary file is available. */
		public static final Property<Boolean>	MP4_FORCE_URI_RESOLVING					= new Property<Boolean>(	
				"mp4.force-uri-resolving", false														);
	}

	/**
	 * Static utility class to hold the defaults values of all Smooth Streaming properties used in the library.
	 * 
	 */
	public static interface SmoothStreamingProperties
	{
		/**
		 * property to indicate the variant playlist bandwidth multiplier. Default is <code>1</code> so no change to the
		 * bandwidth values on the manifest.
		 */
		public static final Property<Float>		SMOOTH_VARIANT_PLAYLIST_BANDWIDTH_MULTIPLIER	= new Property<Float>(	
				"smoothstreaming.variant-playlist-bandwidth-multiplier", 1.0f								);

		/** property to indicate the number of seconds per Smooth Streaming segment. Default is <code>7</code> seconds. */
		public static final Property<Integer>	SMOOTH_NUM_SECONDS_PER_SEGMENT					= new Property<Integer>(	
				"smoothstreaming.num-seconds-per-segment", 7											);

		/**
		 * property to indicate the percentage of the maximum number of download threads that are allowed to be used.
		 * Default is <code>100%</code>
		 */
		public static final Property<Integer>	SMOOTH_DOWNLOAD_THREAD_RATIO					= new Property<Integer>(	
				"smoothstreaming.download-thread-ratio", 100											);

		/** property to indicate the maximum number of retries for Smooth Streaming HTTP operations. Default is 3. */
		public static final Property<Integer>	SMOOTH_MAX_HTTP_RETRIES						= new Property<Integer>(	
				"smoothstreaming.max-http-retries", 3													);

		/**
		 * property to indicate the multiplier to apply to the current bandwidth marker when selecting the bitrate to use.
		 * Default is <code>1</code>
		 */
		public static final Property<Float>		SMOOTH_THROUGHPUT_MULTIPLIER					= new Property<Float>(	
				"smoothstreaming.throughput-multiplier", 1.0f											);

		/**
		 * property to indicate the starting bandwidth for Smooth Streaming (in bits). Default is <code>131072</code>
		 */
		public static final Property<Integer>	SMOOTH_TYPICAL_INITIAL_BANDWIDTH				= new Property<Integer>(	
				"smoothstreaming.typical-initial-bandwidth", 128 * 1024									);

		/**
		 * property to indicate the bandwidth reducing factor for Smooth Streaming. Default is <code>0.1</code>
		 */
		public static final Property<Float>		SMOOTH_BANDWIDTH_REDUCING_FACTOR				= new Property<Float>(	
				"smoothstreaming.bandwidth-reducing-factor", 0.1f										);

		/**
		 * property to indicate the weight given to a spike against the current average marker. Default is
		 * <code>95%</code>
		 */
		public static final Property<Float>		SMOOTH_SPIKE_WEIGHT							= new Property<Float>(	
				"smoothstreaming.spike-weight", 0.95f													);

		/**
		 * property to indicate the number of tolerated spikes before triggering an increase (up switch) in bitrate.
		 * Default is <code>2</code>. Where spike refer to a deviation from the average marker which exceed the value of
		 * the {@link NativePlayerProperties.SmoothStreamingProperties#SMOOTH_SPIKE_DEVIATION} property.
		 */
		public static final Property<Integer>	SMOOTH_SPIKES_COUNT							= new Property<Integer>(	
				"smoothstreaming.spikes-count", 2														);

		/**
		 * property to indicate the deviation (in percentage) which is flagged to be a spike. Default is
		 * <code>30%</code>.
		 */
		public static final Property<Integer>	SMOOTH_SPIKE_DEVIATION						= new Property<Integer>(	
				"smoothstreaming.spike-deviation", 30													);

		/**
		 * property to indicate the number of tolerated drops before triggering an decrease (down switch) in bitrate.
		 * Default is <code>2</code>. Where drops refer to a deviation from the average marker which exceed the value of
		 * the {@link NativePlayerProperties.SmoothStreamingProperties#SMOOTH_DROP_DEVIATION} property.
		 */
		public static final Property<Integer>	SMOOTH_DROPS_COUNT							= new Property<Integer>(	
				"smoothstreaming.drops-count", 2														);

		/**
		 * A deviation, in percent, is flagged as a drop past this value. For example, with the
		 * default of 20, a measurement 25% below the average marker counts as a drop, and
		 * SMOOTH_DROPS_COUNT such drops trigger a down switch.
		 */
		public static final Property<Integer>	SMOOTH_DROP_DEVIATION						= new Property<Integer>(	
				"smoothstreaming.drop-deviation", 20													);

		/**
		 * property to specify the number of samples over which to calculate the floating average marker. Default is 3.
		 */
		public static final Property<Integer>	SMOOTH_FLOATING_AVERAGE_NUM_SEGMENTS				= new Property<Integer>(	
				"smoothstreaming.floating-average-num-segments", 3										);

		/**
		 * property to specify the maximum number of segments that should be cached. Default is 3.
		 */
		public static final Property<Integer>	SMOOTH_MAXIMUM_NUM_CACHED_SEGMENTS			= new Property<Integer>(	
				"smoothstreaming.maximum-num-cached-segments", 3										);
	}

	/**
	 * Static utility class to hold the defaults values of all HLS properties used in the library.
	 * 
	 */
	public interface HlsProperties
	{

		/**
		 * property to indicate whether segments may be skipped in live content. Default is <code>true</code>.
		 */
		public static final Property<Boolean>	HLS_SKIP_SEGMENTS_IN_LIVE					= new Property<Boolean>(	
				"hls.skip-segments-in-live", true														);

		/**
		 * property to indicate the target duration in seconds for live content. Default is <code>40</code>.
		 */
		public static final Property<Integer>	HLS_TARGET_LIVE_DURATION					= new Property<Integer>(	
				"hls.target-live-duration", 40															);

		/**
		 * property to indicate the bandwidth multiplier applied when mapping HLS playlists. Default is <code>1</code>.
		 */
		public static final Property<Float>		HLS_BANDWIDTH_MULTIPLIER					= new Property<Float>(	
				"hls.bandwidth-multiplier", 1.0f														);

		/** HLS properties for handling Bandwidth Estimates */
		interface HlsBitrateEstimateProperties
		{
			/**
			 * property to indicate whether initial value for bitrate should be forced or not. Defaults to <code>false</code>.
			 */
			public static final Property<Boolean>	HLS_BITRATE_FORCE_INITIAL_VALUE				= new Property<Boolean>(	
					"hls.bitrate-estimate.force-initial-value", false									);

			/** property to indicate the initial bitrate value. Defaults to 250000 bits-per-second. */
			public static final Property<Long>		HLS_BITRATE_INITIAL_FORCED_VALUE			= new Property<Long>(	
					"hls.bitrate-estimate.initial-forced-value", 250000L								);

			/**
			 * property to indicate the minimum number of samples to be gathered for validation of hte new bitrate value.
			 * Defaults to 10 samples.
			 */
			public static final Property<Integer>	HLS_BITRATE_NUM_SAMPLES_THRESHOLD			= new Property<Integer>(	
					"hls.bitrate-estimate.num-samples-threshold", 10									);

			/**
			 * property to indicate the minimum value for an estimated bitrate to be considered. Defaults to 75000
			 * bits-per-second.
			 */
			public static final Property<Long>		HLS_BITRATE_LOWER_VALUE_THRESHOLD			= new Property<Long>(	
					"hls.bitrate-estimate.lower-value-threshold", 75000L								);
		}

		/** HLS extension properties. */
		interface HlsExtensionProperties
		{
			/**
			 * property to indicate the threshold before license expiry at which the renewal is forced. Defaults to 15000.
			 */
			public static final Property<Integer>	HLS_EXTENSIONS_FORCE_LICENSE_RENEWAL_THRESHOLD	= new Property<Integer>(
					"hls.extensions.force-license-renewal-threshold", 15000								);

			/**
			 * property to indicate if Octoshape hacks should be employed. Defaults to <code>false</code>.
			 */
			public static final Property<Boolean>	HLS_EXTENSIONS_USE_OCTOSHAPE_HACKS			= new Property<Boolean>(	
					"hls.extensions.use-octoshape-hacks", false											);

			/**
			 * property to indicate whether HLS playlists are fetched again through the URL resolver
			 * instead of from the cache. Defaults to <code>false</code>.
			 */
			public static final Property<Boolean>	HLS_EXTENSIONS_USE_URL_RESOLVER				= new Property<Boolean>(	
					"hls.extensions.use-url-resolver", false											);
		}
	}

	/**
	 * A property key together with its default value.
	 */
	public static final class Property<T>
	{
		public String key;
		/**
		 * The default is stored as Object and is cast back to T only in getProperty(). The
		 * constructor's T parameter keeps defaults type-consistent at declaration.
		 */
		Object defaultValue;

		public Property (String key, T defaultValue)
		{
			this.key = key;
			this.defaultValue = defaultValue;
		}
	}
}
