/*
 * A ViewGroup that hosts one SurfaceView, shrinks its own measured size to the video's aspect
 * ratio once a video size is known, and centers the surface inside its bounds. setVideoSize stores
 * the dimensions and requests a new measure and layout pass. onMeasure and onLayout each read the
 * static fillMode, so a change takes effect on the next pass. Surface lifecycle events reach this
 * class first and are passed on to an optional external callback.
 */
package com.ixletor.vstb.playback.video;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

public class AspectSurfaceLayout extends ViewGroup implements SurfaceHolder.Callback {
     // Non-zero stretches the surface to the full available width
     public static int fillMode = 0;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private SurfaceHolder.Callback externalCallback;
    /**
     * Zero width or height means no known size; measuring then keeps the parent's size and layout
     * gives the surface the whole area.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;

    public AspectSurfaceLayout(Context context) {
        super(context);
        setClipChildren(true);
        surfaceView = new SurfaceView(context);
        addView(surfaceView);
        surfaceHolder = surfaceView.getHolder();
        // Registering this class as the holder's callback is what lets the three surface methods
        // below forward events; events that arrive before setExternalCallback is called are not
        // replayed.
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void setExternalCallback(SurfaceHolder.Callback callback) {
        externalCallback = callback;
    }

    public SurfaceHolder getSurfaceHolder() {
        return surfaceHolder;
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Read once so the fill check below uses the value current when measuring began.
        int fillRule = fillMode;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            int maxWidth = getMeasuredWidth();
            int maxHeight = getMeasuredHeight();
            float videoAspectRatio = (float)videoWidth / (float)videoHeight;
            int width = maxWidth;
            // Example: a 1920x1080 video in a 1000x400 area has ratio 1.78 and height 562, which
            // overflows, so height becomes 400 and width 711; in fill mode the width becomes 1000
            // instead.
            int height = (int) (maxWidth * 1.0F / videoAspectRatio);
            if (height > maxHeight) {
                height = maxHeight;
                width = (int) (maxHeight * 1.0F * videoAspectRatio);
                // Clamp to the available width, or stretch to it in fill mode
                if (width > maxWidth || fillRule != 0) {
                    width = maxWidth;
                }
            }
            // Reached only with a positive video size; otherwise the size from super.onMeasure
            // stands.
            setMeasuredDimension(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = videoWidth;
        int height = videoHeight;

        int maxWidth = right - left;
        int maxHeight = bottom - top;

        if (maxWidth == 0 || maxHeight == 0 || width == 0 || height == 0) {
            surfaceView.layout(0, 0, maxWidth, maxHeight);
            return;
        }

        int tempWidth = width;
        int tempHeight = height;
        // Compares aspect ratios by integer cross-multiplication: 1000x400 against 1920x1080 gives
        // 1,080,000 > 768,000, so the area is wider and the video is fitted to its height
        // (711x400).
        if (maxWidth * tempHeight > maxHeight * tempWidth) {
            width = tempWidth * maxHeight / tempHeight;
            if (fillMode == 0) {
                height = maxHeight;
            } else {
                // In fill mode the same example becomes 1000x562, taller than the 400-pixel area;
                // the centering below then yields a negative top offset and setClipChildren(true)
                // crops the overflow.
                height = tempHeight * maxWidth / tempWidth;
                width = maxWidth;
            }
        } else {
            height = tempHeight * maxWidth / tempWidth;
            width = maxWidth;
        }

        // Centers the surface; offsets go negative when the surface is larger than the area.
        int leftWithMargin = (maxWidth - width) / 2;
        int topWithMargin = (maxHeight - height) / 2;
        surfaceView.layout(leftWithMargin, topWithMargin, leftWithMargin + width, topWithMargin + height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (externalCallback != null) {
            externalCallback.surfaceCreated(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (externalCallback != null) {
            externalCallback.surfaceChanged(holder, format, width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (externalCallback != null) {
            externalCallback.surfaceDestroyed(holder);
        }
    }
}
