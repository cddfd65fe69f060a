// Stand-in for the player engine's video view: a plain view that keeps the player, listeners and
// output rectangle it is given, and draws nothing.
package com.lanlaza.nexplayerengine;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.widget.FrameLayout;

public class NexVideoRenderer extends FrameLayout {

	public interface IListener {
		void onFirstVideoRenderCreate();
		void onVideoSizeChanged();
		void onSizeChanged();
		void onDisplayedRectChanged();
	}

	private NexPlayer player;
	private IListener listener;
	private GLRenderer.IListener glListener;
	private NexPlayer.IVideoRendererListener rendererListener;
	private int pixelFormat;
	private final Point videoSize = new Point();
	private final Rect output = new Rect();

	public NexVideoRenderer(Context context) {
		super(context);
	}

	public void init(NexPlayer player) {
		this.player = player;
	}

	public void setListener(IListener listener) {
		this.listener = listener;
	}

	public void setPostGLRendererListener(GLRenderer.IListener listener) {
		this.glListener = listener;
	}

	public void setPostNexPlayerVideoRendererListener(NexPlayer.IVideoRendererListener listener) {
		this.rendererListener = listener;
	}

	public void setScreenPixelFormat(int format) {
		this.pixelFormat = format;
	}

	public void getVideoSize(Point size) {
		size.set(videoSize.x, videoSize.y);
	}

	public void setOutputPos(int x, int y, int width, int height) {
		output.set(x, y, x + width, y + height);
	}

	public void clearCanvas() {
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		if (listener != null) {
			listener.onSizeChanged();
		}
	}
}
