/*
 * Relays player callbacks to listeners kept in two ArrayLists: each IListener callback is replayed
 * to mListenerList, and the release callback to mReleaseListenerList, in registration order. The
 * class implements both listener interfaces, so it receives each call and fans it out unchanged.
 * Separately, sendEvent hands an Event to an optional IExtension, which setExtension links back to
 * this forwarder through setForwarder. No event state is stored here, so each callback is
 * forwarded as it arrives. Every dispatch loop stops after the first listener whenever NexLog.a is
 * true.
 */
package com.lanlaza.nexplayerengine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

class NexEventForwarder implements NexPlayer.IListener, NexPlayer.IReleaseListener {
    /**
     * Null until setExtension is called with a non-null value; while it is null, sendEvent returns
     * false without forwarding anything.
     */
    private IExtension mExtension;
    /**
     * Call order equals registration order, duplicates are kept, and nulls never enter because
     * addListener rejects them.
     */
    private ArrayList<NexPlayer.IListener> mListenerList = new ArrayList<NexPlayer.IListener>();
    /**
     * Only onPlayerRelease walks this list; none of the IListener callbacks touch it, and
     * onPlayerRelease does not reach mListenerList.
     */
    private ArrayList<NexPlayer.IReleaseListener> mReleaseListenerList = new ArrayList<NexPlayer.IReleaseListener>();

    /**
     * Both lists start empty and no extension is set, so until registration each callback returns
     * without effect and sendEvent returns false.
     */
    protected NexEventForwarder() {
    }

    /**
     * Overwrites any earlier extension without calling anything on it; passing null detaches the
     * extension, after which sendEvent returns false.
     */
    protected void setExtension(IExtension iExtension) {
        this.mExtension = iExtension;
        if (this.mExtension != null) {
            // Runs after the field is assigned, so by the time the extension receives its
            // back-link, sendEvent on this forwarder already routes to it.
            this.mExtension.setForwarder(this);
        }
    }

    /**
     * Reports only what the extension says: true when an extension is set and its sendEvent
     * returns true, false otherwise, and the registered listeners never see Events. For example,
     * with no extension the result is false, and with one that returns true for the event the
     * result is true.
     */
    protected boolean sendEvent(Event event) {
        boolean result = true;
        if (this.mExtension == null) {
            result = false;
        } else {
            if (!this.mExtension.sendEvent(event)) {
                result = false;
            }
        }
        int what = event.what;
        return result;
    }

    /**
     * Returns an iterator over the live list, not a copy, so remove, add or set through it change
     * which listeners the callbacks below reach.
     */
    protected ListIterator<NexPlayer.IListener> getListeners() {
        return this.mListenerList.listIterator();
    }

    protected boolean addListener(NexPlayer.IListener iListener) {
        if (iListener != null) {
            // ArrayList.add always returns true, so false comes back only for a null argument;
            // adding the same listener twice makes it receive each callback twice.
            return this.mListenerList.add(iListener);
        }
        return false;
    }

    protected Object removeListener(NexPlayer.IListener iListener) {
        if (iListener != null) {
            // ArrayList.remove(Object) yields a boolean that is boxed here, so callers see
            // Boolean.TRUE, Boolean.FALSE, or null for a null argument. Only the first equal entry
            // is removed: a listener added twice and removed once still gets each callback once.
            return this.mListenerList.remove(iListener);
        }
        return null;
    }

    protected boolean addReleaseListener(NexPlayer.IReleaseListener iReleaseListener) {
        if (iReleaseListener != null) {
            // Same rules as addListener, applied to the release list.
            return this.mReleaseListenerList.add(iReleaseListener);
        }
        return false;
    }

    protected Object removeReleaseListener(NexPlayer.IReleaseListener iReleaseListener) {
        if (iReleaseListener != null) {
            // Same three-way result as removeListener: a boxed TRUE or FALSE, or null for a null
            // argument.
            return this.mReleaseListenerList.remove(iReleaseListener);
        }
        return null;
    }

    /**
     * Matches the argument against the two interface class literals with equals, so callers pass a
     * Class object such as NexPlayer.IListener.class; a listener instance or any other object
     * yields 0, and null throws NullPointerException because equals is called on it. With two
     * listeners and one release listener registered, getCount(NexPlayer.IListener.class) returns 2
     * and getCount(NexPlayer.IReleaseListener.class) returns 1.
     */
    protected int getCount(Object listenerType) {
        if (listenerType.equals(NexPlayer.IListener.class)) {
            return this.mListenerList.size();
        }
        if (listenerType.equals(NexPlayer.IReleaseListener.class)) {
            return this.mReleaseListenerList.size();
        }
        return 0;
    }

