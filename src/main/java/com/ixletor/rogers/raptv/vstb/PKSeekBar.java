/*
 * A SeekBar that draws cue-point markers by appending a MarkerDrawable as the top layer of its
 * LayerDrawable progress drawable. The builder supplies the marker type and line colour, and for
 * IMAGE markers a resource taken from its padding value. Cue-point times and the duration go to
 * the marker drawable, whose bounds and padding follow the view's layout and padding.
 */
package com.ixletor.rogers.raptv.vstb;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.SeekBar;

public class PKSeekBar extends SeekBar {

    private MarkerDrawable markerDrawable;
    private Rect bounds;

    /*package*/ PKSeekBar(Context context, PKSeekBarBuilder b) {
        // The superclass constructor already calls setProgressDrawable and may call setPadding
        // while markerDrawable is still null, so the marker layer is added further down instead.
        super(context);

        bounds = new Rect();

        markerDrawable = new MarkerDrawable(context);
        markerDrawable.setMarkerType(b.markerType);
        markerDrawable.setLineColor(b.markerColor);
        if (b.padding != 0 && b.markerType == PKSeekBarMarkerType.IMAGE) {
            markerDrawable.setImageResource(b.padding);
        }

        if (getProgressDrawable() instanceof LayerDrawable) {
            // Wraps the default progress drawable now that markerDrawable exists; later
            // setProgressDrawable calls wrap through the override.
            setProgressDrawable(addMarkerLayer((LayerDrawable) getProgressDrawable(), markerDrawable));
        }
    }

    @Override
    protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        markerDrawable.setBounds(left, top, right, bottom);
        // Kept so a drawable wrapped later by addMarkerLayer gives the marker the latest layout
        // bounds.
        bounds.set(left, top, right, bottom);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Null during superclass construction, when only the view's own padding is applied.
        if (markerDrawable != null) {
            markerDrawable.setPadding(left, top, right, bottom);
        }
        super.setPadding(left, top, right, bottom);
    }

    private LayerDrawable addMarkerLayer(LayerDrawable ld, Drawable marker) {

        // One extra slot for the marker. For example, a three-layer drawable gives an array of
        // four.
        Drawable[] drawables = new Drawable[ld.getNumberOfLayers() + 1];

        for (int i = 0; i < ld.getNumberOfLayers(); i++) {
            drawables[i] = ld.getDrawable(i);
        }

        if (bounds != null) {
            marker.setBounds(bounds);
        }

        // The marker goes last, so it is drawn above the background and progress layers.
        drawables[ld.getNumberOfLayers()] = marker;

        LayerDrawable newLayerDrawable = new LayerDrawable(drawables);

        // Layer ids are copied by index so the SeekBar still finds its progress and background
        // layers; the marker layer gets no id.
        for (int i = 0; i < ld.getNumberOfLayers(); i++) {
            newLayerDrawable.setId(i, ld.getId(i));
        }

        return newLayerDrawable;
    }

    public void setDuration(int duration) {
        markerDrawable.setDuration(duration);
    }

    public void setCuePoints(int[] timesInMillis) {
        markerDrawable.setMarkerPositions(timesInMillis);
    }

    @Override
    public void setProgressDrawable(Drawable d) {
        // As this is called from the constructor of the superclass
        if (d instanceof  LayerDrawable && markerDrawable != null) {
            super.setProgressDrawable(addMarkerLayer((LayerDrawable) d, markerDrawable));
        } else {
            super.setProgressDrawable(d);
        }
    }
}
