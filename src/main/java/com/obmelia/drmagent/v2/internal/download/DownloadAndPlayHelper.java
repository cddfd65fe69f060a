package com.obmelia.drmagent.v2.internal.download;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContentFormat;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMAgentNativeBridge;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.cache.CacheManager2;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo.CachedAudioTrack;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo.CachedChunk;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo.CachedSubtitleTrack;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo.CachedVideoTrack;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo.PartTarget;
import com.obmelia.drmagent.v2.qos.QOSInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Helper class used to coordinate a download and play session.
 */
public final class DownloadAndPlayHelper
{
	private static String TAG = "DownloadAndPlayHelper";

	/**
	 * Retry count shared by all segment retrievals.
	 */
	private AtomicInteger retryCount		= new AtomicInteger(0);

	/**
	 * Size of the job pool for executing concurrent download of full segments.
	 */
	private int jobPoolSize					= 2;

	/**
	 * Size of the download pool used to execute concurrent download of segment items.
	 */
	private int segmentPoolSize				= 3;

	/**
	 * Batch size for progress delivery.
	 */
	private int progressBatchSize			= 5;

	/**
	 * Set when a fatal error occurred while downloading.
	 */
	private boolean fatalError				= false;

	/**
	 * Thread executing the download.
	 */
	private Thread downloadThread			= null;

	/**
	 * Reference to the DRM content.
	 */
	private DRMContentImpl content			= null;

	/**
	 * Flag stating whether the download is to continue or not.
	 */
	private volatile boolean running		= true;

	/**
	 * Target retriever.
	 */
	private SegmentListener segmentDownloader = null;

	/**
	 * Cache lookup to use for caching.
	 */
	private CacheLookup mediaCache			= null;

	/**
	 * Media source to cache.
	 */
	private DownloadRequest mediaSource	= null;

	/**
	 * Listener.
	 */
	private DownloadListener listener		= null;

	/**
	 * Future of the scheduling job.
	 */
	public Future<Object> schedulerFuture	= null;

	/**
	 * Executor service for downloading segments.
	 */
	public ExecutorService segmentExecutor	= null;

	/**
	 * Executor service for executing download jobs.
	 */
	public ExecutorService jobExecutor		= null;
	
	/**
	 * Max number of retries allowed, default to 5
	 */
	private int maxRetries					= 5;
	
	/**
	 * Whether cached parts are validated before they are scheduled.
	 */
	private boolean validateCache			= false;
	
	/**
	 * Whether to wait before re-attempting a failed retrieval.
	 */
	private boolean retryDelayEnabled		= false;
	
	/**
	 * Only used when retry delay is enabled; the value is in seconds.
	 */
	private int retryDelaySeconds			= -1;
	
	public final void setMaxRetries(int maxRetries) {
		this.maxRetries = maxRetries;
	}
	
	public final void setRetryDelayEnabled(boolean retryDelayEnabled) {
		this.retryDelayEnabled = retryDelayEnabled;
	}
	
	public final void setRetryDelaySeconds(int retryDelaySeconds) {
		this.retryDelaySeconds = retryDelaySeconds;
	}

	/**
	 * Executor used to execute scheduling, the execution of jobs triggered by scheduler
	 * is done on the jobs executor owned by this class.
	 */
	public ExecutorService schedulerExecutor = null;

	/**
	 * Download job helper interface.
	 */
	public interface SegmentListener
	{
		/**
		 * Called to retrieve a segment part.
		 *
		 * @param target The target segment.
		 */
		public void onSegmentReady(PartTarget target, QOSInfo.MediaFragment downloaded) throws InterruptedException, IOException;
	};

	/**
	 * Helper object holding information about a download job. Job is to download a full media item but associated
	 * download requests may also contain optional audio requests which will drag along when downloading
	 * a full media item for the 'active' quality level.
	 */
	public final static class DownloadJobSpec
	{
		final CachedChunk mediaItem;
		final List<CachedChunk> primaryRequests;
		final List<CachedChunk> secondaryRequests;