    @Override
    public void onEndOfContent(NexPlayer nexPlayer) {
        // Each callback below has this shape: it iterates mListenerList from its first entry and
        // calls the same method with the arguments unchanged. An exception thrown by a listener
        // leaves the loop, so listeners after it miss the event and the exception reaches the
        // caller.
        Iterator<NexPlayer.IListener> iterator = this.mListenerList.iterator();
        while (iterator.hasNext()) {
            iterator.next().onEndOfContent(nexPlayer);
            // When NexLog.a is false, continue moves on to the next listener; when it is true,
            // break ends the loop after the first call, so with listeners A and B registered only
            // A hears the event.
            if (!NexLog.a) continue;
            break;
        }
    }

    @Override
    public void onStartVideoTask(NexPlayer nexPlayer) {
        Iterator<NexPlayer.IListener> iterator = this.mListenerList.iterator();
        while (iterator.hasNext()) {
            iterator.next().onStartVideoTask(nexPlayer);
            if (!NexLog.a) continue;
            break;
        }
    }

    @Override
    public void onStartAudioTask(NexPlayer nexPlayer) {
        Iterator<NexPlayer.IListener> iterator = this.mListenerList.iterator();
        while (iterator.hasNext()) {
            iterator.next().onStartAudioTask(nexPlayer);
            if (!NexLog.a) continue;
            break;
        }
    }

    @Override
    public void onTime(NexPlayer nexPlayer, int time) {
        Iterator<NexPlayer.IListener> iterator = this.mListenerList.iterator();
        while (iterator.hasNext()) {
            iterator.next().onTime(nexPlayer, time);
            if (!NexLog.a) continue;
            break;
        }
    }

    @Override
    public void onProgramTime(NexPlayer nexPlayer, String tag, int offset) {
        Iterator<NexPlayer.IListener> iterator = this.mListenerList.iterator();
        while (iterator.hasNext()) {
            iterator.next().onProgramTime(nexPlayer, tag, offset);
            if (!NexLog.a) continue;
            break;
        }
    }

    @Override
    public void onError(NexPlayer nexPlayer, NexPlayer.NexErrorCode errorCode) {
        Iterator<NexPlayer.IListener> iterator = this.mListenerList.iterator();
        while (iterator.hasNext()) {
            iterator.next().onError(nexPlayer, errorCode);
            if (!NexLog.a) continue;
            break;
        }
    }

    @Override
    public void onSignalStatusChanged(NexPlayer nexPlayer, int previousStatus, int newStatus) {
        Iterator<NexPlayer.IListener> iterator = this.mListenerList.iterator();
        while (iterator.hasNext()) {
            iterator.next().onSignalStatusChanged(nexPlayer, previousStatus, newStatus);
            if (!NexLog.a) continue;
            break;
        }
    }

    @Override
    public void onStateChanged(NexPlayer nexPlayer, int previousState, int newState) {
        // Nothing here compares the two states, so a call with previousState equal to newState is
        // still forwarded to each listener.
        Iterator<NexPlayer.IListener> iterator = this.mListenerList.iterator();
        while (iterator.hasNext()) {
            iterator.next().onStateChanged(nexPlayer, previousState, newState);
            if (!NexLog.a) continue;
            break;
        }
    }

    @Override
    public void onRecordingErr(NexPlayer nexPlayer, int error) {
        Iterator<NexPlayer.IListener> iterator = this.mListenerList.iterator();
        while (iterator.hasNext()) {
            iterator.next().onRecordingErr(nexPlayer, error);
            if (!NexLog.a) continue;
            break;
        }
    }

    @Override
    public void onRecordingEnd(NexPlayer nexPlayer, int success) {
        Iterator<NexPlayer.IListener> iterator = this.mListenerList.iterator();
        while (iterator.hasNext()) {
            iterator.next().onRecordingEnd(nexPlayer, success);
            if (!NexLog.a) continue;
            break;
        }
    }

    @Override
    public void onRecording(NexPlayer nexPlayer, int recDuration, int recSize) {
        Iterator<NexPlayer.IListener> iterator = this.mListenerList.iterator();
        while (iterator.hasNext()) {
            iterator.next().onRecording(nexPlayer, recDuration, recSize);
            if (!NexLog.a) continue;
            break;
        }
    }

    @Override
    public void onTimeshiftErr(NexPlayer nexPlayer, int error) {
        Iterator<NexPlayer.IListener> iterator = this.mListenerList.iterator();
        while (iterator.hasNext()) {
            iterator.next().onTimeshiftErr(nexPlayer, error);
            if (!NexLog.a) continue;
            break;
        }
    }

