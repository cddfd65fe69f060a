/*
 * Relays every player callback to one wrapped listener, so that a subclass can override a single
 * callback, do its own work and still pass the event on through super. Each method checks the
 * wrapped listener for null and, when it is set, calls the same method with the same arguments;
 * when it is null the event is dropped. One instance serves both the general listener and the
 * video renderer listener interfaces, and the HTTP request hook, the only callback with a result,
 * yields null when nothing is wrapped.
 */
package com.ixletor.vstb.nexplayer.core;

import com.lanlaza.nexplayerengine.NexClosedCaption;
import com.lanlaza.nexplayerengine.NexID3TagInformation;
import com.lanlaza.nexplayerengine.NexPictureTimingInfo;
import com.lanlaza.nexplayerengine.NexPlayer;

/**
 * Holds no state besides the wrapped listener, so forwarding adds no buffering or reordering: each
 * call reaches the wrapped listener directly, on the caller's thread, before the method returns.
 */
public class ForwardingListener implements NexPlayer.IListener, NexPlayer.IVideoRendererListener {

	/**
	 * Target of every forwarded callback; it may be null, and then every void method does nothing.
	 */
	private NexPlayer.IListener listener;
	
	/**
	 * Null is accepted; the reference is stored as given and every callback reads it later.
	 */
	public ForwardingListener(NexPlayer.IListener listener) {
		this.listener = listener;
	}
	
	/**
	 * The video renderer callbacks below satisfy the renderer interface but go to the same general
	 * listener, so it receives renderer and player events alike.
	 */
	@Override
	public void onVideoRenderPrepared(NexPlayer player) {
		if (listener != null) {
			listener.onVideoRenderPrepared(player);
		}
	}

	@Override
	public void onVideoRenderRender(NexPlayer player) {
		if (listener != null) {
			listener.onVideoRenderRender(player);
		}
	}

	@Override
	public void onVideoRenderDelete(NexPlayer player) {
		if (listener != null) {
			listener.onVideoRenderDelete(player);
		}
	}

	/**
	 * The surface object, format and size are handed over untouched, with no checks made here.
	 */
	@Override
	public void onVideoRenderCreate(NexPlayer player, int format, int size,
			Object surface) {
		if (listener != null) {
			listener.onVideoRenderCreate(player, format, size, surface);
		}
	}

	/**
	 * Capture data arrives as a plain Object and is passed on as is; height comes before width in
	 * the argument order, and the call keeps that order.
	 */
	@Override
	public void onVideoRenderCapture(NexPlayer player, int size, int previewHeight,
			int previewWidth, Object data) {
		if (listener != null) {
			listener.onVideoRenderCapture(player, size, previewHeight, previewWidth, data);
		}
	}

	/**
	 * Deprecated callbacks such as this one are still relayed, so a wrapped listener that
	 * implements them keeps receiving them.
	 */
	@Override
	@Deprecated
	public void onTimeshiftErr(NexPlayer player, int info) {
		if (listener != null) {
			listener.onTimeshiftErr(player, info);
		}
	}

	@Override
	@Deprecated
	public void onTimeshift(NexPlayer player, int size, int mSize) {
		if (listener != null) {
			listener.onTimeshift(player, size, mSize);
		}
	}

	@Override
	public void onTime(NexPlayer player, int time) {
		if (listener != null) {
			listener.onTime(player, time);
		}
	}

	@Override
	public void onTextRenderRender(NexPlayer player, int index,
			NexClosedCaption caption) {
		if (listener != null) {
			listener.onTextRenderRender(player, index, caption);
		}
	}

	@Override
	public void onTextRenderInit(NexPlayer player, int width) {
		if (listener != null) {
			listener.onTextRenderInit(player, width);
		}
	}

	@Override
	public void onStatusReport(NexPlayer player, int width, int height) {
		if (listener != null) {
			listener.onStatusReport(player, width, height);
		}
	}

	/**
	 * States are forwarded as raw integers, new state first and old state second; no mapping to
	 * any enum happens in this class.
	 */
	@Override
	public void onStateChanged(NexPlayer player, int newState, int oldState) {
		if (listener != null) {
			listener.onStateChanged(player, newState, oldState);
		}
	}

	@Override
	public void onStartVideoTask(NexPlayer player) {
		if (listener != null) {
			listener.onStartVideoTask(player);
		}
	}

	@Override
	public void onStartAudioTask(NexPlayer player) {
		if (listener != null) {
			listener.onStartAudioTask(player);
		}
	}

	@Override
	public void onSignalStatusChanged(NexPlayer player, int errorState, int height) {
		if (listener != null) {
			listener.onSignalStatusChanged(player, errorState, height);
		}
	}

	@Override
	@Deprecated
	public void onRecordingErr(NexPlayer player, int recInfo) {
		if (listener != null) {
			listener.onRecordingErr(player, recInfo);
		}
	}

	@Override
	@Deprecated
	public void onRecordingEnd(NexPlayer player, int recInfo) {
		if (listener != null) {
			listener.onRecordingEnd(player, recInfo);
		}
	}