		public DownloadJobSpec(final CachedChunk mediaItem,
							   final List<CachedChunk> primaryRequests,
							   final List<CachedChunk> secondaryRequests)
		{
			this.primaryRequests = primaryRequests;
			this.secondaryRequests = secondaryRequests;
			this.mediaItem = mediaItem;
		}
	};

	/**
	 * Download job execution.
	 */
	public final class DownloadJob implements Callable
	{
		private DownloadJobSpec job				= null;
		private CountDownLatch latch 			= null;
		private ExecutorService executor		= null;

		public DownloadJob(final DownloadJobSpec job, final CountDownLatch latch, final ExecutorService executor)
		{
			this.job = job;
			this.latch = latch;
			this.executor = executor;
		}

		@Override
		public Object call() throws Exception
		{
			return runJob();
		}

		/**
		 * Runs the job.
		 *
		 * @return The job specification.
		 *
		 * @throws Exception Thrown in case an exception occurs while running the job.
		 */
		private DownloadJobSpec runJob() throws Exception
		{
			// When another download already holds this media item, the job returns at once without
			// touching the complete flags, and the scheduler still counts it as finished.
			if(!CacheManager2.markDownloading(job.mediaItem.name))
			{
				DRMUtilities.logDebug(TAG, "Completed download job for %d", job.mediaItem.index);

				return job;
			}

			final List<Future> futures	= new ArrayList<Future>();

			try
			{
				try
				{
					try
					{
						// Queue all fragment downloads
						final QOSInfo.MediaFragment decoding = new QOSInfo.MediaFragment();

						decoding.mBitrate = ((CachedVideoTrack) job.mediaItem.track).getQualityLevel().mBitRate;
						decoding.mForCache = true;
						decoding.mIndex = job.mediaItem.index;

						for(final PartTarget segment : job.mediaItem.parts)
							futures.add(executor.submit(new SegmentRetriever(content, segment, decoding)));

						for(final CachedChunk frag : job.primaryRequests)
							for(final PartTarget target : frag.parts)
								futures.add(executor.submit(new SegmentRetriever(content, target, decoding)));

						for(final CachedChunk frag : job.secondaryRequests)
							for(final PartTarget target : frag.parts)
								futures.add(executor.submit(new SegmentRetriever(content, target, decoding)));

						DRMUtilities.logDebug(TAG, "All downloads queued (%d in total), will allow more jobs to be added", futures.size());
					}
					finally
					{
						// The latch is released in a finally block so the scheduler, which waits
						// on it before queuing the next job, is never left blocked when submitting
						// the part downloads throws.
						latch.countDown();
					}

					if(!running)
						throw new InterruptedException("Shutdown detected, throwing exception as expected");

					if(fatalError)
						throw new InterruptedException("Fatal error detected, throwing exception as expected");

					if(Thread.currentThread().isInterrupted())
						throw new InterruptedException("Interrupt detected, throwing exception as expected");

					// Wait for jobs to complete
					for(final Future dl : futures)
					{
						if(!running)
							throw new InterruptedException("Shutdown detected, throwing exception as expected");

						if(fatalError)
							throw new InterruptedException("Fatal error detected, throwing exception as expected");

						if(Thread.currentThread().isInterrupted())
							throw new InterruptedException("Interrupt detected, throwing exception as expected");

						try
						{
							// Futures are awaited in submission order, so the first failure seen
							// is the first failing future in that order, not the earliest failure
							// in time.
							final PartTarget target = (PartTarget)dl.get();

							DRMUtilities.logDebug(TAG, "Downloaded: " + target.target + "(" + target.chunk.index + ")");
						}
						catch(final ExecutionException e)
						{
							// Setting the shared flag makes every other retriever, job and the
							// scheduler stop at its next check, so one exhausted part ends the
							// whole download.
							fatalError = true;

							DRMUtilities.logError(TAG, "Got exception while downloading: "
									+((e.getCause() != null)?e.getCause().getMessage():"NULL"),
									(e.getCause() != null)?e.getCause():e);

							// Cancel all other downloads
							for(final Future df : futures)
								df.cancel(true);

							// Propagate the download error
							throw ((e.getCause() instanceof Exception)?(Exception)e.getCause():
								new DRMAgentException("Error occurred while retrieving target: "+e.getCause().getMessage(),
										DRMError.UNEXPECTED_CONTENT_ERROR, e.getCause()));
						}
					}

					// Mark the item as complete
					job.mediaItem.complete = true;

					for(final CachedChunk primary : job.primaryRequests)
						primary.complete = true;

					for(final CachedChunk secondary : job.secondaryRequests)
						secondary.complete = true;
				}
				catch(final InterruptedException e)
				{
					// Interrupted, cancel the pending downloads
					for(final Future df : futures)
						df.cancel(true);
				}
			}
			finally
			{
				// The downloading mark is always released, even on failure or interruption, so a
				// later session can claim this media item.
				CacheManager2.markDownloaded(job.mediaItem.name);
			}

			DRMUtilities.logDebug(TAG, "Completed download job for %d", job.mediaItem.index);

			return job;
		}
	};