    @Override
    public void onTimeshift(NexPlayer nexPlayer, int currentTime, int totalTime) {
        Iterator<NexPlayer.IListener> iterator = this.mListenerList.iterator();
        while (iterator.hasNext()) {
            iterator.next().onTimeshift(nexPlayer, currentTime, totalTime);
            if (!NexLog.a) continue;
            break;
        }
    }

    @Override
    public void onAsyncCmdComplete(NexPlayer nexPlayer, int command, int result, int param1, int param2) {
        // All five ints pass through untouched, so telling one command's completion from another
        // is left to each listener through the command argument.
        Iterator<NexPlayer.IListener> iterator = this.mListenerList.iterator();
        while (iterator.hasNext()) {
            iterator.next().onAsyncCmdComplete(nexPlayer, command, result, param1, param2);
            if (!NexLog.a) continue;
            break;
        }
    }

    @Override
    public void onRTSPCommandTimeOut(NexPlayer nexPlayer) {
        Iterator<NexPlayer.IListener> iterator = this.mListenerList.iterator();
        while (iterator.hasNext()) {
            iterator.next().onRTSPCommandTimeOut(nexPlayer);
            if (!NexLog.a) continue;
            break;
        }
    }

    @Override
    public void onPauseSupervisionTimeOut(NexPlayer nexPlayer) {
        Iterator<NexPlayer.IListener> iterator = this.mListenerList.iterator();
        while (iterator.hasNext()) {
            iterator.next().onPauseSupervisionTimeOut(nexPlayer);
            if (!NexLog.a) continue;
            break;
        }
    }

    @Override
    public void onDataInactivityTimeOut(NexPlayer nexPlayer) {
        Iterator<NexPlayer.IListener> iterator = this.mListenerList.iterator();
        while (iterator.hasNext()) {
            iterator.next().onDataInactivityTimeOut(nexPlayer);
            if (!NexLog.a) continue;
            break;
        }
    }

    @Override
    public void onBufferingBegin(NexPlayer nexPlayer) {
        Iterator<NexPlayer.IListener> iterator = this.mListenerList.iterator();
        while (iterator.hasNext()) {
            iterator.next().onBufferingBegin(nexPlayer);
            if (!NexLog.a) continue;
            break;
        }
    }

    @Override
    public void onBufferingEnd(NexPlayer nexPlayer) {
        Iterator<NexPlayer.IListener> iterator = this.mListenerList.iterator();
        while (iterator.hasNext()) {
            iterator.next().onBufferingEnd(nexPlayer);
            if (!NexLog.a) continue;
            break;
        }
    }

    @Override
    public void onBuffering(NexPlayer nexPlayer, int progress) {
        Iterator<NexPlayer.IListener> iterator = this.mListenerList.iterator();
        while (iterator.hasNext()) {
            iterator.next().onBuffering(nexPlayer, progress);
            if (!NexLog.a) continue;
            break;
        }
    }

    @Override
    public void onAudioRenderPrepared(NexPlayer nexPlayer) {
        Iterator<NexPlayer.IListener> iterator = this.mListenerList.iterator();
        while (iterator.hasNext()) {
            iterator.next().onAudioRenderPrepared(nexPlayer);
            if (!NexLog.a) continue;
            break;
        }
    }

    @Override
    public void onAudioRenderCreate(NexPlayer nexPlayer, int samplingRate, int channelNum) {
        Iterator<NexPlayer.IListener> iterator = this.mListenerList.iterator();
        while (iterator.hasNext()) {
            iterator.next().onAudioRenderCreate(nexPlayer, samplingRate, channelNum);
            if (!NexLog.a) continue;
            break;
        }
    }

    @Override
    public void onAudioRenderDelete(NexPlayer nexPlayer) {
        Iterator<NexPlayer.IListener> iterator = this.mListenerList.iterator();
        while (iterator.hasNext()) {
            iterator.next().onAudioRenderDelete(nexPlayer);
            if (!NexLog.a) continue;
            break;
        }
    }

    @Override
    public void onVideoRenderPrepared(NexPlayer nexPlayer) {
        Iterator<NexPlayer.IListener> iterator = this.mListenerList.iterator();
        while (iterator.hasNext()) {
            iterator.next().onVideoRenderPrepared(nexPlayer);
            if (!NexLog.a) continue;
            break;
        }
    }

