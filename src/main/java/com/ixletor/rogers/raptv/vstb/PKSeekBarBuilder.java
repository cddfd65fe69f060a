package com.ixletor.rogers.raptv.vstb;

import android.content.Context;
import android.graphics.Color;

/**
 * Allows construction of {@link PKSeekBar} instances.
 */
@SuppressWarnings("unused")
public final class PKSeekBarBuilder {
    /** Default marker type. */
    PKSeekBarMarkerType markerType = PKSeekBarMarkerType.LINE;

    /** Default colour. */
    int markerColor = Color.RED;

    /** Padding. */
    int padding;

    /**
     * Sets the marker type to use.
     *
     * @param markerType Marker type.
     * @return Builder instance, to allow method chaining.
     */
    public PKSeekBarBuilder setMarkerType(PKSeekBarMarkerType markerType) {
        // Only the marker type has a setter; the colour and padding keep their defaults.
        this.markerType = markerType;
        return this;
    }

    /**
     * Builds the SeekBar.
     *
     * @param context Context to use.
     * @return Constructed SeekBar.
     */
    public final PKSeekBar build(Context context) {
        // Passes this builder so the seek bar can read its marker type, colour and padding.
        return new PKSeekBar(context, this);
    }

}