	/**
	 * Target retrieval task. Retrieve a target using the content added to the cache and calls
	 * onSegmentReady when available.
	 */
	private final class SegmentRetriever implements Callable
	{
		private QOSInfo.MediaFragment fragment = null;

		private DRMContentImpl content = null;
		private PartTarget segment = null;

		public SegmentRetriever(final DRMContentImpl content,
								final PartTarget segment,
								final QOSInfo.MediaFragment fragment)
		{
			this.segment = segment;
			this.content = content;
			this.fragment = fragment;
		}

		@Override
		public Object call() throws Exception
		{
			boolean reattempt = false;
			boolean reattempted = false;
			
			// Retry loop
			do
			{				
				// Reset values
				reattempt = false;
				
				try
				{
					if(!running)
						throw new InterruptedException("Shutdown detected, throwing exception as expected");

					if(fatalError)
						throw new InterruptedException("Fatal error detected, throwing exception as expected");

					if(Thread.currentThread().isInterrupted())
						throw new InterruptedException("Interrupt detected, throwing exception as expected");

					// this method takes care of obtaining the segment content and calling the segment listener
					retrieveSegment();
					
					// A successful re-attempt gives its retry back
					if(reattempted)
					{
						// This applies only once per retriever, however many attempts it took,
						// because the flag is only ever set to true.
						DownloadAndPlayHelper.this.retryCount.decrementAndGet();
					}
				}
				catch(final InterruptedException ex)
				{
					// Interrupted, stop without re-attempting
					throw ex;
				}
				catch(final Exception e)
				{
					DRMUtilities.logError(TAG, "Error occurred while caching: " +e.getMessage(), e);
					
					// The counter is shared by every retriever of this helper, so the limit
					// applies to the failures of all parts together, not to each part.
					int currentRetryCount = DownloadAndPlayHelper.this.retryCount.incrementAndGet();
					// With maxRetries of 5, the fifth failure across all parts counts as fatal and
					// is thrown, instead of being retried.
					if(currentRetryCount >= DownloadAndPlayHelper.this.maxRetries) 
					{
						DRMUtilities.logError(TAG, "Max retries reached, will abort cache retrieval");
						DownloadAndPlayHelper.this.fatalError = true;
						throw e;
					}
					
					DRMUtilities.logWarning(TAG, "Max retries not reached (" + currentRetryCount + "/" + DownloadAndPlayHelper.this.maxRetries + "), will re-attempt cache retrieval");
					
					reattempted = true;
					
					if(DownloadAndPlayHelper.this.retryDelayEnabled)
					{
						DRMUtilities.logWarning(TAG, "Will wait " + DownloadAndPlayHelper.this.retryDelaySeconds + " seconds before next cache retrieval re-attempt");
						// The delay is given in seconds and converted to milliseconds. A negative
						// value, the default, would make sleep throw IllegalArgumentException, so
						// a delay must be set whenever this is enabled.
						Thread.sleep(DownloadAndPlayHelper.this.retryDelaySeconds * 1000);
						DRMUtilities.logWarning(TAG, "Will re-attempt cache retrieval");
					}
					
					reattempt = true;
				}
			} while(reattempt); // Repeat as long as exception occurs during cache entry retrieval
			
			return this.segment;
		}
		
