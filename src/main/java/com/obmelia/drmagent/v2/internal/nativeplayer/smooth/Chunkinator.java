/*
 * Runs one of several download workers that take fragment indices from a shared counter, fetch
 * each fragment from a persistent cache, an in-memory segment cache or over HTTP, and then either
 * attach the bytes to the fragment or hand them to a native ingest call that decrypts them. A
 * caller must call reset before submitting call() to an executor, giving every worker in a batch
 * the same counter, byte total, fragment list and barrier. Failures are never thrown out of
 * call(): they are recorded on the instance and read back through isFailed, getError and
 * getErrorMessage. Every worker awaits the barrier when it finishes, so the party that owns the
 * barrier can tell when the whole batch has ended.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer.smooth;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.HTTPConnectionHelper;
import com.obmelia.drmagent.v2.exceptions.MediaRetrievalException;
import com.obmelia.drmagent.v2.internal.DRMAgentNativeBridge;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.bandwidth.BandwidthMonitorStatistics;
import com.obmelia.drmagent.v2.internal.bandwidth.BandwidthMonitorStream;
import com.obmelia.drmagent.v2.internal.cache.CacheEntry;
import com.obmelia.drmagent.v2.internal.cache.CacheManager2;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever.DataRequest;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever.DataResult;
import com.obmelia.drmagent.v2.internal.http.HttpDataRetriever.HttpMethod;
import com.obmelia.drmagent.v2.internal.nativeplayer.DataChunk;
import com.obmelia.drmagent.v2.internal.pool.ObjectPool;
import com.obmelia.drmagent.v2.internal.util.StreamBufferUtils;
import com.obmelia.drmagent.v2.qos.QOSInfo;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Used internally for multi threaded chunk downloading logic.
 * 
 */
public class Chunkinator implements Callable {

	/** The index of the next fragment to download */
	private AtomicInteger nextIndex;

	/** The cyclic barrier on which threads choke */
	private CyclicBarrier barrier;

	/** List of fragments to process */
	private List<Chunk2> fragments;

	/** True if there was an error */
	private boolean failed = false;

	/** Error message if applicable */
	private String errorMessage;

	/** DRM error if applicable */
	private DRMError error;

	/** The session */
	private long sessionHandle;

	/** Total number of bytes downloaded */
	private AtomicLong bytesDownloaded;

	/**
	 * Construct a new {@link Chunkinator}
	 * 
	 * @param base the base URL
	 */
	public Chunkinator(final URL base, final boolean preferCache, final int maxRetries) {
		this.baseUrl = base;
		this.preferCache = preferCache;
		this.maxRetries = maxRetries;
	}

	/**
	 * Reset the instance
	 * 
	 * @param session the session
	 * @param barrier the barrier
	 * @param fragments the fragments to process
	 * @param nextIndex the next index to process
	 * @param bytesDownloaded the total downloaded count
	 * @param cache the cache instance for the current fragment type
	 */
	public final void reset(final long session, final CyclicBarrier barrier, final List<Chunk2> fragments, final AtomicInteger nextIndex,
			final AtomicLong bytesDownloaded, final SegmentCache cache) {
		this.sessionHandle = session;
		this.barrier = barrier;
		this.fragments = fragments;
		this.nextIndex = nextIndex;
		this.bytesDownloaded = bytesDownloaded;
		this.failed = false;
		this.errorMessage = null;
		this.error = null;
		// A fresh list on every reset means stats from an earlier batch never mix with this one;
		// it is sized to the whole fragment list because this worker may end up fetching any of
		// them.
		this.downloadStats = new ArrayList<BandwidthMonitorStatistics>(this.fragments.size());
		this.chunkCache = cache;
	}

	/**
	 * Is this runner failed (it has stopped downloading).
	 * 
	 * @return true if it hasn't completed due to error.
	 */
	public final boolean isFailed() {
		return this.failed;
	}

	/**
	 * If failed download, error message
	 * 
	 * @return the cause of the failure (if applicable)
	 */
	public final String getErrorMessage() {
		return this.errorMessage;
	}

