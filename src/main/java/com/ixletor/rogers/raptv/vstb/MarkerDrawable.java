package com.ixletor.rogers.raptv.vstb;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import java.util.Arrays;

/**
 * Draws markers as lines, dots or images across a seek bar. Each marker is placed in proportion to
 * currentPosition, which holds the total duration set through setDuration.
 */
public final class MarkerDrawable extends Drawable {
    // *********************************************** Constants ***************************************************

    /**
     * Radius of a drawn dot.
     */
    private final int dotRadius = 5;
    /**
     * Scale to use for the image.
     */
    private final float imageScale = 0.8f;

    // *********************************************** Fields ***************************************************

    /**
     * Marker positions.
     */
    private int[] markerPositions;

    /**
     * Total duration.
     */
    private int currentPosition;

    /**
     * Line paint.
     */
    private Paint linePaint = new Paint();

    /**
     * Line colour.
     */
    private int lineColor = Color.RED;

    /**
     * Text colour/paint.
     */
    private TextPaint textPaint = new TextPaint();

    /**
     * Image resource ID.
     */
    private int imageResId;

    /**
     * Image bitmap.
     */
    private Bitmap markerImage;

    /**
     * Current drawable bounds.
     */
    private Rect bounds = new Rect();

    /**
     * The padding for labels.
     */
    private Rect labelPadding = new Rect();

    /**
     * If the labels will be shown - default to off.
     */
    private Boolean showLabels = false;

    /**
     * Type of marker to draw.
     */
    private PKSeekBarMarkerType markerType = PKSeekBarMarkerType.DOT;

    /**
     * If the drawable needs to be updated.
     */
    boolean needsUpdate = true;

    private Context context;

    public MarkerDrawable(Context context) {
        this.context = context;
        linePaint.setColor(lineColor);
        float density = context.getResources().getDisplayMetrics().density;
        textPaint = new TextPaint();
        // The size is 12 scaled by screen density, for example 24 px at density 2.0.
        textPaint.setTextSize((int) (12 * density));
        textPaint.setColor(Color.RED);
        textPaint.setShadowLayer(0, 1, 1, 0xff000000);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setAntiAlias(true);
    }

    // ******************************************** Parent overrides ********************************************

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Keeps the Rect passed in, not a copy, so later changes to it move the drawing.
        this.bounds = bounds;
        needsUpdate = true;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // Copies the values into the existing Rect rather than replacing it.
        bounds.set(left, top, right, bottom);
        needsUpdate = true;
    }

    @Override
    public void setBounds(Rect bounds) {
        super.setBounds(bounds);
        this.bounds = bounds;
        needsUpdate = true;
    }

    @Override
    public void draw(Canvas canvas) {
        // Check if we need to refresh the drawable:
        if (needsUpdate) {
            // If this is a bitmap, then rebuild it:
            if (markerType == PKSeekBarMarkerType.IMAGE && imageResId != 0) {
                // Decode the actual bitmap:
                Bitmap markerBitmap = BitmapFactory.decodeResource(context.getResources(),
                        imageResId);

                // Create the new paint:
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                paint.setDither(true);

                // Create a dest-scaled marker:
                float destScale = bounds.height() * 1.0f * imageScale / markerBitmap.getHeight();
                // Rebuilt only when needsUpdate is set and type IMAGE has a nonzero resource. For
                // example, bounds 50 high and a bitmap of 200x100 give a scale of 0.4 and a 80x40
                // marker.
                markerImage = Bitmap.createScaledBitmap(markerBitmap,
                        (int) (markerBitmap.getWidth() * destScale), (int) (markerBitmap.getHeight() * destScale), false);
            }

            // Update the flag so this doesn't happen again:
            needsUpdate = false;
        }

        // Work out the width for the labels:
        int barWidth = bounds.width() - labelPadding.left - labelPadding.right;
        // Lines span this full height; dots and images are centred on half of it.
        int centreY = bounds.height();

        // Draw the duration label:
        if (showLabels) {
            // Shows the total in whole seconds (ms / 1000), 90 px left of the bar's end and 20 px
            // down.
            canvas.drawText(String.valueOf(currentPosition / 1000), barWidth - 90, 20,
                    textPaint);
        }

        if (markerPositions != null) {
            // Show all label positions:
            for (int i = 0; i < markerPositions.length; ++i) {
                // Work out the center X position of this label on the SeekBar:
                int markerPosition = markerPositions[i];
                // For example, a bar 400 wide, a marker at 30000 and a duration of 120000 give x =
                // 100. The 1L avoids int overflow in the product, and a zero duration puts every
                // marker at 0.
                int markerX = currentPosition == 0 ? 0 :
                        (int) (1L * barWidth * markerPosition / currentPosition);

                // Draw according to the configuration:
                if (markerType == PKSeekBarMarkerType.LINE) {
                    // If we're drawing lines, then build a line:
                    canvas.drawLine(markerX, 0, markerX, centreY, linePaint);

                } else if (markerType == PKSeekBarMarkerType.DOT) {
                    // If we're drawing a dot, then draw at the marker position:
                    canvas.drawCircle(markerX, centreY / 2, dotRadius, textPaint);

                } else if (markerType == PKSeekBarMarkerType.IMAGE) {
                    // Draw the image to the canvas:
                    canvas.drawBitmap(markerImage, markerX,
                            (centreY / 2) - (markerImage.getHeight() / 2), linePaint);
                }

                // Draw the label:
                if (showLabels) {
                    // The label is in whole seconds, drawn 15 px above the bottom.
                    canvas.drawText(String.valueOf(markerPosition / 1000), markerX, centreY - 15,
                            textPaint);
                }
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        // 0 is PixelFormat.UNKNOWN.
        return 0;
    }

    // ******************************************** Methods ********************************************

    /**
     * Sets the image resource, for the bitmap marker flow.
     *
     * @param imageId Image resource ID.
     */
    public final void setImageResource(int imageId) {
        this.imageResId = imageId;
        needsUpdate = true;
    }

    /**
     * Sets the type of marker to use.
     */
    public final void setMarkerType(PKSeekBarMarkerType markerType) {
        this.markerType = markerType;
        // Forces the image to be rebuilt on the next draw.
        needsUpdate = true;
    }

    /**
     * Sets the label padding.
     */
    public final void setPadding(int left, int top, int right, int bottom) {
        labelPadding.set(left, top, right, bottom);
    }

    /**
     * Sets the colour of the marker line.
     */
    public final void setLineColor(int lineColor) {
        this.lineColor = lineColor;
        linePaint.setColor(lineColor);
    }

    /**
     * Sets the marker positions.
     *
     * @param positions Marker positions to use.
     */
    public final void setMarkerPositions(int[] positions) {
        // Copied so that later changes to the caller's array don't move markers; null clears them.
        markerPositions = positions != null ? Arrays.copyOf(positions, positions.length) : null;
    }

    /**
     * Sets the current play duration.
     *
     * @param duration Total duration.
     */
    public final void setDuration(int duration) {
        currentPosition = duration;
    }
}
