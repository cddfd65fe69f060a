/*
 * Hosts one SurfaceView and fits it to a video's aspect ratio inside this view, with equal margins
 * on opposite sides. setVideoSize stores the video dimensions and requests layout. onMeasure then
 * shrinks this view's own measured size to that ratio, and onLayout centers the surface and
 * records its bounds for getSurfaceOffset. Surface lifecycle events from the holder are passed on
 * to the listener from setSurfaceHolderListener, when one is set.
 */
package com.ixletor.vstb.hidden.player.v2;

import android.content.Context;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

/**
 * Hidden
 */
public class SurfaceViewWrapper extends ViewGroup
	implements SurfaceHolder.Callback
{
	private SurfaceView 			mSurfaceView;

	private SurfaceHolder 			mHolder;
	private SurfaceHolder.Callback 	mListener;

	private int 					mVideoWidth = 0;
	private int 					mVideoHeight = 0;

	private int 					mSurfaceLeft = 0;
	private int 					mSurfaceTop = 0;
	private int 					mSurfaceRight = 0;
	private int 					mSurfaceBottom = 0;

    public SurfaceViewWrapper(Context context)
    {
		super(context);

		setClipChildren(true);
		mSurfaceView = new SurfaceView(context);
        addView(mSurfaceView);

		mHolder = mSurfaceView.getHolder();
        // mListener is read at each event, so a listener set after construction still receives
        // later callbacks.
        mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

    public void setSurfaceHolderListener(SurfaceHolder.Callback listener)
    {
		mListener = listener;
	}

    public SurfaceHolder getSurfaceHolder()
    {
		return mHolder;
	}

    public void setVideoSize(int width, int height)
    {
		mVideoWidth = width;
		mVideoHeight = height;

		requestLayout();
	}

    public Rect getSurfaceOffset()
    {
		return new Rect(mSurfaceLeft, mSurfaceTop, mSurfaceRight, mSurfaceBottom);
	}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Until a positive video size is set, the size from super.onMeasure is kept.
		if (mVideoWidth <= 0 || mVideoHeight <= 0)
			return;

		int selfWidth = getMeasuredWidth();
		int selfHeight = getMeasuredHeight();

		int width = selfWidth;
		// Height follows width at the video ratio: a 1000-wide view with 1920x1080 video gets 1000
		// / 1.777… = 562.5, truncated to 562.
		int height = (int) (selfWidth * 1.0f / (mVideoWidth * 1.0f / (mVideoHeight * 1.0f)));

		// If that height overflows, fit to the height instead and clamp the width.
		if (height > selfHeight)
		{
			width = (int) (selfHeight * 1.0f * (mVideoWidth * 1.0f / (mVideoHeight * 1.0f)));
			height = selfHeight;

            if (width > selfWidth)
            {
                width = selfWidth;
            }

		}

		setMeasuredDimension(width, height);
	}

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
		int width = mVideoWidth;
		int height = mVideoHeight;

		int thisWidth = r - l;
		int thisHeight = b - t;

		// With any zero size the surface fills the view, and the stored offsets keep their
		// previous values.
		if (thisWidth == 0 || thisHeight == 0 || width == 0 || height == 0)
		{
			mSurfaceView.layout(0, 0, thisWidth, thisHeight);
			return;
		}

		int newWidth;
		int newHeight;

		// Cross-multiplying avoids division. For a 1000x500 view and 1920x1080 video, 1080000 >
		// 960000, so the width is 1920*500/1080 = 888 and the height is 500.
		if (thisWidth * height > thisHeight * width) {
			newWidth = width * thisHeight / height;
			newHeight = thisHeight;
		} else {
			newWidth = thisWidth;
			newHeight = height * thisWidth / width;
		}

		// Leftover space is split evenly: (1000-888)/2 = 56 pixels on the left.
		int offsetLeft = (thisWidth - newWidth) / 2;
		int offsetTop = (thisHeight - newHeight) / 2;

		mSurfaceLeft = offsetLeft;
		mSurfaceTop = offsetTop;
		mSurfaceRight = mSurfaceLeft + newWidth;
		mSurfaceBottom = mSurfaceTop + newHeight;

		mSurfaceView.layout(mSurfaceLeft, mSurfaceTop, mSurfaceRight, mSurfaceBottom);
	}

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        if (mListener != null)
        {
			mListener.surfaceCreated(holder);
		}
	}

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        if (mListener != null)
        {
			mListener.surfaceChanged(holder, format, width, height);
		}
	}

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        if (mListener != null)
        {
			mListener.surfaceDestroyed(holder);
		}
	}

}