		private PartTarget retrieveSegment() throws Exception
		{
			// For smooth streaming, part downloads that share a cache name are run one at a time;
			// the mark is polled every 100 ms until it is free.
			if(content.getDRMContentFormat() == DRMContentFormat.SMOOTH_STREAMING)
			{
				// Wait until no other download is active for this cache entry
				while(!CacheManager2.markDownloading(segment.cacheName))
					Thread.sleep(100);

				try
				{
					segmentDownloader.onSegmentReady(segment, fragment);
				}
				finally
				{
					// Released in a finally block so a failed part does not keep other retrievers
					// waiting on this cache name forever.
					CacheManager2.markDownloaded(segment.cacheName);
				}
			}
			else
			{
				segmentDownloader.onSegmentReady(segment, fragment);
			}
			
			return this.segment;
		}
	};

	/**
	 * Constructor for the download and cache manager.
	 *
	 * @param content Instance to the content manager.
	 * @param mediaCache The cache.
	 * @param mediaSource The media source to cache.
	 * @param listener Listener.
	 * @param segmentPool The size of the pool used to download the segment parts.
	 * @param jobPoolSize Size of the pool executing the download jobs.
	 * @param progressBatchSize Number of completed segments after which the cache information is stored.
	 * @param validateCache Whether cached parts are validated before they are scheduled.
	 * @throws IOException Thrown if the cache session cannot be opened.
	 */
	public DownloadAndPlayHelper(final DRMContentImpl content,
								 final CacheLookup mediaCache,
								 final DownloadRequest mediaSource,
								 final DownloadListener listener,
								 final int segmentPool,
								 final int jobPoolSize,
								 final int progressBatchSize,
								 final boolean validateCache) throws IOException
	{
		this.content = content;
		this.mediaCache = mediaCache;
		this.mediaSource = mediaSource;
		this.validateCache = validateCache;

		this.segmentDownloader = this.mediaCache.openSession(mediaSource);

		this.listener = listener;
		this.jobPoolSize = jobPoolSize;
		this.segmentPoolSize = segmentPool;
		this.progressBatchSize = progressBatchSize;
	}