    @Override
    public void onVideoRenderCreate(NexPlayer nexPlayer, int width, int height, Object rgbBuffer) {
        // The same rgbBuffer object is handed to each listener in turn, with no copy made here, so
        // a change one listener makes to it is visible to the listeners after it.
        Iterator<NexPlayer.IListener> iterator = this.mListenerList.iterator();
        while (iterator.hasNext()) {
            iterator.next().onVideoRenderCreate(nexPlayer, width, height, rgbBuffer);
            if (!NexLog.a) continue;
            break;
        }
    }

    @Override
    public void onVideoRenderDelete(NexPlayer nexPlayer) {
        Iterator<NexPlayer.IListener> iterator = this.mListenerList.iterator();
        while (iterator.hasNext()) {
            iterator.next().onVideoRenderDelete(nexPlayer);
            if (!NexLog.a) continue;
            break;
        }
    }

    @Override
    public void onVideoRenderRender(NexPlayer nexPlayer) {
        Iterator<NexPlayer.IListener> iterator = this.mListenerList.iterator();
        while (iterator.hasNext()) {
            iterator.next().onVideoRenderRender(nexPlayer);
            if (!NexLog.a) continue;
            break;
        }
    }

    @Override
    public void onVideoRenderCapture(NexPlayer nexPlayer, int width, int height, int pixelByteSize, Object bitmap) {
        // As with the render buffer, every listener receives this one bitmap object, and width,
        // height and pixelByteSize are forwarded without any checks.
        Iterator<NexPlayer.IListener> iterator = this.mListenerList.iterator();
        while (iterator.hasNext()) {
            iterator.next().onVideoRenderCapture(nexPlayer, width, height, pixelByteSize, bitmap);
            if (!NexLog.a) continue;
            break;
        }
    }

    @Override
    public void onTextRenderInit(NexPlayer nexPlayer, int numTracks) {
        Iterator<NexPlayer.IListener> iterator = this.mListenerList.iterator();
        while (iterator.hasNext()) {
            iterator.next().onTextRenderInit(nexPlayer, numTracks);
            if (!NexLog.a) continue;
            break;
        }
    }

    @Override
    public void onTextRenderRender(NexPlayer nexPlayer, int trackIndex, NexClosedCaption caption) {
        Iterator<NexPlayer.IListener> iterator = this.mListenerList.iterator();
        while (iterator.hasNext()) {
            // The caption object is shared by all listeners for this call; a listener that alters
            // it changes what later listeners receive.
            iterator.next().onTextRenderRender(nexPlayer, trackIndex, caption);
            if (!NexLog.a) continue;
            break;
        }
    }

    @Override
    public void onTimedMetaRenderRender(NexPlayer nexPlayer, NexID3TagInformation tagInformation) {
        Iterator<NexPlayer.IListener> iterator = this.mListenerList.iterator();
        while (iterator.hasNext()) {
            iterator.next().onTimedMetaRenderRender(nexPlayer, tagInformation);
            if (!NexLog.a) continue;
            break;
        }
    }

    @Override
    public void onStatusReport(NexPlayer nexPlayer, int message, int param1) {
        Iterator<NexPlayer.IListener> iterator = this.mListenerList.iterator();
        while (iterator.hasNext()) {
            iterator.next().onStatusReport(nexPlayer, message, param1);
            if (!NexLog.a) continue;
            break;
        }
    }

    @Override
    public void onDownloaderError(NexPlayer nexPlayer, int message, int param1) {
        Iterator<NexPlayer.IListener> iterator = this.mListenerList.iterator();
        while (iterator.hasNext()) {
            iterator.next().onDownloaderError(nexPlayer, message, param1);
            if (!NexLog.a) continue;
            break;
        }
    }

    @Override
    public void onDownloaderAsyncCmdComplete(NexPlayer nexPlayer, int message, int param1, int param2) {
        Iterator<NexPlayer.IListener> iterator = this.mListenerList.iterator();
        while (iterator.hasNext()) {
            iterator.next().onDownloaderAsyncCmdComplete(nexPlayer, message, param1, param2);
            if (!NexLog.a) continue;
            break;
        }
    }

    @Override
    public void onDownloaderEventBegin(NexPlayer nexPlayer, int param1, int param2) {
        Iterator<NexPlayer.IListener> iterator = this.mListenerList.iterator();
        while (iterator.hasNext()) {
            iterator.next().onDownloaderEventBegin(nexPlayer, param1, param2);
            if (!NexLog.a) continue;
            break;
        }
    }