	@Override
	@Deprecated
	public void onRecording(NexPlayer player, int recInfo, int mSize) {
		if (listener != null) {
			listener.onRecording(player, recInfo, mSize);
		}
	}

	@Override
	public void onRTSPCommandTimeOut(NexPlayer player) {
		if (listener != null) {
			listener.onRTSPCommandTimeOut(player);
		}
	}

	@Override
	public void onPauseSupervisionTimeOut(NexPlayer player) {
		if (listener != null) {
			listener.onPauseSupervisionTimeOut(player);
		}
	}

	@Override
	public void onError(NexPlayer player, NexPlayer.NexErrorCode code) {
		if (listener != null) {
			listener.onError(player, code);
		}
	}

	@Override
	public void onEndOfContent(NexPlayer player) {
		if (listener != null) {
			listener.onEndOfContent(player);
		}
	}

	@Override
	public void onDataInactivityTimeOut(NexPlayer player) {
		if (listener != null) {
			listener.onDataInactivityTimeOut(player);
		}
	}

	@Override
	public void onBufferingEnd(NexPlayer player) {
		if (listener != null) {
			listener.onBufferingEnd(player);
		}
	}

	@Override
	public void onBufferingBegin(NexPlayer player) {
		if (listener != null) {
			listener.onBufferingBegin(player);
		}
	}

	@Override
	public void onBuffering(NexPlayer player, int size) {
		if (listener != null) {
			listener.onBuffering(player, size);
		}
	}

	@Override
	public void onAudioRenderPrepared(NexPlayer player) {
		if (listener != null) {
			listener.onAudioRenderPrepared(player);
		}
	}

	@Override
	public void onAudioRenderDelete(NexPlayer player) {
		if (listener != null) {
			listener.onAudioRenderDelete(player);
		}
	}

	@Override
	public void onAudioRenderCreate(NexPlayer player, int info, int size) {
		if (listener != null) {
			listener.onAudioRenderCreate(player, info, size);
		}
	}

	/**
	 * The four integers are forwarded in the order received; a subclass that overrides this must
	 * call super with that same order, or the wrapped listener sees shuffled values.
	 */
	@Override
	public void onAsyncCmdComplete(NexPlayer player, int timePara, int code,
			int info, int result) {
		if (listener != null) {
			listener.onAsyncCmdComplete(player, timePara, code, info, result);
		}
	}

	@Override
	public void onTimedMetaRenderRender(NexPlayer player, NexID3TagInformation info) {
		if (listener != null) {
			listener.onTimedMetaRenderRender(player, info);
		}
	}

	@Override
	public void onDownloaderError(NexPlayer player, int index, int width) {
		if (listener != null) {
			listener.onDownloaderError(player, index, width);
		}
	}

	@Override
	public void onDownloaderAsyncCmdComplete(NexPlayer player, int index,
			int width, int info) {
		if (listener != null) {
			listener.onDownloaderAsyncCmdComplete(player, index, width, info);
		}
	}

	@Override
	public void onDownloaderEventBegin(NexPlayer player, int index, int width) {
		if (listener != null) {
			listener.onDownloaderEventBegin(player, index, width);
		}
	}

	/**
	 * Progress comes as two long values, current and max, and is forwarded without computing any
	 * ratio.
	 */
	@Override
	public void onDownloaderEventProgress(NexPlayer player, int index,
			int width, long current, long max) {
		if (listener != null) {
			listener.onDownloaderEventProgress(player, index, width, current, max);
		}
	}

	@Override
	public void onDownloaderEventComplete(NexPlayer player, int index) {
		if (listener != null) {
			listener.onDownloaderEventComplete(player, index);
		}
	}

	@Override
	public void onDownloaderEventState(NexPlayer player, int index, int width) {
		if (listener != null) {
			listener.onDownloaderEventState(player, index, width);
		}
	}

	/**
	 * Only the array reference is passed on, so the wrapped listener sees the same array instance
	 * the player supplied.
	 */
	@Override
	public void onPictureTimingInfo(NexPlayer player, NexPictureTimingInfo[] info) {
		if (listener != null) {
			listener.onPictureTimingInfo(player, info);
		}
	}

	/**
	 * The wrapped listener's string is returned to the player as is; with no listener the result
	 * is null.
	 */
	@Override
	public String onModifyHttpRequest(NexPlayer player, int index,
			Object info) {
		if (listener != null) {
			return listener.onModifyHttpRequest(player, index, info);
		}
		return null;
	}

	@Override
	public void onProgramTime(NexPlayer player, String result, int resultCode) {
		if (listener != null) {
			listener.onProgramTime(player, result, resultCode);
		}
	}

	@Override
	public void onHTTPRequest(NexPlayer player, String value) {
		if (listener != null) {
			listener.onHTTPRequest(player, value);
		}
	}

	@Override
	public void onHTTPResponse(NexPlayer player, String value) {
		if (listener != null) {
			listener.onHTTPResponse(player, value);
		}
	}

}