	/**
	 * Starts the download thread.
	 */
	public final void startDownload()
	{
		final CountDownLatch started = new CountDownLatch(1);

		if(downloadThread == null)
		{
			DRMUtilities.logDebug(TAG, "Not all segments available, activating download process thread");

			// Start the playback
			downloadThread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					CachedMediaInfo mediaEntry					= null;
					boolean needPartialCompletion				= false;
					int mediaSegmentCount						= 0;
					float mediaDuration 						= 0;

					try
					{
						try
						{
							// Initialize load if not already done
							mediaEntry = mediaCache.findCachedEntry(mediaSource);

							if(mediaEntry == null)
								mediaEntry = mediaCache.loadEntry(mediaSource);

							DRMUtilities.logDebug(TAG, "Active download initializing for: " + mediaEntry.rootUrl );

							// A fully cached entry reports completion to the listener at once and
							// starts no executors, so the executor fields stay null in this case.
							if(mediaEntry.isVideoComplete() == true)
							{
								DRMUtilities.logInfo(TAG, "Content is completely cached, no download started.");

								// The caller blocked in startDownload is released before the
								// listener callbacks run.
								started.countDown();

								final int partCount = mediaEntry.getVideoPartCount();
								final int duration = Math.round(mediaEntry.getVideoDuration());

								if(listener != null)
									listener.onProgress(partCount, duration);

								if(listener != null)
									listener.onStopped(partCount, partCount, duration);

								// Don't keep reference
								downloadThread = null;

								// Download already completed, no work left to do
								DRMUtilities.logDebug(TAG, "Download thread completed");

								return;
							}

							mediaDuration = mediaEntry.getVideoDuration();
							mediaSegmentCount = mediaEntry.getVideoChunkCount();

							// Unlike the calls around it, this call does not check listener for
							// null, so a download that needs work requires a listener.
							listener.onStarted(mediaSegmentCount,
											   mediaEntry.getVideoPartCount(),
											   (int)mediaDuration);

							final List<CachedChunk> videoChunks = mediaEntry.getVideoTrack().getChunks();

							final List<ListIterator<CachedChunk>> audioChunks				= new ArrayList<ListIterator<CachedChunk>>();

							// Add all audio tracks available
							if(!mediaEntry.getAudioTracks().isEmpty())
							{
								for(final CachedAudioTrack audio : mediaEntry.getAudioTracks().values())
								{
									final ListIterator<CachedChunk> audioIt = audio.getChunks().listIterator();

									if(audioIt.hasNext())
										audioChunks.add(audioIt);
								}
							}

							final List<ListIterator<CachedChunk>> subtitleChunks				= new ArrayList<ListIterator<CachedChunk>>();

							// Add all subtitle tracks available
							if(!mediaEntry.getSubtitleTracks().isEmpty())
							{
								for(final CachedSubtitleTrack subtitle : mediaEntry.getSubtitleTracks().values())
								{
									final ListIterator<CachedChunk> subIt = subtitle.getChunks().listIterator();

									if(subIt.hasNext())
										subtitleChunks.add(subIt);
								}
							}

							// Create a worker to retrieve an entire chunk and associated optional audio/subtitle
							final ThreadGroup group = new ThreadGroup("INSIDE");

							segmentExecutor = Executors.newFixedThreadPool(segmentPoolSize, new ThreadFactory()
							{
								int threadNumber	= 0;

								@Override
								public Thread newThread(final Runnable runnable)
								{
									return new Thread(group, runnable, "INSIDE/Downloads/"+(threadNumber));
								}
							});

							jobExecutor = Executors.newFixedThreadPool(jobPoolSize, new ThreadFactory()
							{
								int threadNumber	= 0;

								@Override
								public Thread newThread(final Runnable runnable)
								{
									return new Thread(group, runnable, "INSIDE/DownloadJobs/"+(threadNumber));
								}
							});

							// The queue holds at most 15 submitted jobs; the scheduler waits until
							// the monitoring loop below has taken jobs off before it queues more.
							final BlockingQueue<Future> queuedJobs = new ArrayBlockingQueue<Future>(15);

							// Single threaded scheduler queuing the download jobs
							schedulerExecutor = Executors.newSingleThreadExecutor(new ThreadFactory()
							{
								@Override
								public Thread newThread(final Runnable runnable)
								{
									return new Thread(group, runnable, "INSIDE/DownloadScheduler");
								}
							});

							try
							{
								final CountDownLatch semaphore = new CountDownLatch(1);

								// Schedule the download jobs one media item after the other
								schedulerFuture = schedulerExecutor.submit(new Callable<Object>()
								{
									@Override
									public Object call() throws Exception
									{
										try
										{
											for(final CachedChunk vr : videoChunks)
											{
												if(!running)
													throw new InterruptedException("Shutdown detected, throwing exception as expected");

												if(fatalError)
													throw new InterruptedException("Fatal error detected, throwing exception as expected");

												if(Thread.currentThread().isInterrupted())
													throw new InterruptedException("Interrupt detected, throwing exception as expected");

												if(validateCache) {
													CacheManager2.IntegrityOptions cacheIntegrityOptions = new CacheManager2.IntegrityOptions();
													cacheIntegrityOptions.upstreamCached = false;
													cacheIntegrityOptions.cleanup = false;
													
													CacheManager2.IntegrityReport report = new CacheManager2.IntegrityReport();
													boolean modified = CacheManager2.validatePart(vr, report);
													
													// Each audio and subtitle iterator is stepped
													// forward and back again, so validation only peeks
													// at the matching item and the loading steps below
													// still see it.
													for(final ListIterator<CachedChunk> audioIt : audioChunks) {
														if(audioIt.hasNext())
														{
															final CachedChunk audioEntry = audioIt.next(); 
															
															modified |= CacheManager2.validatePart(audioEntry, report);
															audioIt.previous();
														}
													}

													// Validate all the matching subtitles
													for(final ListIterator<CachedChunk> subIt : subtitleChunks) 
													{
														if(subIt.hasNext())
														{
															final CachedChunk subEntry = subIt.next();
															modified |= CacheManager2.validatePart(subEntry, report);
															subIt.previous();
														}
													}
													
													if(modified) {
														DRMUtilities.logDebug(TAG, "Validation made cached media item 'dirty'");
													}
												}
												
												// Load all the matching audio parts
												final List<CachedChunk> currentAudio			= new ArrayList<CachedChunk>();

												for(final ListIterator<CachedChunk> audioIt : audioChunks)
												{
													if(audioIt.hasNext())
													{
														final CachedChunk audioEntry = audioIt.next();

														currentAudio.add(audioEntry);
													}
												}

												// Load all the matching subtitles
												final List<CachedChunk> currentSub = new ArrayList<CachedChunk>();

												for(final ListIterator<CachedChunk> subIt : subtitleChunks)
												{
													if(subIt.hasNext())
													{
														final CachedChunk subEntry = subIt.next();

														currentSub.add(subEntry);
													}
												}

												// Complete chunks are skipped only after their
												// matching audio and subtitle items have been
												// consumed, to keep the tracks in step.
												if(vr.complete)
													continue;

												final CountDownLatch latch	= new CountDownLatch(1);

												if(!running)
													throw new InterruptedException("Shutdown detected, throwing exception as expected");

												if(fatalError)
													throw new InterruptedException("Fatal error detected, throwing exception as expected");

												if(Thread.currentThread().isInterrupted())
													throw new InterruptedException("Interrupt detected, throwing exception as expected");

												final Future job = jobExecutor.submit(new DownloadJob(new DownloadJobSpec(vr,
																																   currentAudio,
																																   currentSub),
																									  latch, segmentExecutor));

												try
												{
													// Wait until the job has queued all of its downloads
													latch.await();

													// Signal that the download has started
													started.countDown();

													// Retry until the job queue has room for the job
													while(!queuedJobs.offer(job))
													{
														Thread.sleep(150);

														if(!running)
															throw new InterruptedException("Shutdown detected, throwing exception as expected");

														if(fatalError)
															throw new InterruptedException("Fatal error detected, throwing exception as expected");

														if(Thread.currentThread().isInterrupted())
															throw new InterruptedException("Interrupt detected, throwing exception as expected");
													}
												}
												catch(final InterruptedException e)
												{
													// A job that cannot be queued is cancelled. The
													// checks that follow then turn the stop into an
													// InterruptedException for the scheduler.
													job.cancel(true);
												}

												if(!running)
													throw new InterruptedException("Shutdown detected, throwing exception as expected");

												if(fatalError)
													throw new InterruptedException("Fatal error detected, throwing exception as expected");

												if(Thread.currentThread().isInterrupted())
													throw new InterruptedException("Interrupt detected, throwing exception as expected");

												// Wait before next one is queued
												semaphore.await();
											}

											return null;
										}
										catch(final InterruptedException e)
										{
											DRMUtilities.logError(TAG, "Download job scheduler was interrupted while running: "
													+((running == true)?"not shutdown":"shutdown"));

											return null;
										}
										catch(final DRMAgentException e)
										{
											DRMUtilities.logError(TAG, "Error occurred during scheduling: "
													+e.getMessage(), e);

											throw e;
										}
										catch(final Exception e)
										{
											DRMUtilities.logError(TAG, "Error occurred during scheduling: "
													+e.getMessage(), e);

											throw new DRMAgentException("Error occurred during scheduling: "+e.getMessage(),
													DRMError.UNEXPECTED_CONTENT_ERROR, e);
										}
										finally
										{
											// The started latch is also released here, so
											// startDownload returns when scheduling stops before
											// any job was queued.
											started.countDown();
										}
									}
								});

								DRMUtilities.logDebug(TAG, "All jobs submitted, will await completion");

								// Download completed when all segments are downloaded
								int progressBatchCount	= progressBatchSize;

								// The loop ends only when the scheduler has finished and every
								// queued job has been taken off the queue, so jobs queued just
								// before the scheduler returns are still awaited and reported.
								while(!schedulerFuture.isDone() || !queuedJobs.isEmpty())
								{
									if(!running)
										throw new InterruptedException("Shutdown detected, throwing exception as expected");

									if(fatalError)
										throw new InterruptedException("Fatal error detected, throwing exception as expected");

									if(Thread.currentThread().isInterrupted())
										throw new InterruptedException("Interrupt detected, throwing exception as expected");

									// Wait for the next queued job
									final Future job = queuedJobs.poll(1000, TimeUnit.MILLISECONDS);

									try
									{
										try
										{
											if(job != null)
											{
												// Rethrows the job's failure as an
												// ExecutionException, handled below by cancelling
												// the scheduler and all queued jobs.
												final DownloadJobSpec spec = (DownloadJobSpec)job.get();

												DRMUtilities.logDebug(TAG, "Completed download of segment: "
														+spec.mediaItem.index);

												// The counters start from the entry's existing chunk
												// count and duration, so the values given to the
												// listener include what was cached before.
												mediaSegmentCount ++;
												mediaDuration += spec.mediaItem.duration;

												listener.onSegmentDownloaded(spec.mediaItem.index,
																   mediaSegmentCount,
																   mediaEntry.getVideoPartCount(),
																   (int)mediaDuration);

												// Persist cache content in batches
												progressBatchCount --;

												// With a batch size of 5, the entry is stored after
												// the 5th, 10th, 15th completed job and so on; the
												// rest is stored once the loop ends.
												if(progressBatchCount == 0)
												{
													CacheManager2.storeItem(mediaEntry);

													progressBatchCount = progressBatchSize;
												}
											}
										}
										finally
										{
											// Allow new jobs to be queued
											semaphore.countDown();
										}
									}
									catch(final ExecutionException e)
									{
										DRMUtilities.logError(TAG, "Error while evaluating download jobs: "
												+e.getCause().getMessage());

										// If a fatal error was encountered, just cancel the job related to the segment scheduler
										schedulerFuture.cancel(true);

										for(final Future running : queuedJobs)
											running.cancel(true);

										throw e.getCause();
									}
								}

								// Reached only when every job finished; the entry is then stored
								// and final progress is reported.
								needPartialCompletion = true;
							}
							catch(final InterruptedException e)
							{
								// A stop requested through stopDownload is not reported to the
								// listener as an error.
								if(!running)
								{
									DRMUtilities.logDebug(TAG, "Received error but we are shutdown, will ignore");
								}
								else
								{
									// If a fatal error was encountered, just cancel the job related to the segment scheduler
									if(schedulerFuture != null)
									{
										schedulerFuture.cancel(true);
									}

									for(final Future running : queuedJobs)
										running.cancel(true);

									if(DRMError.CACHE_CONTENT_RETRIEVAL_ERROR != null && listener != null)
										listener.onError(DRMError.CACHE_CONTENT_RETRIEVAL_ERROR);
								}

								needPartialCompletion = true;
							}
							catch(final DRMAgentException e)
							{
								// A DRM error of type INTERRUPTED counts as a normal stop:
								// progress so far is stored and no error is reported.
								if(e.getDRMError() == DRMError.INTERRUPTED)
								{
									needPartialCompletion = true;
								}
								else
								{
									if(!running)
									{
										DRMUtilities.logDebug(TAG, "Received error but we are shutdown, will ignore");
									}
									else
									{
										if(e != null)
											DRMUtilities.logError(TAG, "Error received: " + e.getMessage(), e);

										// If a fatal error was encountered, just cancel the job related to the segment scheduler
										if(schedulerFuture != null)
											schedulerFuture.cancel(true);

										for(final Future running : queuedJobs)
											running.cancel(true);

										if(e.getDRMError() != null && listener != null)
											listener.onError(e.getDRMError());
									}
								}
							}
							catch(final Throwable e)
							{
								if(!running)
								{
									DRMUtilities.logDebug(TAG, "Received error but we are shutdown, will ignore");
								}
								else
								{
									if(e != null)
										DRMUtilities.logError(TAG, "Error received: "+e.getMessage(), e);

									// If a fatal error was encountered, just cancel the job related to the segment scheduler
									if(schedulerFuture != null)
										schedulerFuture.cancel(true);

									for(final Future running : queuedJobs)
										running.cancel(true);

									if(DRMError.CACHE_CONTENT_RETRIEVAL_ERROR != null && listener != null)
										listener.onError(DRMError.CACHE_CONTENT_RETRIEVAL_ERROR);
								}
							}
							finally
							{
								// Terminate active background threads
								segmentExecutor.shutdown();
								jobExecutor.shutdown();
								schedulerExecutor.shutdown();
							}

							// Store the current cache item
							if(needPartialCompletion == true)
							{
								// The interrupt status is cleared while the entry is stored, so
								// blocking I/O in storeItem is not stopped by the pending
								// interrupt. It is set again afterwards.
								final boolean interrupted = (Thread.interrupted()); // Clear thread interruption status

								CacheManager2.storeItem(mediaEntry);

								if(interrupted == true)
									Thread.currentThread().interrupt();

								final int duration = Math.round(mediaDuration);

								if(mediaEntry.isVideoComplete() == true && listener != null)
									listener.onProgress(mediaEntry.getVideoPartCount(), duration);

								if(listener != null)
									listener.onStopped(mediaSegmentCount, mediaEntry.getVideoPartCount(), (int)mediaDuration);
							}

							// Don't keep reference
							downloadThread = null;
						}
						catch(final Throwable e)
						{
							// Loading or storing the cache information failed
							downloadThread = null;

							DRMUtilities.logError(TAG, "Error loading cache information: "+e.getMessage(), e);

							if(listener != null)
								listener.onError(DRMError.CACHE_CONSISTENCY_ERROR);
						}
					}
					finally
					{
						// Ensures startDownload never waits forever, whichever path the thread
						// takes.
						started.countDown();
					}

					DRMUtilities.logDebug(TAG, "Download thread completed");
				}
			}, "INSIDE/DownloadAndPlayThread");

			downloadThread.start();

			try
			{
				// Blocks until the first job has queued its downloads, the content turns out to be
				// fully cached, or the thread ends.
				started.await();
			}
			catch(final InterruptedException e)
			{
				DRMUtilities.logWarning(TAG, "Interrupted while waiting for download thread to be started", new Object[]{});
			}
		}
	}

	/**
	 * Stops the download.
	 */
	public final void stopDownload()
	{
		// Called before the running flag is cleared, on the thread that calls stopDownload.
		DRMAgentNativeBridge.disableHTTPCachingForThread();

		// Cleared first so that every loop and task checking the flag stops at its next check,
		// even one that missed the interrupt.
		running = false;

		// Read once into a local, because the download thread sets the field to null when it ends.
		final Thread thread = downloadThread;

		if(thread != null)
		{
			if(schedulerFuture != null)
				schedulerFuture.cancel(true);

			if(jobExecutor != null)
				jobExecutor.shutdown();

			if(segmentExecutor != null)
				segmentExecutor.shutdown();

			if(schedulerExecutor != null)
				schedulerExecutor.shutdown();

			DRMUtilities.logDebug(TAG, "Stopping download thread ...");

			// Interrupting the download thread wakes the monitoring loop from its one second poll.
			thread.interrupt();
		}
	}

	/**
	 * Waits for the download thread to terminate.
	 */
	public final void waitForDownloadThread()
	{
		if(downloadThread != null)
		{
			// Polls every 150 ms until the download thread clears its own reference when it ends;
			// an interrupt while sleeping is ignored and the wait goes on.
			while(downloadThread != null)
			{
				if(downloadThread.isAlive() == true)
				{
					DRMUtilities.logDebug(TAG, "Waiting for download thread to die ...");

					try
					{
						Thread.sleep(150);
					}
					catch(final InterruptedException e)
					{
					}
				}
			}
			
			// Release local reference to content
			this.content = null;
		}
	}
}