	/**
	 * If failed download, this will contain the DRMError
	 * 
	 * @return the DRM error (if applicable)
	 */
	public final DRMError getError() {
		return this.error;
	}

	/**
	 * Retrieve download statistics
	 * 
	 * @return the download statistics collected so far
	 */
	public final List<BandwidthMonitorStatistics> getDownloadStats() {
		// The returned list is the live one that downloadFragment appends to, so reading it while
		// the worker still runs sees a partial list.
		return this.downloadStats;
	}

	/**
	 * The URL pointing to the asset we're downloading from.
	 */
	private URL baseUrl;

	/**
	 * List of stats on how long each segment took to download
	 */
	private List<BandwidthMonitorStatistics> downloadStats;

	/**
	 * Whether fragment data is shared through the persistent cache
	 */
	private boolean preferCache;

	/**
	 * Maximum number of retries for downloading and processing data (WARNING: keep this very low, this creates a new request every time)
	 */
	private int maxRetries;

	/**
	 * Returns the worker itself, so the Future's result can be asked for isFailed, getError and
	 * the download stats.
	 */
	@Override
	public Object call() throws Exception {
		return downloadFragments();
	}

	/**
	 * Client segment cache (used to retrieve cached data if allowed)
	 */
	private SegmentCache chunkCache;

	/**
	 * Loops claiming indices until the list is exhausted or this worker fails, recording any
	 * exception in the error fields instead of rethrowing it. The finally block always reaches the
	 * barrier, so the other parties are never left waiting on a worker that threw.
	 */
	private Chunkinator downloadFragments() {
		Chunk2 fragment = null;
		final String tid = String.valueOf(Thread.currentThread().getId());
		try {
			// getAndIncrement hands each index to exactly one worker; with two workers and three
			// fragments, one gets 0, the other 1, whichever asks next gets 2, and both then draw 3
			// or more and stop.
			int fIndex = this.nextIndex.getAndIncrement();
			fragment = null;
			while (fIndex < this.fragments.size()) {
				if (Thread.currentThread().isInterrupted()) {
					throw new InterruptedException();
				}

				fragment = this.fragments.get(fIndex);

				// If we already have data, we don't need to ingest it, it was kept in memory
				if (fragment.getData() != null) {
					fIndex = this.nextIndex.getAndIncrement();
					continue;
				}

				URL url = fragment.url;
				// Only the request URL is rewritten; cache keys below are still built from
				// fragment.url, so the same fragment keeps the same key whatever the rewrite
				// returns.
				if (DRMUtilities.connectionHelper != null) {
					url = DRMUtilities.connectionHelper.rewriteURL(HTTPConnectionHelper.RequestType.MEDIA_SEGMENT, url);
				}
				// Go download and ingest the fragment
				if (!Thread.currentThread().isInterrupted()) {
					// Adding 5 skips ".ism/" so the log shows only the part after the manifest
					// path; if ".ism" is absent, lastIndexOf gives -1 and the substring starts at
					// 4.
					int pps = url.getPath().lastIndexOf(".ism") + 5;
					DRMUtilities.logDebug("SmoothChunkinator", tid + ":D/L " + fragment.type + " " + fIndex + " from "
							+ url.getPath().substring(pps));
					downloadFragment(fragment, url);
				}

				// deliverChunk can set failed without throwing when native ingest returns an error
				// code, so the flag must be checked here as well as through the catch blocks.
				if (this.failed) {
					DRMUtilities.logWarning("SmoothChunkinator", "Error occurred, will bail");
					break;
				}
				fIndex = this.nextIndex.getAndIncrement();
			}
		} catch (InterruptedException ie) {
			DRMUtilities.logInfo("SmoothChunkinator", "Exiting as result of interruption");
			this.failed = true;
			this.error = DRMError.UNEXPECTED_CONTENT_ERROR;
			this.errorMessage = "Interrupted";
			if (fragment != null && chunkCache != null) {
				// The key is built the same way as in downloadFragment, so it matches the entry
				// that download would have removed from the pending set had it finished.
				String key = "GET: " + fragment.url.toString();
				key = CacheManager2.buildKey(this.baseUrl.toString(), key, null);
				chunkCache.pending().remove(key);
			}
		} catch (IOException e) {
			DRMUtilities.logError("SmoothChunkinator", "Error while retrieving and decrypting chunks: " + e.getMessage(), e);
			this.error = DRMError.IO_HTTP_ERROR;
			this.errorMessage = e.getMessage();
			this.failed = true;
		} catch (DRMAgentException dae) {
			DRMUtilities.logError("SmoothChunkinator", "Error while retrieving and decrypting chunks: " + dae.getMessage(), dae);
			this.error = dae.getDRMError();
			this.errorMessage = dae.getMessage();
			this.failed = true;
		} catch (Exception e) {
			DRMUtilities.logError("SmoothChunkinator", "Error while retrieving and decrypting chunks: " + e.getMessage(), e);
			this.error = DRMError.UNEXPECTED_CONTENT_ERROR;
			this.errorMessage = e.getMessage();
			this.failed = true;
		} finally {
			// A broken barrier would throw BrokenBarrierException on await, so the wait is
			// skipped; any other await failure is ignored because the worker's outcome is already
			// recorded.
			if (!this.barrier.isBroken()) {
				try {
					this.barrier.await();
				} catch (Exception ignored) {
					// No issue here
				}
			}
		}
		return this;
	}

