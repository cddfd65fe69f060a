/*
 * Gives an Activity every NexPlayer.IListener callback as a do-nothing default, so a player screen
 * can extend it and override only the events it handles. Each callback receives the calling player
 * as its first argument. Nothing here keeps state between calls or assumes any order of events.
 * The one callback that must produce a value, onModifyHttpRequest, hands back a single shared
 * constant.
 */
package com.lanlaza.nexplayerengine;

import android.app.Activity;

/**
 * Abstract, so it is only used through a subclass. An override replaces an empty body outright, so
 * there is nothing to chain to with super.
 */
public abstract class AbstractNexPlayerActivity extends Activity implements NexPlayer.IListener{

	/**
	 * Created once when the class loads and shared by every instance; interning makes each return
	 * of it the same String reference.
	 */
	private static final String httpRequestResult = "".intern();
	
	@Override
	public void onAudioRenderCreate(NexPlayer nexplayer, int channel_count,
			int sampling_rate_idx) {
	}

	@Override
	public void onAudioRenderDelete(NexPlayer nexplayer) {
	}

	@Override
	public void onVideoRenderRender(NexPlayer nexplayer) {

	}

	@Override
	public void onEndOfContent(NexPlayer nexplayer) {
	}

	@Override
	public void onStartVideoTask(NexPlayer nexplayer) {
	}

	@Override
	public void onStartAudioTask(NexPlayer nexplayer) {
	}

	@Override
	public void onTime(NexPlayer nexplayer, int time) {

	}

	@Override
	public void onSignalStatusChanged(NexPlayer nexplayer, int type, int msg) {
	}

	@Override
	public void onStateChanged(NexPlayer nexplayer, int old_state, int new_state) {
	}

	@Override
	public void onRecordingErr(NexPlayer nexplayer, int type) {
	}

	@Override
	public void onRecordingEnd(NexPlayer nexplayer, int  msg) {
	}

	@Override
	public void onRecording(NexPlayer nexplayer, int  type, int msg) {
	}
	
	@Override
	public void onTimeshiftErr(NexPlayer nexplayer, int msg) {
		
	}
	@Override
	public void onTimeshift(NexPlayer nexplayer, int type, int msg) {
		
	}
	
	@Override
	public void onRTSPCommandTimeOut(NexPlayer nexplayer) {
	}

	@Override
	public void onPauseSupervisionTimeOut(NexPlayer nexplayer) {
	}

	@Override
	public void onDataInactivityTimeOut(NexPlayer nexplayer) {
	}	

	@Override
	public void onBufferingBegin(NexPlayer nexplayer) {

	}

	@Override
	public void onBufferingEnd(NexPlayer nexplayer) {

	}

	@Override
	public void onBuffering(NexPlayer nexplayer, int percent) {

	}

	/**
	 * The pixels arrive typed as Object, so an override has to cast them before reading the frame
	 * described by width, height and pitch.
	 */
	@Override
	public void onVideoRenderCapture(NexPlayer nexplayer, int width,
			int height, int pitch, Object pixels) {
	}

	@Override
	public void onTextRenderInit(NexPlayer nexplayer, int timedText) {

	}

	@Override
	public void onStatusReport(NexPlayer nexplayer, int status, int param) {
	}

	@Override
	public void onVideoRenderDelete(NexPlayer nexplayer) {
	}

	@Override
	public void onDownloaderAsyncCmdComplete(NexPlayer nexplayer, int event, int result, int httpErrCode) {

	}

	@Override
	public void onDownloaderEventComplete(NexPlayer nexplayer, int event) {

	}

	@Override
	public void onDownloaderError(NexPlayer nexplayer, int errCode, int extCode) {

	}

	@Override
	public void onDownloaderEventBegin(NexPlayer nexplayer, int event, int value) {

	}

	@Override
	public void onDownloaderEventState(NexPlayer nexplayer, int event, int state) {

	}

	/**
	 * Both sizes are long, so an override computing a percentage as downsize * 100 / totalSize
	 * stays in long arithmetic and does not overflow int for large downloads.
	 */
	@Override
	public void onDownloaderEventProgress(NexPlayer nexplayer, int event, int unitID, long downsize, long totalSize) {

	}

	@Override
	public void onPictureTimingInfo(NexPlayer nexplayer, NexPictureTimingInfo nexPictureTimingInfo[]) {
	}

	/**
	 * Ignores all three arguments, including succeeded, and gives the same constant on every call;
	 * a subclass that needs a different answer must override this.
	 */
	@Override
	public String onModifyHttpRequest(NexPlayer nexplayer, int succeeded, Object arg) {
		return httpRequestResult;
	}

	@Override
	public void onVideoRenderPrepared(NexPlayer nexplayer) {
	}

	@Override
	public void onAudioRenderPrepared(NexPlayer nexplayer) {
	}

	@Override
	public void onProgramTime(NexPlayer nexplayer, String programTime, int baseTimeType) {
	}

	/**
	 * Returns void and receives an immutable String, so unlike onModifyHttpRequest it can only
	 * observe the request text, not change it.
	 */
	@Override
	public void onHTTPRequest(NexPlayer nexplayer, String httpRequest) {
	}

	/**
	 * Like onHTTPRequest, this only observes the response text.
	 */
	@Override
	public void onHTTPResponse(NexPlayer nexplayer, String httpResponse) {
	}
}