    @Override
    public void onDownloaderEventProgress(NexPlayer nexPlayer, int param1, int param2, long param3, long param4) {
        Iterator<NexPlayer.IListener> iterator = this.mListenerList.iterator();
        while (iterator.hasNext()) {
            // The two long values are forwarded as longs, so no narrowing to int happens on the
            // way to the listeners.
            iterator.next().onDownloaderEventProgress(nexPlayer, param1, param2, param3, param4);
            if (!NexLog.a) continue;
            break;
        }
    }

    @Override
    public void onDownloaderEventComplete(NexPlayer nexPlayer, int param1) {
        Iterator<NexPlayer.IListener> iterator = this.mListenerList.iterator();
        while (iterator.hasNext()) {
            iterator.next().onDownloaderEventComplete(nexPlayer, param1);
            if (!NexLog.a) continue;
            break;
        }
    }

    @Override
    public void onDownloaderEventState(NexPlayer nexPlayer, int param1, int param2) {
        Iterator<NexPlayer.IListener> iterator = this.mListenerList.iterator();
        while (iterator.hasNext()) {
            iterator.next().onDownloaderEventState(nexPlayer, param1, param2);
            if (!NexLog.a) continue;
            break;
        }
    }

    @Override
    public void onPictureTimingInfo(NexPlayer nexPlayer, NexPictureTimingInfo[] pictureTimingInfos) {
        Iterator<NexPlayer.IListener> iterator = this.mListenerList.iterator();
        while (iterator.hasNext()) {
            // The array itself is passed, not a copy, and a null array is forwarded as null; no
            // length check happens here.
            iterator.next().onPictureTimingInfo(nexPlayer, pictureTimingInfos);
            if (!NexLog.a) continue;
            break;
        }
    }

    @Override
    public void onHTTPResponse(NexPlayer nexPlayer, String response) {
        Iterator<NexPlayer.IListener> iterator = this.mListenerList.iterator();
        while (iterator.hasNext()) {
            iterator.next().onHTTPResponse(nexPlayer, response);
            if (!NexLog.a) continue;
            break;
        }
    }

    @Override
    public void onHTTPRequest(NexPlayer nexPlayer, String request) {
        Iterator<NexPlayer.IListener> iterator = this.mListenerList.iterator();
        while (iterator.hasNext()) {
            iterator.next().onHTTPRequest(nexPlayer, request);
            if (!NexLog.a) continue;
            break;
        }
    }

    /**
     * The result comes from the last listener that runs: each call overwrites result, so earlier
     * listeners' strings are discarded. With A returning "a" and B returning null, the method
     * returns null, and with no listeners it also returns null.
     */
    @Override
    public String onModifyHttpRequest(NexPlayer nexPlayer, int param1, Object param2) {
        Iterator<NexPlayer.IListener> iterator = this.mListenerList.iterator();
        String result = null;
        while (iterator.hasNext()) {
            result = iterator.next().onModifyHttpRequest(nexPlayer, param1, param2);
            if (!NexLog.a) continue;
            // With NexLog.a true this returns null rather than result, so even the first
            // listener's string is dropped.
            return null;
        }
        return result;
    }

    @Override
    public void onPlayerRelease(NexPlayer nexPlayer) {
        // Walks only the release list; an IListener is not told about release unless it was also
        // added with addReleaseListener.
        Iterator<NexPlayer.IReleaseListener> iterator = this.mReleaseListenerList.iterator();
        while (iterator.hasNext()) {
            iterator.next().onPlayerRelease(nexPlayer);
            if (!NexLog.a) continue;
            break;
        }
    }

    /**
     * A non-static inner class, so each Event holds a reference to the forwarder that created it,
     * and code outside this class builds one with forwarder.new Event(...). Its fields have
     * package access, so any class in this package can read them directly.
     */
    protected class Event {
        NexPlayer nexplayer;
        Object obj;
        int what;
        int[] args;

        protected Event(NexPlayer nexPlayer, int what, int arg0, int arg1, int arg2, int arg3, Object obj) {
            this.nexplayer = nexPlayer;
            this.what = what;
            this.obj = obj;
            // Always four slots, filled in order from args[0] holding arg0 to args[3] holding
            // arg3, whatever the what code is.
            this.args = new int[4];
            this.args[0] = arg0;
            this.args[1] = arg1;
            this.args[2] = arg2;
            this.args[3] = arg3;
        }
    }

    /**
     * setExtension calls setForwarder once each time a non-null extension is attached, and the
     * boolean from this sendEvent becomes the forwarder's own sendEvent result.
     */
    protected static interface IExtension {
        public boolean sendEvent(Event event);

        public void setForwarder(NexEventForwarder forwarder);
    }

}
