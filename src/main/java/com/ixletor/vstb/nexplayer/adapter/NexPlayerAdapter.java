/*
 * Adapts a third-party playback engine to the library's abstract player. The constructor wraps a
 * new engine in a controller and registers a controller listener. initialize loads the engine and
 * reports success or a posted error. prepare may configure engine properties, attaches a GL video
 * renderer to the container and opens the source once. Playback calls reach the controller only
 * while mPlaying is true. Renderer and GL callbacks feed view and video sizes into package-visible
 * fields, and updateOutputRect turns them into a centred output rectangle that it pushes to both
 * the controller and the renderer.
 */
package com.ixletor.vstb.nexplayer.adapter;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.lanlaza.nexplayerengine.GLRenderer;
import com.lanlaza.nexplayerengine.NexContentInformation;
import com.lanlaza.nexplayerengine.NexPlayer;
import com.lanlaza.nexplayerengine.NexSystemInfo;
import com.lanlaza.nexplayerengine.NexVideoRenderer;
import com.ixletor.vstb.exposed.LibraryManager;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.exposed.model.StreamingInfo;
import com.ixletor.vstb.hidden.internal.LibraryLogger;
import com.ixletor.vstb.hidden.internal.QPErrorFactory;
import com.ixletor.vstb.hidden.player.v2.AbstractPlayer;
import com.ixletor.vstb.hidden.player.v2.IPlayerListener;
import com.ixletor.vstb.nexplayer.core.PlayerController;
import com.ixletor.vstb.nexplayer.core.PlayerState;

/**
 * {@link NexPlayer} implementation of the {@link AbstractPlayer}.
 *
 */
public class NexPlayerAdapter extends AbstractPlayer implements GLRenderer.IListener {

    private static final int MAX_TRIES = 10;

    /**
     * Used both as the screen pixel format passed to the renderer and as the smallest output width
     * or height that updateOutputRect allows.
     */
    private static final int FLAG_ONE = 1;

    /**
     * Strings decoded once at class load: index 1 is the message attached to initialization
     * errors, and index 0 is the prefix that decides whether prepare configures the engine.
     */
    private static final String[] sEncodedStrings;