	/**
	 * Retrieve a chunk (must have completed pre-fetch first)
	 * 
	 * @param cacheKey the key under which we have the data
	 * @return the chunk that was previously requested, null otherwise
	 */
	private Chunk2 findFragment(String cacheKey) {
		return chunkCache.find(cacheKey);
	}

	/**
	 * Only Video fragments, or fragments with a zero bit rate, count toward the shared byte total
	 * and the bandwidth stats.
	 */
	public enum MediaType {
		Video, Audio, Text
	}

	/**
	 * Static, so native ingestion is serialized across every Chunkinator instance and not just
	 * within one worker.
	 */
	private static Lock ingestLock = new ReentrantLock();

	/**
	 * Download and ingest a given fragment
	 * 
	 * @param fragment the fragment to download and ingest
	 * @throws Exception if any error occurs
	 */
	private void downloadFragment(final Chunk2 fragment, final URL url) throws Exception {
		// Tries three sources in order: the persistent cache when preferCache is set, else the
		// in-memory segment cache, then HTTP with retries. The finally block always removes the
		// key from the pending set and releases the persistent download claim if this call took
		// it.
		String qosID = "GET: " + fragment.url.toString();
		String key = CacheManager2.buildKey(baseUrl.toString(), qosID, null);
		boolean dlSuccess = false;
		DataResult result = null;
		DataRequest req = null;
		long dlBegin = 0;
		try {
			String shortPath = url.toString().substring(url.toString().lastIndexOf('/'));
			if (preferCache) {
				// markDownloading claims the key for this thread; while another holder has it, the
				// loop sleeps 100 ms between tries, up to 101 sleeps, and the log then reports 100
				// * (100 - (-1)) = 10100 ms. If the claim is never won, dlSuccess stays false and
				// the code goes on to download without the claim.
				if (!CacheManager2.markDownloading(key)) {
					int maxWait = 100; // 10second wait
					do { Thread.sleep(100); } while (!(dlSuccess = CacheManager2.markDownloading(key)) && maxWait-- > 0);
					DRMUtilities.logDebug("SmoothChunkinator", "Chunk is no" + (!dlSuccess ? "w" : "t") + " in progress after waiting for " + (100 * (100 - maxWait)) + " ms");
				} else {
					dlSuccess = true;
					if (CacheManager2.isCached(key)) {
						if (!loadFromCache(fragment, key)) {
							DRMUtilities.logError("SmoothChunkinator", "Error occurred while decrypting chunk!");
						} else {
							dlSuccess = true;
							return;
						}
					}
					// dlSuccess tracks ownership of the claim, not download success, so the
					// finally block releases it even when the cache load failed and the code falls
					// through to HTTP.
					dlSuccess = true;
				}

			} else if (this.chunkCache != null) {
				Chunk2 cachedFragment = findFragment(key);
				if (cachedFragment != null && cachedFragment.getData() != null) {
					fragment.setData(cachedFragment.getData());
					return;
				} else if (chunkCache.pending().contains(key)) {
					// Let's wait for it there
					int maxWait = 200; // 20second wait
					DRMUtilities.logDebug("SmoothChunkinator", "Waiting for chunk...");
					// Polls every 100 ms for at most about 20 s; if the chunk is found after the
					// first sleep, maxWait is 199 and the log reports 100 ms. Only findFragment is
					// checked, so removing the key from pending does not end the wait early.
					while (cachedFragment == null && maxWait-- > 0) {
						Thread.sleep(100);
						cachedFragment = findFragment(key);
					}
					// Have we found the chunk?
					if (cachedFragment == null) {
						DRMUtilities.logWarning("SmoothChunkinator", "Timed out waiting on chunk: " + key);
						// After a timeout the code goes on to download the fragment itself.
						dlSuccess = false;
					} else {
						DRMUtilities.logDebug("SmoothChunkinator", "Chunk fetched after waiting for " + (200 - maxWait) * 100 + " ms");
						if (cachedFragment.getData() != null) {
							DRMUtilities.logDebug("SmoothChunkinator", "Setting data");
							fragment.setData(cachedFragment.getData());
						} else {
							DRMUtilities.logError("SmoothChunkinator", "No data available in retrieved chunk");
						}
						return;
					}
				}
			}

			// Offline mode is checked only after both caches had their chance, so cached fragments
			// can still be served while offline.
			if (DRMUtilities.offlineMode) {
				DRMUtilities.logWarning("SmoothChunkinator", "In offline mode, will not download required data");
				throw new DRMAgentException("In offline mode, can not download data", DRMError.IO_HTTP_OFFLINE_MODE_ERROR);
			}

			// Only generic exceptions use up a retry; interruption, MediaRetrievalException and
			// DRMAgentException, including the short-read error below, end the attempt at once.
			// With maxRetries of zero no request is made and the fragment is left without data.
			int rCount = 0;
			while (rCount < this.maxRetries) {
				try {
					DRMUtilities.logDebug("SmoothChunkinator", "Making request for: %s (index %d)", shortPath, fragment.index);
					dlBegin = System.currentTimeMillis();
					req = new DataRequest(key, HttpMethod.GET, url, 0, false);
					req.streaming = true;
					// Go get the data
					result = new DataResult();
					HttpDataRetriever.downloadInto(req, result);
					// Get the amount of time it took to connect
					final long firstByteDelta = System.currentTimeMillis() - dlBegin;
					// The delay is only logged; it does not abort or retry the request.
					if (firstByteDelta > 1000) {
						DRMUtilities.logWarning("SmoothChunkinator", "Took more than 1 second to retrieve basic headers, not ideal conditions to work under: " + firstByteDelta);
					}

					if (Thread.currentThread().isInterrupted()) {
						throw new InterruptedException("Download has been interrupted, will bail");
					}

					final int length = result.contentLength;
					final InputStream bufferedStream = result.stream;
					final BandwidthMonitorStream is = new BandwidthMonitorStream(new BufferedInputStream(bufferedStream), fragment.url);
					// The pooled buffer is sized from the response's content length, and the
					// short-read check below compares against that same value.
					final ByteBuffer dataBuffer = (ByteBuffer) ObjectPool.getByteBufferPool().acquire(length);
					try {
						try {
							// Read the data we expect to get
							long readLength = StreamBufferUtils.readFullyIntoByteBuffer(is, length, dataBuffer);
							// flip sets the limit to the bytes written and the position to 0, so
							// readers see exactly the downloaded data.
							dataBuffer.flip();
							if (readLength != length) {
								DRMUtilities.logError("SmoothChunkinator", "Read data length does not match total length expected (" + readLength + " != " + length + ")");
								throw new DRMAgentException("Not enough data read (expected " + length + " but got " + readLength + ")",
										DRMError.IO_HTTP_READ_ERROR);
							}
						} finally {
							// Close here to signal to the stream that it can apply any needed info to the stats
							is.close();
						}
						final long dlEnd = System.currentTimeMillis();
						// The stream fills in its statistics when it is closed, which the inner
						// finally always does before this check.
						if (is.statistics == null) {
							throw new DRMAgentException("No statistics available, have you closed the stream?", DRMError.INVALID_STATE);
						}
						final BandwidthMonitorStatistics stats = is.statistics;
						if (fragment.bitRate == 0 || fragment.type == MediaType.Video) {
							this.bytesDownloaded.addAndGet(length);
							this.downloadStats.add(stats);
						}

						if (DRMUtilities.lock.isQOSEnabled()) {
							final QOSInfo.DownloadedDataFragment sample = new QOSInfo.DownloadedDataFragment();
							sample.setDownloadedDataFragment(result.contentType, stats.byteCount, dlEnd - dlBegin, HttpURLConnection.HTTP_OK, fragment.index);
							sample.setURL(url);
							sample.mEndTime = dlEnd;
							sample.mStartTime = dlBegin;
							sample.mDurationUntilData = firstByteDelta;
							// operationTime is divided by 1,000,000, so a value of 250,000,000
							// becomes 250 ms.
							sample.mDurationInIO = stats.operationTime / 1000000L; // Converted to ms
							fragment.fragment.addDownloadedDataFragment(sample);
						}

						// Update the cache with the freshly downloaded data
						if (preferCache) {
							CacheManager2.storeItem(CacheManager2.createMediaContentFromBuffer(key, "GET", HttpURLConnection.HTTP_OK, null, length, dataBuffer));
							// The position is rewound so deliverChunk reads the buffer from its
							// start however storeItem has consumed it.
							dataBuffer.position(0); // Reset the buffer position
						}

						if (Thread.currentThread().isInterrupted()) {
							throw new InterruptedException("Have been interrupted, will bail");
						}

						// deliverChunk reports native errors through the failed flag instead of
						// throwing, so the code after it still runs and the loop still breaks.
						deliverChunk(fragment, dataBuffer, length);

						if (this.chunkCache != null) {
							this.chunkCache.store(key, fragment);
							this.chunkCache.pending().remove(key);
						}
					} catch (Throwable t) {
						// Give the buffer back to the pool on any failure
						ObjectPool.getByteBufferPool().release(dataBuffer);
						throw t;
					}
					// A fragment that is not native-backed keeps this buffer as its data, so the
					// buffer goes back to the pool only when native ingest was used.
					if (fragment.nativeBacked) {
						ObjectPool.getByteBufferPool().release(dataBuffer);
					}
					break;
				} catch (InterruptedException e) {
					throw e;
				} catch (MediaRetrievalException e) {
					DRMUtilities.logError("SmoothChunkinator", "Media retrival error while retrieving fragment: " + e.getMessage(), e);
					this.error = e.getDRMError() == null ? DRMError.IO_HTTP_ERROR : e.getDRMError();
					this.failed = true;
					throw e;
				} catch (DRMAgentException e) {
					DRMUtilities.logError("SmoothChunkinator", "Exception while retrieving fragment: " + e.getMessage(), e);
					this.error = e.getDRMError() == null ? DRMError.IO_HTTP_ERROR : e.getDRMError();
					this.failed = true;
					throw e;
				} catch (Exception e) {
					DRMUtilities.logError("SmoothChunkinator", "Error occurred while making request: " + e.getMessage(), e);
					rCount++;
					if (rCount >= this.maxRetries) {
						DRMUtilities.logError("SmoothChunkinator", "Max retries reached (" + rCount + "), will error out");
						throw e;
					}
					DRMUtilities.logDebug("SmoothChunkinator", "Will retry the request (%d/%d tries)", rCount, this.maxRetries);
					// Clears any error state left by the failed attempt so that it is not reported
					// if the retry succeeds.
					this.errorMessage = null;
					this.failed = false;
					this.error = null;
				}
			}
		} finally {
			// Unregister from the download map
			if (this.chunkCache != null) {
				this.chunkCache.pending().remove(key);
			}
			if (dlSuccess) {
				CacheManager2.markDownloaded(key);
			}
		}
	}

