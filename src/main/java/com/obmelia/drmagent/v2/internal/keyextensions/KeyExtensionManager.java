/*
 * Keeps the key extension information parsed from HLS variant playlists for each persistent UUID,
 * and turns a segment URL into the method, IV and DRM header needed to decrypt that segment.
 * processPlaylist parses a playlist and passes the result to updateKeyExtensionInformation or its
 * URL-restricted form. Those methods replace or register the UUID's list, then may queue
 * background license checks on a lazily created one-thread executor. getKeyInformation rewrites
 * the URL through UrlMapper and takes the first entry listing it. For entries whose
 * usesAes128Ctr() is true, it acquires a license in the caller's thread when needed and derives a
 * per-segment IV from the entry's base IV and the segment index. The keyIdsInProgress set lets
 * only one acquisition per key ID run at a time, and background checks start only after
 * getKeyInformation has set renewalScheduled.
 */
package com.obmelia.drmagent.v2.internal.keyextensions;

import com.obmelia.drmagent.v2.AcquireLicenseRequest;
import com.obmelia.drmagent.v2.DRMAgent;
import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContentFormat;
import com.obmelia.drmagent.v2.DRMRights;
import com.obmelia.drmagent.v2.DRMScheme;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.hls.playlist.HlsPlaylist2;
import com.obmelia.drmagent.v2.internal.nativeplayer.NativePlayerProperties;
import com.obmelia.drmagent.v2.internal.nativeplayer.UrlMapper;