    // decodes the obfuscated string table with a rotating five-value XOR key
    static {
        String[] encoded = { "", "" };
        String[] decoded = new String[encoded.length];

        // Each character is XORed with one of five key values picked by its position modulo 5, so
        // the key cycles every five characters; position 7, for example, uses 7 % 5 = 2 and key
        // 70.
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                switch (pos % 5) {
                case 0:
                    key = 90;
                    break;
                case 1:
                    key = 23;
                    break;
                case 2:
                    key = 70;
                    break;
                case 3:
                    key = 30;
                    break;
                default:
                    key = 64;
                    break;
                }
                chars[pos] = (char) (key ^ chars[pos]);
            }
            // Interning makes equal decoded strings share one String instance.
            decoded[index] = new String(chars).intern();
        }

        sEncodedStrings = decoded;
    }

    private static final String sTag;

    /**
     * When true, initialize posts the initialization error without touching the engine; this class
     * only ever sets it to false.
     */
    static boolean sLoadFailed;

    static {
        sTag = NexPlayerAdapter.class.getSimpleName();
        sLoadFailed = false;
    }

    /**
     * Render mode read from the controller in prepare, -1 before that; 64 turns off scaling-mode
     * support and changes, and 32 makes VideoRendererListener ignore size events.
     */
    int mNexStatus;

    boolean mReady;

    NexVideoRenderer mVideoRenderer;

    /**
     * View offset and size; SurfaceSizeTask and onSizeChanged always set the offset to 0.
     */
    int mOffsetX, mOffsetY;

    int mViewWidth, mViewHeight;

    /**
     * updateOutputRect does nothing while any of the two view sizes or two video sizes is 0.
     */
    int mVideoWidth, mVideoHeight;

    /**
     * Last computed output rectangle, in the same coordinates as the view offset.
     */
    private int mOutputX, mOutputY;

    private int mOutputWidth, mOutputHeight;

    PlayerState mState;

    /**
     * Underlying player instance.
     */
    PlayerController mPlayer;

    /**
     * Mode 1 fills the view and crops the overflow; any other value fits the whole video inside
     * the view.
     */
    private int mScalingMode;

    private boolean mClosedCaptionsEnabled;

    private int mClosedCaptionsChannel;

    int mMaxBitrate;

    int mStartPosition;

    /**
     * Lets stop release the controller only when not playing and a session is open.
     */
    boolean mSessionOpen;

    boolean mPlaying;

    /**
     * Set before the open call, so later prepare calls never reopen the source, even if the first
     * open fails.
     */
    private boolean mSourceOpened;

    /**
     * Instantiate a new {@link NexPlayerAdapter} initialized with the provided values.
     *
     * @param context - Context object used to access application assets or construct the player.
     * @param contentUri - URI of the content to open.
     * @param sourceType - The type of the source.
     * @param listener - A listener to be notified of important {@link AbstractPlayer} type of conditions.
     */
    public NexPlayerAdapter(Context context, String contentUri, int sourceType, IPlayerListener listener) {
        super(context, contentUri, sourceType, listener);
        mNexStatus = -1;
        mReady = false;
        mVideoRenderer = null;
        mOffsetX = mOffsetY = 0;
        mViewWidth = mViewHeight = 0;
        mVideoWidth = mVideoHeight = 0;
        mOutputX = mOutputY = 0;
        mOutputWidth = mOutputHeight = 0;
        mState = PlayerState.NOT_INITIALIZED;
        mScalingMode = 0;
        mClosedCaptionsEnabled = false;
        mClosedCaptionsChannel = 0;
        mMaxBitrate = 0;
        mStartPosition = 0;
        mSessionOpen = false;
        mPlaying = false;
        mSourceOpened = false;

        NexPlayer player = new NexPlayer();
        // A static field, so setting it here applies process-wide and not only to this adapter's
        // engine.
        NexSystemInfo.x86Disabled = true;
        mPlayer = new PlayerController(player);
        mPlayer.setListener(new PlayerControllerListener(this, null));
    }

    @Override
    public void initialize() {
        super.initialize();
        // A recorded load failure ends initialization with error code 1502 and string 1, posted to
        // the UI handler so the listener receives it after initialize has returned.
        if (sLoadFailed) {
            postError(QPErrorFactory.getQPErrorFromCode(1502, sEncodedStrings[1]));
            return;
        }
        mPlayer.getPlayer().setVideoRendererListener(new PostRendererListener(this, null));
        // Success calls the listener directly on the calling thread, while failure posts the same
        // 1502 error, so the two outcomes can arrive on different threads.
        if (mPlayer.initialize(mContext, Build.MODEL, Build.MODEL, resolveLogLevel(), 1)) {
            mListener.onPlayerInitialized();
        } else {
            postError(QPErrorFactory.getQPErrorFromCode(1502, sEncodedStrings[1]));
        }
    }

    @Override
    public void prepare(FrameLayout container) {
        super.prepare(container);
        // Engine properties are set only for content URIs that start with string 0, and before the
        // render mode is read.
        if (mContentUri.startsWith(sEncodedStrings[0])) {
            configureEngine(mContext);
        }
        mNexStatus = mPlayer.getRenderMode();

        // Without a container no renderer is created, and no output rectangle is pushed to any
        // view.
        if (mContainer != null) {
            attachVideoRenderer();
        }

        openSource();
    }

    @Override
    public void start(int startTime) {

        // Ignored unless playing; the requested time is recorded as the start position before the
        // controller starts there.
        if (mPlaying) {
            mStartPosition = startTime;
            mPlayer.startAt(startTime);
        }
    }

    @Override
    public void pause() {
        if (mPlaying) {
            mPlayer.pause();
        }
    }

    @Override
    public void resume() {

        if (mPlaying) {
            mPlayer.resume();
        }
    }

    @Override
    public void stop() {
        // Release needs two calls while playing: the first stop only stops playback and clears
        // mPlaying, and a second stop releases the controller if a session is open.
        if (mPlaying) {
            mPlaying = false;
            mPlayer.stop();
        } else {
            if (mSessionOpen) {
                mSessionOpen = false;
                mPlayer.release();
            }
        }
    }

    @Override
    public void seek(int seekTime) {

        if (mPlaying) {
            mPlayer.seek(seekTime);
        }
    }

    @Override
    public boolean supportScalingMode() {
        // Render mode 64 reports no scaling support, and setScalingMode ignores requests in that
        // mode.
        return mNexStatus != 64;
    }

    @Override
    public void setScalingMode(int scalingMode) {
        // Repeating the current mode, or render mode 64, returns before any listener call, so
        // onScalingModeChanged fires only on a real change.
        if (scalingMode == mScalingMode || mNexStatus == 64) {
            return;
        }

        mScalingMode = scalingMode;
        updateOutputRect();
        mListener.onScalingModeChanged(scalingMode);
    }

    @Override
    public int getScalingMode() {
        return mScalingMode;
    }

    @Override
    public boolean supportContentInfo() {
        return true;
    }

    @Override
    public boolean supportClosedCaptions() {
        return true;
    }

    @Override
    public void setClosedCaptionsEnabled(boolean enable) {
        // Only a real change recomputes the output rectangle and notifies the listener, which also
        // receives the current channel.
        if (enable == mClosedCaptionsEnabled) {
            return;
        }

        mClosedCaptionsEnabled = enable;
        updateOutputRect();
        mListener.onClosedCaptionsChanged(enable, mClosedCaptionsChannel);
    }

    @Override
    public boolean isClosedCaptionsEnabled() {
        return mClosedCaptionsEnabled;
    }

    @Override
    public void setClosedCaptionsChannel(int channel) {
        if (channel == mClosedCaptionsChannel) {
            return;
        }

        mClosedCaptionsChannel = channel;
        // The new channel goes to the engine's CEA-608 decoder before the rectangle is recomputed
        // and the listener is told, together with the current enabled flag.
        mPlayer.setCea608Channel(channel);
        updateOutputRect();
        mListener.onClosedCaptionsChanged(mClosedCaptionsEnabled, channel);
    }

    @Override
    public int getClosedCaptionsChannel() {
        return mClosedCaptionsChannel;
    }

    @Override
    public boolean supportBitrateCapping() {
        return true;
    }

    @Override
    public void setMaxBitrate(int maxBitrate) {
        // Passed straight to the controller as the bandwidth cap.
        mPlayer.setMaxBandwidth(maxBitrate);
    }

    @Override
    public void onGLChangeSurfaceSize(int width, int height) {
        // GL surface-size callbacks are posted to the UI handler, so SurfaceSizeTask updates the
        // view bounds and output rectangle there.
        mUiHandler.post(new SurfaceSizeTask(this, width, height));
    }

    /**
     * Only stores the values; callers must call updateOutputRect afterwards for them to take
     * effect.
     */
    final void setViewBounds(int x, int y, int width, int height) {
        mOffsetX = x;
        mOffsetY = y;
        mViewWidth = width;
        mViewHeight = height;
    }

    final void setVideoSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
    }

    private void attachVideoRenderer() {
        mVideoRenderer = new NexVideoRenderer(mContext);
        // -1 is MATCH_PARENT for both dimensions, and rule 15 added below is RelativeLayout's
        // CENTER_VERTICAL.
        mVideoRenderer.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        mVideoRenderer.setPostGLRendererListener(this);
        mVideoRenderer.setPostNexPlayerVideoRendererListener(new PostRendererListener(this, null));
        mVideoRenderer.setScreenPixelFormat(FLAG_ONE);
        mVideoRenderer.setListener(new VideoRendererListener(this));
        ((RelativeLayout.LayoutParams) mVideoRenderer.getLayoutParams()).addRule(15);

        // The renderer is added to the container before it is bound to the engine and made
        // visible.
        mContainer.addView(mVideoRenderer);
        mVideoRenderer.init(mPlayer.getPlayer());
        mVideoRenderer.setVisibility(View.VISIBLE);
    }

    private void onTeardown() {
    }

    /**
     * Example with a 1920x1080 view and 640x480 video: the view is wider (1920*480 > 1080*640).
     * Fit mode gives 1440x1080 at x=240, y=0, while mode 1 gives 1920x1440 at
     * y=(1080-1440)/2=-180.
     */
    final void updateOutputRect() {
        // All four sizes must be non-zero, which also keeps the divisions below from dividing by
        // zero.
        if (mViewWidth != 0 && mViewHeight != 0 && mVideoWidth != 0 && mVideoHeight != 0) {
            if (mScalingMode == 1) {
                if (mViewWidth * mVideoHeight > mViewHeight * mVideoWidth) {
                    mOutputWidth = mViewWidth;
                    mOutputHeight = mViewWidth * mVideoHeight / mVideoWidth;
                } else {
                    mOutputWidth = mViewHeight * mVideoWidth / mVideoHeight;
                    mOutputHeight = mViewHeight;
                }
            } else if (mViewWidth * mVideoHeight > mViewHeight * mVideoWidth) {
                mOutputWidth = mViewHeight * mVideoWidth / mVideoHeight;
                mOutputHeight = mViewHeight;
            } else {
                mOutputWidth = mViewWidth;
                mOutputHeight = mViewWidth * mVideoHeight / mVideoWidth;
            }

            // Integer division can round a side to 0; for example, a 1x1000 view with 1920x1080
            // video gives height 1*1080/1920 = 0, which is raised to 1.
            if (mOutputWidth == 0) {
                mOutputWidth = FLAG_ONE;
            }

            if (mOutputHeight == 0) {
                mOutputHeight = FLAG_ONE;
            }

            // Centres the output within the view, giving negative positions when mode 1 makes the
            // output larger than the view.
            mOutputX = mOffsetX + (mViewWidth - mOutputWidth) / 2;
            mOutputY = mOffsetY + (mViewHeight - mOutputHeight) / 2;
            // The same rectangle goes to the engine and the renderer, and then a relayout applies
            // it on screen.
            mPlayer.setOutputPosition(mOutputX, mOutputY, mOutputWidth, mOutputHeight);
            mVideoRenderer.setOutputPos(mOutputX, mOutputY, mOutputWidth, mOutputHeight);
            mVideoRenderer.requestLayout();
        }
    }

    private int resolveLogLevel() {
        // MEDIUM or HIGH logging security gives engine log level 0; any other level gives -1.
        LibraryLogger.SecurityLevel level = LibraryManager.getLoggingSecurity();
        if (level.equals(LibraryLogger.SecurityLevel.MEDIUM) || level.equals(LibraryLogger.SecurityLevel.HIGH)) {
            return 0;
        }

        return -1;
    }

    private void configureEngine(Context context) {
        // enable adaptive bitrate, local playback, Apple HTTP Live Stream; disable progressive download, RDT, RTSP, WMS
        mPlayer.setIntProperty(NexPlayer.NexProperty.SUPPORT_ABR, 1);
        mPlayer.setIntProperty(NexPlayer.NexProperty.SUPPORT_APPLE_HTTP, 1);
        mPlayer.setIntProperty(NexPlayer.NexProperty.SUPPORT_LOCAL, 1);
        mPlayer.setIntProperty(NexPlayer.NexProperty.SUPPORT_PD, 0);
        mPlayer.setIntProperty(NexPlayer.NexProperty.SUPPORT_RDT, 0);
        mPlayer.setIntProperty(NexPlayer.NexProperty.SUPPORT_RTSP, 0);
        mPlayer.setIntProperty(NexPlayer.NexProperty.SUPPORT_WMS, 0);

        // configure audio and video synchronization
        mPlayer.setIntProperty(NexPlayer.NexProperty.AV_SYNC_OFFSET, 0);
        mPlayer.setIntProperty(NexPlayer.NexProperty.ENABLE_TRACKDOWN, 1);
        mPlayer.setIntProperty(NexPlayer.NexProperty.TRACKDOWN_VIDEO_RATIO, 85);

        // configure CEA 608 caption type
        mPlayer.setIntProperty(NexPlayer.NexProperty.SET_CEA608_TYPE, 1);

        try {
            // The WebView's default user agent becomes the engine's; if anything throws here, the
            // properties already set stay, and only the user agent is skipped.
            WebView webView = new WebView(context);
            WebSettings webSettings = webView.getSettings();
            String userAgent = webSettings.getUserAgentString();
            mPlayer.setStringProperty(NexPlayer.NexProperty.USERAGENT_STRING, userAgent);
        } catch (Exception ex) {
            return;
        }
    }

    final void clearVideoCanvas() {
        mVideoRenderer.clearCanvas();
    }

    /**
     * Copies engine content information into a StreamingInfo, mapping the seekable and pausable
     * flags to true only when they equal 1; any exception, such as a bad stream index, returns
     * null rather than partial data.
     */
    private StreamingInfo buildStreamingInfo(NexContentInformation content) {
        StreamingInfo streamingInfo;

        streamingInfo = new StreamingInfo();
        try {
            streamingInfo.setMediaType(content.mMediaType);
            streamingInfo.setMediaDuration(content.mMediaDuration);

            streamingInfo.setVideoCodec(content.mVideoCodec);
            streamingInfo.setVideoWidth(content.mVideoWidth);
            streamingInfo.setVideoHeight(content.mVideoHeight);
            streamingInfo.setVideoFrameRate(content.mVideoFrameRate);
            streamingInfo.setVideoBitRate(content.mVideoBitRate);
            streamingInfo.setAudioCodec(content.mAudioCodec);
            streamingInfo.setAudioSamplingRate(content.mAudioSamplingRate);
            streamingInfo.setAudioNumOfChannel(content.mAudioNumOfChannel);
            streamingInfo.setAudioBitRate(content.mAudioBitRate);

            streamingInfo.setSeekable(content.mIsSeekable == 1);
            streamingInfo.setPausable(content.mIsPausable == 1);

            // Track count and active track come from the current video stream, read only when at
            // least one stream exists.
            if (content.mStreamNum > 0) {
                streamingInfo.setNumberOfTracks(content.mArrStreamInformation[content.mCurrVideoStreamID].mTrackCount);
                streamingInfo.setActiveTrackId(content.mArrStreamInformation[content.mCurrVideoStreamID].mCurrTrackID);
            }

            // Every track of every stream is added with its ID, type and bandwidth.
            for (int streamCounter = 0; streamCounter < content.mStreamNum; streamCounter++) {
                for (int trackCounter = 0; trackCounter < content.mArrStreamInformation[streamCounter].mTrackCount; trackCounter++) {
                    streamingInfo
                            .addTrack(
                                    content.mArrStreamInformation[streamCounter].mArrTrackInformation[trackCounter].mTrackID,
                                    content.mArrStreamInformation[streamCounter].mArrTrackInformation[trackCounter].mType,
                                    content.mArrStreamInformation[streamCounter].mArrTrackInformation[trackCounter].mBandWidth);
                }
            }

        } catch (Exception ex) {
            streamingInfo = null;
        }

        return streamingInfo;
    }

    private void openSource() {
        if (mSourceOpened) {
            return;
        }

        mSourceOpened = true;
        // Source type 1 maps to engine value 0, and every other type maps to 1.
        mPlayer
                .open(
                mContentUri,
                null,
                mSourceType == 1 ? 0 : 1,
                0,
                0
        );
    }

    private void postError(QPError error) {
        // Errors always reach the listener through the UI handler, as an ErrorPostTask.
        mUiHandler.post(new ErrorPostTask(this, error));
    }
}