	/**
	 * Reads a persistent cache entry fully into a pooled buffer and delivers it. Returns false
	 * only when no entry exists; the entry's stream is always closed, and the buffer goes back to
	 * the pool only for native-backed fragments, as in downloadFragment.
	 */
	private boolean loadFromCache(final Chunk2 fragment, final String key) throws InterruptedException, IOException {
		final CacheEntry content = CacheManager2.loadMediaContent(key);
		boolean success = false;
		if (content != null) {
			try {
				if (Thread.currentThread().isInterrupted()) {
					throw new InterruptedException("Have been interrupted, will bail");
				} else {
					final ByteBuffer dataBuffer = (ByteBuffer) ObjectPool.getByteBufferPool().acquire(content.getContentLength());
					try {
						// Read it all in the the byte buffer
						StreamBufferUtils.readFullyIntoByteBuffer(content.getInputStream(), content.getContentLength(), dataBuffer);
						dataBuffer.flip();
						deliverChunk(fragment, dataBuffer, content.getContentLength());
					} finally {
						if (fragment.nativeBacked) {
							// Release it back to the pool
							ObjectPool.getByteBufferPool().release(dataBuffer);
						}
					}
				}
				// success is set even if deliverChunk flagged a native error; that error is left
				// to the failed check in downloadFragments.
				success = true;
			} finally {
				// Close the stream
				content.getInputStream().close();
			}
		} else {
			DRMUtilities.logInfo("SmoothChunkinator", "Did not find chunk in cache: " + key);
		}
		return success;
	}