import java.net.URI;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class KeyExtensionManager
{
	private static String logTag = "KeyExtensionManager";
	/**
	 * Added to every license request made by acquireLicenseIfNeeded while non-null; it is read
	 * when each request is built, so a change also affects background checks already queued.
	 */
	private String customData;
	private String laUrlOverride;

	/**
	 * One entry per persistent UUID; each value owns the list that getKeyInformation searches and
	 * that processPlaylist passes to its parser callback.
	 */
	private Map<UUID, RegisteredKeyExtensionInformation> keyExtensionInfoByUuid;
	/**
	 * Stays false until getKeyInformation first handles an entry whose usesAes128Ctr() is true,
	 * and is never reset, so until then updates queue no background checks.
	 */
	private boolean renewalScheduled = false;
	/**
	 * Key IDs with an acquisition under way; a false result from add() means another caller
	 * already holds that key ID.
	 */
	private Set<String> keyIdsInProgress;
	/**
	 * Guards only the creation and shutdown of executor, not the map or keyIdsInProgress.
	 */
	private Lock lock;
	private ExecutorService executor;

	public KeyExtensionManager()
	{
		this.keyExtensionInfoByUuid = new ConcurrentHashMap<UUID, RegisteredKeyExtensionInformation>();

		this.keyIdsInProgress = new HashSet<String>();
		this.lock = new ReentrantLock();
	}

	public final void setCustomData(String customData)
	{
		DRMUtilities.logDebug( logTag, "Setting customData=" + customData );
		this.customData = customData;
	}

	public final void setLaUrlOverride(String laUrlOverride)
	{
		DRMUtilities.logDebug( logTag, "Setting laUrlOverride=" + laUrlOverride );
		this.laUrlOverride = laUrlOverride;
	}

	/**
	 * The executor is shared by all UUIDs, so closing one UUID shuts down background checks for
	 * every UUID.
	 */
	public final void closeKeyExtensionInformation( UUID persistentUuid )
	{
		DRMUtilities.logDebug( logTag, "Closing all key extension information for UUID: " + persistentUuid );

		this.keyExtensionInfoByUuid.remove( persistentUuid );

		this.lock.lock();
		try
		{
			if ( this.executor != null )
			{
				this.executor.shutdown();
			}
		}
		finally
		{
			this.lock.unlock();
		}
	}

	/**
	 * This method will force replace the key extension information for a given given UUID / URL combination
	 *
	 * @param uuid
	 *            UUID to update
	 * @param keyExtensionInformations
	 *            list of key extension information
	 * @param url url whose extensions are to be removed
	 * @return true to indicate the key extension information has been processed
	 */
	public final boolean updateKeyExtensionInformationForUrl( UUID uuid, List<KeyExtensionInformation> keyExtensionInformations, String url )
	{
		try
		{
			// With an entry present, items whose url equals the given url are removed and the new
			// ones appended, keeping items for other URLs; with none, the whole list becomes a new
			// registration and url is not used.
			RegisteredKeyExtensionInformation existing = this.keyExtensionInfoByUuid.get( uuid );

			if ( existing != null )
			{
				existing.replaceKeyExtensionInformationForUrl( keyExtensionInformations, url );
			}
			else
			{
				// register new key extension information
				this.keyExtensionInfoByUuid.put( uuid, new RegisteredKeyExtensionInformation( uuid, keyExtensionInformations ) );
			}

			// Runs after the map change; false is returned below only if an exception was thrown
			// on the way.
			scheduleLicenseRenewal( keyExtensionInformations );

			return true;
		}
		catch ( Exception e )
		{
			DRMUtilities.logError( logTag, "Error occurred while processing update: " + e.getMessage(), e );
		}

		return false;
	}

	/**
	 * This method will force replace the key extension information for a given given UUID
	 *
	 * @param uuid
	 *            UUID to update
	 * @param keyExtensionInformations
	 *            list of key extension information
	 * @return true to indicate the key extension information has been processed
	 */
	public final boolean updateKeyExtensionInformation( UUID uuid, List<KeyExtensionInformation> keyExtensionInformations )
	{
		try
		{
			// Unlike the URL form, an existing entry loses all of its items before the new list is
			// added.
			RegisteredKeyExtensionInformation existing = this.keyExtensionInfoByUuid.get( uuid );

			if ( existing != null )
			{
				existing.replaceKeyExtensionInformation( keyExtensionInformations );
			}
			else
			{
				// register new key extension information
				this.keyExtensionInfoByUuid.put( uuid, new RegisteredKeyExtensionInformation( uuid, keyExtensionInformations ) );
			}

			scheduleLicenseRenewal( keyExtensionInformations );

			return true;
		}
		catch ( Exception e )
		{
			DRMUtilities.logError( logTag, "Error occurred while processing update: " + e.getMessage(), e );
		}

		return false;
	}

	public final List<KeyExtensionInformation> getKeyExtensionInformation( UUID persistentUuid )
	{
		RegisteredKeyExtensionInformation registeredKeyExtensionInformation = keyExtensionInfoByUuid.get( persistentUuid );

		// Returns the registration's own LinkedList rather than a copy; an unknown or closed UUID
		// gives a null registration and a NullPointerException here.
		return registeredKeyExtensionInformation.keyExtensionInformation;
	}
	private void scheduleLicenseRenewal(final List<KeyExtensionInformation> keyExtensionInformation)
	{
		// Does nothing while renewalScheduled is false.
		if ( renewalScheduled )
		{
			this.lock.lock();
			try
			{
				// Creating the executor under the lock means concurrent updates share one
				// executor.
				if ( this.executor == null )
				{
					this.executor = new ScheduledThreadPoolExecutor( 1 );
				}
			}
			finally
			{
				this.lock.unlock();
			}

			// The task checks every entry with actuallyAcquire false, so a key ID being acquired
			// elsewhere is skipped instead of waited on; the list it walks is the caller's list,
			// not the registration's copy.
			this.executor.submit( new Runnable()
			{
				@Override
				public void run()
				{
					for ( KeyExtensionInformation keyInfo : keyExtensionInformation )
					{
						acquireLicenseIfNeeded( keyInfo, false );
					}
				}
			} );
		}
	}

	/**
	 * Returns true only when a license request completed. Returns false when rights are VALID and
	 * not near expiry, when another caller holds the key ID and actuallyAcquire is false, when
	 * rights became VALID while waiting, when the wait is interrupted, or when acquireLicense
	 * throws DRMAgentException. Other exceptions propagate.
	 */
	private boolean acquireLicenseIfNeeded( KeyExtensionInformation keyInfo, boolean actuallyAcquire )
	{
		// The content is created per call and released in the outer finally on every path.
		@SuppressWarnings( "resource" )
		DRMContentImpl content = (DRMContentImpl)DRMAgent.DRMAgentFactory.getInstance()
			.getDRMContent( keyInfo.drmHeader, DRMContentFormat.HTTP_LIVE_STREAMING, DRMScheme.PLAYREADY );

		try
		{
			content.setLocalPlayback( false );
			content.setContentUri( URI.create( keyInfo.url ) );

			boolean noLicense = false;
			DRMRights drmRights = content.getDRMRights();
			// Any rights type other than VALID counts as missing.
			if ( drmRights.getDRMRightsType() != DRMRights.DRMRightsType.VALID )
			{
				noLicense = true;
			}

			if ( !noLicense )
			{
				// check for expiration of license
				final Date endDate = drmRights.getEndDate();
				if ( endDate != null )
				{
					DRMUtilities.logDebug( logTag, "License is expires on " + endDate );
					long diff = endDate.getTime() - System.currentTimeMillis();
					int minThreshold = (Integer)NativePlayerProperties.getProperty( NativePlayerProperties.HlsProperties.HlsExtensionProperties.HLS_EXTENSIONS_FORCE_LICENSE_RENEWAL_THRESHOLD );
					// A VALID license near its end is treated as missing: with a threshold of
					// 60000 ms and an end date 30000 ms away, diff is 30000 and a new license is
					// forced; a past end date gives a negative diff and the same result. The
					// property must hold an Integer or the cast throws.
					if ( diff < minThreshold )
					{
						DRMUtilities.logDebug( logTag, "License is valid but expires in less than %d milliseconds (actually %d ms), will force new license", minThreshold, diff );
						noLicense = true;
					}
				}
			}

			if ( noLicense )
			{
				// add() doubles as the claim: it returns false when the key ID is already present.
				boolean wasLost = keyIdsInProgress.add( keyInfo.keyId ) == false;

				if ( wasLost )
				{
					if ( actuallyAcquire == false )
					{
						// we lost, leave without doing anything
						return false;
					}
					else
					{
						// A foreground caller polls every 100 ms until its own add() succeeds,
						// which happens once the other caller removes the key ID in its finally
						// block.
						while ( keyIdsInProgress.add( keyInfo.keyId ) == false )
						{
							try
							{
								// wait for the other acquisition to finish
								Thread.sleep( 100 );
							}
							catch ( InterruptedException e )
							{
								DRMUtilities.logError( logTag, "Interrupted while sleeping, will bail" );
								return false;
							}
						}
					}
				}

				try
				{
					// Rights are read again after claiming the key ID because a caller that held
					// it may have stored a license meanwhile; when they are VALID here no request
					// is made.
					final DRMRights rightsToCheck = content.getDRMRights();

					if ( rightsToCheck.getDRMRightsType() == DRMRights.DRMRightsType.VALID )
					{
						DRMUtilities.logDebug( logTag, "Key extension information " + keyInfo.keyId + " now has a license, will simply bail without retrieving one" );
						return false;
					}
					else
					{
						DRMUtilities.logDebug( logTag, "Key extension information " + keyInfo.keyId + " requires a new license, retrieving" );

						try
						{
							long start = System.currentTimeMillis();

							AcquireLicenseRequest acquireLicense = new AcquireLicenseRequest( content );
							acquireLicense.setUseAsync( false );
							if ( customData != null )
							{
								DRMUtilities.logDebug( logTag, "Custom Data set, will use during license acquisition." );
								acquireLicense.setCustomData( customData );
							}
							if ( laUrlOverride != null )
							{
								DRMUtilities.logDebug( logTag, "LA URL override set, will use during license acquisition." );
								acquireLicense.setLaUrlOverride( laUrlOverride );
							}

							// keyInfo.licensed is set only after this call returns without
							// throwing.
							DRMAgent.DRMAgentFactory.getInstance().acquireLicense( acquireLicense );

							DRMUtilities.logDebug( logTag, "License for key extension information " + keyInfo.keyId + " retrieved in " + ( System.currentTimeMillis() - start ) + " ms" );

							// make a note about getting a new license
							keyInfo.licensed = true;
						}
						catch ( DRMAgentException e )
						{
							DRMUtilities.logError( logTag, "Error while acquiring license: " + e.getMessage(), e );
							return false;
						}
					}
				}
				finally
				{
					// Runs on success, failure and early return, so a waiting caller can then
					// claim the key ID.
					keyIdsInProgress.remove( keyInfo.keyId );
				}

				return true;
			}

			return false;
		}
		finally
		{
			content.release();
		}
	}

	/**
	 * Returns null when nothing is registered, when no entry lists the rewritten URL, or when any
	 * exception occurs while building the result.
	 */
	public KeyInformation getKeyInformation( String url )
	{
		if ( keyExtensionInfoByUuid.isEmpty() )
		{
			return null;
		}

		KeyInformation keyInformation = null;

		String lookupUrl = url;
		final UrlMapper.MappedEntry mappedEntry = UrlMapper.getMappedEntry(url);
		if ( mappedEntry != null )
		{
			// rewrite the url
			if ( mappedEntry.hasByteRange() )
			{
				// A mapped entry with url seg.ts and byteRangeStart 1000 is looked up as
				// seg.ts@1000, so keys in uris must use that form for byte-range segments.
				lookupUrl = mappedEntry.url + "@" + mappedEntry.byteRangeStart;
			}
			else
			{
				lookupUrl = mappedEntry.url;
			}
		}

		try
		{
			// Stops at the first entry listing the URL, across all UUIDs in the map's iteration
			// order.
			outer: for ( RegisteredKeyExtensionInformation info : keyExtensionInfoByUuid.values() )
			{
				for ( KeyExtensionInformation keyInfo : info.keyExtensionInformation )
				{
					if ( keyInfo.uris.containsKey( lookupUrl ) )
					{
						DRMUtilities.isDetailEnabled();

						// A failed acquisition here is only logged inside acquireLicenseIfNeeded;
						// the key information is still built and returned.
						if ( keyInfo.usesAes128Ctr() )
						{
							// make sure we have a license for this key information
							acquireLicenseIfNeeded( keyInfo, true );
							renewalScheduled = true;
						}

						KeyExtensionInformation.MediaSegmentEntry segmentEntry = keyInfo.uris.get( lookupUrl );

						long counter;
						keyInformation = new KeyInformation();
						// For other methods only encryptionMethod is set, leaving iv and drmHeader
						// null and useKrypton false.
						keyInformation.encryptionMethod = keyInfo.encMethod;

						if ( keyInfo.usesAes128Ctr() )
						{
							if ( keyInfo.useKrypton )
							{
								keyInformation.useKrypton = true;

								final byte[] baseIVBytes = keyInfo.baseIV;

								// the first 8 bytes of the base IV form the counter
								final byte[] counterStart = new byte[8];
								// baseIV must hold at least 16 bytes here. If readLong gives 5 for
								// its first 8 bytes and the segment index is 3, the counter is 8;
								// toBytes(8, 8) fills IV bytes 0 to 7 and base IV bytes 8 to 15
								// fill the rest.
								System.arraycopy( baseIVBytes, 0, counterStart, 0, 8 );
								// The long addition wraps past Long.MAX_VALUE without an error.
								counter = DRMUtilities.readLong( counterStart ) + segmentEntry.index;
								final byte[] counterBytes = DRMUtilities.toBytes( counter, 8 );
								final byte[] iv = new byte[16];
								// add counter
								System.arraycopy( counterBytes, 0, iv, 0, 8 );
								// add remaining base IV
								System.arraycopy( baseIVBytes, 8, iv, 8, 8 );

								keyInformation.iv = iv;
								// no change to drm header
								keyInformation.drmHeader = keyInfo.drmHeader;
							}
							else
							{
								// Only the first 8 bytes of baseIV are used; bytes 8 to 23 of the
								// resulting 24-byte IV stay zero.
								final byte[] baseIVBytes = keyInfo.baseIV;

								// the first 8 bytes of the base IV form the counter
								final byte[] counterStart = new byte[8];
								System.arraycopy( baseIVBytes, 0, counterStart, 0, 8 );
								long incrementingCounter = DRMUtilities.readLong( counterStart );
								counter = incrementingCounter + segmentEntry.index;
								final byte[] counterBytes = DRMUtilities.toBytes( counter, 8 );

								// we need little endian, so now reverse the array (LSB at ZERO index)
								DRMUtilities.reverseBytes( counterBytes );

								// 24 byte IV with the counter at the start
								final byte[] iv = new byte[24];
								// add counter
								System.arraycopy( counterBytes, 0, iv, 0, 8 );

								// The IV is already 24 bytes long, so buildEnvelopeHeader writes
								// it unchanged.
								keyInformation.iv = iv;
								// wrap the DRM header into an envelope file header
								keyInformation.drmHeader = EnvelopeFileHeaderBuilder.buildEnvelopeHeader( keyInfo.drmHeader, keyInformation.iv);
							}
						}

						break outer;
					}
				}
			}
		}
		catch ( Exception e )
		{
			// An exception from buildEnvelopeHeader, the IV arithmetic or the license step
			// discards any partial result.
			DRMUtilities.logError( logTag, "Error while providing key information for: " + url, e );
			keyInformation = null;
		}

		if ( keyInformation == null )
		{
			DRMUtilities.logError( logTag, "No match found while providing key information for: " + url );
		}

		return keyInformation;
	}

	/**
	 * Requires that uuid was registered by an earlier update, since the parser callback is built
	 * from its current list; an unregistered or malformed uuid, or a bad host, fails here and is
	 * only logged. restrictedToUrl decides whether items for other URLs survive.
	 */
	public void processPlaylist( String uuid, String host, String relativePath, String playlistText, boolean restrictedToUrl )
	{
		try
		{
			final URL playlistUrl = new URL(host);
			// Only a leading "./" is removed; the rest is appended as text to the directory URI,
			// so segments such as "../" are kept as written.
			String path = relativePath.startsWith( "./" ) ? relativePath.substring( 2 ) : relativePath;
			// reduce the playlist URL to the directory it is in
			// e.g. http://localhost/envelope_encryption/clear/playlist.m3u8 => http://localhost/envelope_encryption/clear/
			final URI orig = playlistUrl.toURI().resolve(".");
			// resolve the variant playlist relative to that directory
			// e.g. http://localhost/envelope_encryption/clear/aes128/prog_index.m3u8
			final URI fullVariantPlaylistUrl = URI.create(orig.toString() + path);
			final HlsPlaylist2 variantPlaylist = new HlsPlaylist2( fullVariantPlaylistUrl.toURL(), playlistText );

			KeyExtensionsParserCallback callback = new KeyExtensionsParserCallback( keyExtensionInfoByUuid.get( UUID.fromString( uuid ) ).keyExtensionInformation );
			variantPlaylist.parse( callback );

			if ( callback.hasExtensions() )
			{
				if ( restrictedToUrl )
				{
					// The key is the full variant playlist URL, so only items whose url equals it
					// are replaced.
					updateKeyExtensionInformationForUrl( UUID.fromString( uuid ), callback.getExtensions(), fullVariantPlaylistUrl.toString() );
				}
				else
				{
					updateKeyExtensionInformation( UUID.fromString( uuid ), callback.getExtensions() );
				}
			}
		}
		catch ( Exception e )
		{
			DRMUtilities.logError( logTag, "Error processing playlist: " + e.getMessage(), e );
		}
	}

	/**
	 * Result of getKeyInformation; equals and hashCode compare the arrays by content, so two
	 * results built separately for the same segment are equal.
	 */
	public static class KeyInformation
	{
		public String encryptionMethod;
		public byte[] iv;
		public byte[] drmHeader;
		// indicates whether a segment can be decrypted using Krypton
		public boolean useKrypton;

		@Override
		public boolean equals( Object o )
		{
			if ( this == o )
			{
				return true;
			}
			if ( !( o instanceof KeyInformation ) )
			{
				return false;
			}

			KeyInformation that = (KeyInformation)o;

			if ( !Arrays.equals( drmHeader, that.drmHeader ) )
			{
				return false;
			}
			if ( encryptionMethod != null ? !encryptionMethod.equals( that.encryptionMethod ) : that.encryptionMethod != null )
			{
				return false;
			}
			if ( !Arrays.equals( iv, that.iv ) )
			{
				return false;
			}
			if ( useKrypton != that.useKrypton )
			{
				return false;
			}

			return true;
		}

		/**
		 * Combines the same four fields that equals compares, with a null array or method
		 * contributing 0.
		 */
		@Override
		public int hashCode()
		{
			int result = iv != null ? Arrays.hashCode( iv ) : 0;
			result = 31 * result + ( drmHeader != null ? Arrays.hashCode( drmHeader ) : 0 );
			result = 31 * result + ( encryptionMethod != null ? encryptionMethod.hashCode() : 0 );
			result = 31 * result + ( useKrypton ? 1 : 0 );
			return result;
		}
	}

	/**
	 * Holds a private LinkedList copy of the list given at construction; both replace methods
	 * synchronize on this instance.
	 */
	public final static class RegisteredKeyExtensionInformation
	{
		UUID uuid;
		List<KeyExtensionInformation> keyExtensionInformation;

		public RegisteredKeyExtensionInformation( UUID persistentUuid, List<KeyExtensionInformation> keyExtensionInformations )
		{
			this.uuid = persistentUuid;

			// Later changes to the caller's list do not affect this one, though the items
			// themselves are shared.
			this.keyExtensionInformation = new LinkedList<KeyExtensionInformation>( keyExtensionInformations );
		}

		/**
		 * Replaces the current key extension information list with the given list.
		 *
		 * @param keyExtensionInformation
		 *            new key extension information list
		 */
		public synchronized void replaceKeyExtensionInformation( final List<KeyExtensionInformation> keyExtensionInformation )
		{
			this.keyExtensionInformation.clear();
			this.keyExtensionInformation.addAll( keyExtensionInformation );
		}

		/**
		 * Removes the key extension information for the given URL and appends the given list.
		 *
		 * @param keyExtensionInformation
		 *            new key extension information list
		 * @param url url whose extensions are to be replaced
		 */
		public synchronized void replaceKeyExtensionInformationForUrl( final List<KeyExtensionInformation> keyExtensionInformation, String url )
		{
			Iterator<KeyExtensionInformation> iterator = this.keyExtensionInformation.iterator();
			while (iterator.hasNext()) {
				// An item with a null url throws NullPointerException here, which the calling
				// update method catches and reports as false.
				if (iterator.next().url.equals(url)) {
					iterator.remove();
				}
			}

			// New items go after the surviving ones, and getKeyInformation takes the first match,
			// so a surviving item listing the same segment URL is found first.
			this.keyExtensionInformation.addAll( keyExtensionInformation );
		}

		@Override
		public final String toString()
		{
			return "RegisteredKeyExtensionInformation" + "{" +
				"_keyExtensionInformation=" + this.keyExtensionInformation +
				", _uuid=" + this.uuid +
				'}';
		}
	}
}
