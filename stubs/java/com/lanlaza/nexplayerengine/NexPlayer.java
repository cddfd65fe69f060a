// Stand-in for the NexPlayer engine (an outside player engine, not part of this project): it plays
// nothing, but goes through the engine's states (open, start, pause, resume, seek, stop, close,
// release) and calls its listener back from its own thread as the engine does, with the position it
// is given and the duration in contentDuration, reporting the time while playing.
package com.lanlaza.nexplayerengine;

import android.content.Context;
import android.view.SurfaceHolder;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class NexPlayer {

	public static boolean a;
	public static boolean controlFlag;

	/** Length in milliseconds of every content the stand-in opens. */
	public static volatile int contentDuration = 600000;

	/** Milliseconds between two onTime reports while playing. */
	public static volatile int timeInterval = 500;

	public static final int NEXPLAYER_STATE_NONE = 0;
	public static final int NEXPLAYER_STATE_CLOSED = 1;
	public static final int NEXPLAYER_STATE_STOP = 2;
	public static final int NEXPLAYER_STATE_PLAY = 3;
	public static final int NEXPLAYER_STATE_PAUSE = 4;

	public static final int NEXPLAYER_ASYNC_CMD_OPEN_LOCAL = 1;
	public static final int NEXPLAYER_ASYNC_CMD_OPEN_STREAMING = 2;
	public static final int NEXPLAYER_ASYNC_CMD_CLOSE = 4;
	public static final int NEXPLAYER_ASYNC_CMD_START_LOCAL = 5;
	public static final int NEXPLAYER_ASYNC_CMD_START_STREAMING = 6;
	public static final int NEXPLAYER_ASYNC_CMD_STOP = 8;
	public static final int NEXPLAYER_ASYNC_CMD_PAUSE = 9;
	public static final int NEXPLAYER_ASYNC_CMD_RESUME = 10;
	public static final int NEXPLAYER_ASYNC_CMD_SEEK = 11;

	public static final int NEXERROR_NONE = 0;
	public static final int NEXERROR_INVALID_STATE = 2;
	public static final int NEXERROR_SOURCE_OPEN = 3;

	public enum NexProperty {
		SUPPORT_ABR, SUPPORT_APPLE_HTTP, SUPPORT_LOCAL, SUPPORT_PD, SUPPORT_RDT, SUPPORT_RTSP, SUPPORT_WMS,
		AV_SYNC_OFFSET, ENABLE_TRACKDOWN, TRACKDOWN_VIDEO_RATIO, SET_CEA608_TYPE, USERAGENT_STRING
	}

	public enum NexErrorCode {
		NONE(NEXERROR_NONE), INVALID_STATE(NEXERROR_INVALID_STATE), SOURCE_OPEN_ERROR(NEXERROR_SOURCE_OPEN);

		private final int code;

		NexErrorCode(int code) {
			this.code = code;
		}

		public int getIntegerCode() {
			return code;
		}
	}

	public interface IVideoRendererListener {
		void onVideoRenderPrepared(NexPlayer player);
		void onVideoRenderCreate(NexPlayer player, int width, int height, Object rgbBuffer);
		void onVideoRenderDelete(NexPlayer player);
		void onVideoRenderRender(NexPlayer player);
		void onVideoRenderCapture(NexPlayer player, int width, int height, int pixelByteSize, Object bitmap);
	}

	public interface IReleaseListener {
		void onPlayerRelease(NexPlayer player);
	}

	public interface IListener {
		void onEndOfContent(NexPlayer player);
		void onStartVideoTask(NexPlayer player);
		void onStartAudioTask(NexPlayer player);
		void onTime(NexPlayer player, int time);
		void onProgramTime(NexPlayer player, String tag, int offset);
		void onError(NexPlayer player, NexErrorCode errorCode);
		void onSignalStatusChanged(NexPlayer player, int previousStatus, int newStatus);
		void onStateChanged(NexPlayer player, int previousState, int newState);
		void onRecordingErr(NexPlayer player, int error);
		void onRecordingEnd(NexPlayer player, int success);
		void onRecording(NexPlayer player, int recDuration, int recSize);
		void onTimeshiftErr(NexPlayer player, int error);
		void onTimeshift(NexPlayer player, int currentTime, int totalTime);
		void onAsyncCmdComplete(NexPlayer player, int command, int result, int param1, int param2);
		void onRTSPCommandTimeOut(NexPlayer player);
		void onPauseSupervisionTimeOut(NexPlayer player);
		void onDataInactivityTimeOut(NexPlayer player);
		void onBufferingBegin(NexPlayer player);
		void onBufferingEnd(NexPlayer player);
		void onBuffering(NexPlayer player, int progress);
		void onAudioRenderPrepared(NexPlayer player);
		void onAudioRenderCreate(NexPlayer player, int samplingRate, int channelNum);
		void onAudioRenderDelete(NexPlayer player);
		void onVideoRenderPrepared(NexPlayer player);
		void onVideoRenderCreate(NexPlayer player, int width, int height, Object rgbBuffer);
		void onVideoRenderDelete(NexPlayer player);
		void onVideoRenderRender(NexPlayer player);
		void onVideoRenderCapture(NexPlayer player, int width, int height, int pixelByteSize, Object bitmap);
		void onTextRenderInit(NexPlayer player, int numTracks);
		void onTextRenderRender(NexPlayer player, int trackIndex, NexClosedCaption caption);
		void onTimedMetaRenderRender(NexPlayer player, NexID3TagInformation tagInformation);
		void onStatusReport(NexPlayer player, int message, int param1);
		void onDownloaderError(NexPlayer player, int message, int param1);
		void onDownloaderAsyncCmdComplete(NexPlayer player, int message, int param1, int param2);
		void onDownloaderEventBegin(NexPlayer player, int param1, int param2);
		void onDownloaderEventProgress(NexPlayer player, int param1, int param2, long param3, long param4);
		void onDownloaderEventComplete(NexPlayer player, int param1);
		void onDownloaderEventState(NexPlayer player, int param1, int param2);
		void onPictureTimingInfo(NexPlayer player, NexPictureTimingInfo[] pictureTimingInfos);
		void onHTTPResponse(NexPlayer player, String response);
		void onHTTPRequest(NexPlayer player, String request);
		String onModifyHttpRequest(NexPlayer player, int param1, Object param2);
	}

	private final ScheduledExecutorService events = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "NexPlayer stand-in");
			thread.setDaemon(true);
			return thread;
		}
	});

	private final Map<NexProperty, Object> properties = new EnumMap<NexProperty, Object>(NexProperty.class);
	private volatile IListener listener;
	private volatile IVideoRendererListener videoRendererListener;
	private NexALFactory alFactory;
	private volatile int state = NEXPLAYER_STATE_NONE;
	private boolean streaming;
	private int duration;
	private int position;
	private long playingSince;
	private ScheduledFuture<?> ticker;

	public boolean init(Context context, int logLevel) {
		if (state != NEXPLAYER_STATE_NONE) {
			return false;
		}
		setState(NEXPLAYER_STATE_CLOSED);
		return true;
	}

	public void setNexALFactory(NexALFactory factory) {
		alFactory = factory;
	}

	public boolean isInitialized() {
		return state != NEXPLAYER_STATE_NONE;
	}

	public void setListener(IListener listener) {
		this.listener = listener;
	}

	public void setVideoRendererListener(IVideoRendererListener listener) {
		this.videoRendererListener = listener;
	}

	/**
	 * Properties are only stored in the map and nothing reads them back, while the real engine
	 * applies them to playback.
	 */
	public int setProperty(NexProperty property, int value) {
		properties.put(property, value);
		return NEXERROR_NONE;
	}

	public int setProperty(NexProperty property, String value) {
		properties.put(property, value);
		return NEXERROR_NONE;
	}

	/**
	 * Only a null or empty path fails, reported as a source-open error through onAsyncCmdComplete
	 * while the call itself still returns NEXERROR_NONE; the content at the path is never read
	 * here, whereas the real engine opens that stream, and subtitlePath, transportType and
	 * bufferingTime are ignored.
	 */
	public synchronized int open(String path, String subtitlePath, int type, int transportType, int bufferingTime) {
		if (state != NEXPLAYER_STATE_CLOSED) {
			return NEXERROR_INVALID_STATE;
		}
		streaming = type == 1;
		final int command = streaming ? NEXPLAYER_ASYNC_CMD_OPEN_STREAMING : NEXPLAYER_ASYNC_CMD_OPEN_LOCAL;
		if (path == null || path.length() == 0) {
			complete(command, NEXERROR_SOURCE_OPEN);
			return NEXERROR_NONE;
		}
		// Every opened item gets contentDuration, read once at this point, instead of the length
		// the real engine takes from the content; changing contentDuration later affects only the
		// next open.
		duration = contentDuration;
		position = 0;
		setState(NEXPLAYER_STATE_STOP);
		complete(command, NEXERROR_NONE);
		return NEXERROR_NONE;
	}

	public synchronized int start(int msec) {
		if (state != NEXPLAYER_STATE_STOP) {
			return NEXERROR_INVALID_STATE;
		}
		position = Math.max(0, Math.min(msec, duration));
		play();
		complete(streaming ? NEXPLAYER_ASYNC_CMD_START_STREAMING : NEXPLAYER_ASYNC_CMD_START_LOCAL, NEXERROR_NONE);
		return NEXERROR_NONE;
	}

	public synchronized int pause() {
		if (state != NEXPLAYER_STATE_PLAY) {
			return NEXERROR_INVALID_STATE;
		}
		hold(NEXPLAYER_STATE_PAUSE);
		complete(NEXPLAYER_ASYNC_CMD_PAUSE, NEXERROR_NONE);
		return NEXERROR_NONE;
	}

	public synchronized int resume() {
		if (state != NEXPLAYER_STATE_PAUSE) {
			return NEXERROR_INVALID_STATE;
		}
		play();
		complete(NEXPLAYER_ASYNC_CMD_RESUME, NEXERROR_NONE);
		return NEXERROR_NONE;
	}

	public synchronized int seek(int msec) {
		if (state != NEXPLAYER_STATE_PLAY && state != NEXPLAYER_STATE_PAUSE) {
			return NEXERROR_INVALID_STATE;
		}
		position = Math.max(0, Math.min(msec, duration));
		playingSince = System.currentTimeMillis();
		complete(NEXPLAYER_ASYNC_CMD_SEEK, NEXERROR_NONE);
		return NEXERROR_NONE;
	}

	public synchronized int stop() {
		if (state != NEXPLAYER_STATE_PLAY && state != NEXPLAYER_STATE_PAUSE) {
			return NEXERROR_INVALID_STATE;
		}
		hold(NEXPLAYER_STATE_STOP);
		position = 0;
		complete(NEXPLAYER_ASYNC_CMD_STOP, NEXERROR_NONE);
		return NEXERROR_NONE;
	}

	public synchronized int close() {
		if (state != NEXPLAYER_STATE_STOP) {
			return NEXERROR_INVALID_STATE;
		}
		duration = 0;
		setState(NEXPLAYER_STATE_CLOSED);
		complete(NEXPLAYER_ASYNC_CMD_CLOSE, NEXERROR_NONE);
		return NEXERROR_NONE;
	}

	public synchronized void release() {
		hold(NEXPLAYER_STATE_NONE);
		events.shutdown();
	}

	public int getState() {
		return state;
	}

	public synchronized int getContentInfoInt(int index) {
		return index == 1 ? duration : 0;
	}

	/**
	 * Only duration, seekable and pausable are filled; the real engine also reports the codecs,
	 * video size, bit rates and streams of the content, which stay zero or null here.
	 */
	public synchronized NexContentInformation getContentInfo() {
		NexContentInformation information = new NexContentInformation();
		information.mMediaDuration = duration;
		information.mIsSeekable = 1;
		information.mIsPausable = 1;
		return information;
	}

	public int getBufferStatus() {
		return state == NEXPLAYER_STATE_NONE || state == NEXPLAYER_STATE_CLOSED ? 0 : 100;
	}

	/**
	 * The output rectangle here and the display holder below are ignored, so nothing is drawn,
	 * unlike the real engine, which renders video into the given surface at this position.
	 */
	public int setOutputPos(int x, int y, int width, int height) {
		return NEXERROR_NONE;
	}

	public void setDisplay(SurfaceHolder holder) {
	}

	public int GetRenderMode() {
		return 0;
	}

	/**
	 * Bandwidth limits, extra HTTP headers and the caption channel have no effect here, unlike in
	 * the real engine, and each call returns NEXERROR_NONE.
	 */
	public int changeMaxBandWidth(int bandwidth) {
		return NEXERROR_NONE;
	}

	public int addHTTPHeaderFields(String fields) {
		return NEXERROR_NONE;
	}

	public int setCEA608CaptionChannel(int channel) {
		return NEXERROR_NONE;
	}

	// Starts reporting the time from the current position.
	private void play() {
		setState(NEXPLAYER_STATE_PLAY);
		playingSince = System.currentTimeMillis();
		ticker = events.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				tick();
			}
		}, timeInterval, timeInterval, TimeUnit.MILLISECONDS);
	}

	// Stops reporting the time, keeping the position reached, and moves to the given state.
	private void hold(int newState) {
		if (state == NEXPLAYER_STATE_PLAY) {
			position = currentPosition();
		}
		if (ticker != null) {
			ticker.cancel(false);
			ticker = null;
		}
		setState(newState);
	}

	private int currentPosition() {
		return (int) Math.min(duration, position + System.currentTimeMillis() - playingSince);
	}

	private void tick() {
		int time;
		boolean ended;
		synchronized (this) {
			if (state != NEXPLAYER_STATE_PLAY) {
				return;
			}
			time = currentPosition();
			ended = time >= duration;
			if (ended) {
				// the engine stays in play at the end of the content until it is stopped
				position = duration;
				playingSince = System.currentTimeMillis();
				ticker.cancel(false);
				ticker = null;
			}
		}
		IListener l = listener;
		if (l != null) {
			l.onTime(this, time);
			if (ended) {
				l.onEndOfContent(this);
			}
		}
	}

	private void setState(final int newState) {
		final int oldState = state;
		state = newState;
		if (oldState != newState && !events.isShutdown()) {
			events.execute(new Runnable() {
				@Override
				public void run() {
					IListener l = listener;
					if (l != null) {
						l.onStateChanged(NexPlayer.this, oldState, newState);
					}
				}
			});
		}
	}

	private void complete(final int command, final int result) {
		events.execute(new Runnable() {
			@Override
			public void run() {
				IListener l = listener;
				if (l != null) {
					l.onAsyncCmdComplete(NexPlayer.this, command, result, 0, 0);
				}
			}
		});
	}
}