	/**
	 * Returns 0 on success and a negative error code otherwise, filling the given DataChunk with
	 * the decrypted size and reference when it succeeds.
	 */
	private native int ingestDataChunkByteBuffer(final long session, final boolean nativeBacked, final ByteBuffer buffer, final int size, final DataChunk result);

	/**
	 * Ingest the data into the native player OR attach to chunk if it's in memory (will never be native-backed in this case)
	 * 
	 * @param fragment The chunk2 to attach to
	 * @param data The data to ingest/attach
	 * @param dataLength The length of the data buffer
	 */
	private void deliverChunk(final Chunk2 fragment, final ByteBuffer data, final int dataLength) {
		// For in-memory fragments the buffer itself becomes the fragment's data; for native-backed
		// ones it is ingested under the shared lock and the resulting DataChunk is attached only
		// when the call returns 0.
		int error = 0;
		final DataChunk result = new DataChunk();
		final long iBegin = System.currentTimeMillis();
		// Decrypt here
		if (!fragment.nativeBacked) {
			result._data = data;
			result._dataSize = dataLength;
			fragment.setData(result);
		} else {
			ingestLock.lock();
			try {
				// The nativeBacked argument is derived from the session handle, so a handle of
				// zero passes false even for a native-backed fragment.
				error = this.ingestDataChunkByteBuffer(this.sessionHandle, this.sessionHandle != 0, data, dataLength, result);
			} finally {
				ingestLock.unlock();
			}
			final long iEnd = System.currentTimeMillis();
			if (error == 0) {
				DRMUtilities.logDebug("SmoothChunkinator", "%d byte(s) decrypted into %d byte(s) @ %d in %d millisecond(s)", dataLength, result._dataSize, result._dataReference, iEnd - iBegin);
				fragment.setData(result);
			} else {
				DRMUtilities.logError("SmoothChunkinator", "Error occurred while decrypting chunk: " + error + " last error: " + DRMAgentNativeBridge.getLastError());
				this.failed = true;
				// Known native codes map to specific DRMError values, for example -7 to NO_RIGHTS,
				// and any other nonzero code becomes GENERAL_DRM_ERROR.
				switch (error) {
					case -51:
						this.error = DRMError.STREAM_BLACKOUT;
						break;
					case -22:
						this.error = DRMError.POLICY_CHECK_FAILURE;
						break;
					case -7:
						this.error = DRMError.NO_RIGHTS;
						break;
					case -6:
						this.error = DRMError.UNTRUSTED_TIME;
						break;
					default:
						this.error = DRMError.GENERAL_DRM_ERROR;
						break;
				}
				this.errorMessage = "Error occurred while decrypting chunk: " + error;
			}
		}
	}
}
