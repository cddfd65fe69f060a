/*
 * Renders caption text with an optional outline: when m_nEdgeColor is non-zero, each draw paints
 * the text filled in m_baseFontColor and then paints it again as a stroke of width m_strokeWidth
 * in the edge color, while onMeasure widens the measured width by a third of the text size.
 */
package com.lanlaza.nexplayerengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

class NexCaptionWebVTTTextView extends NexCaptionTextView {

	public NexCaptionWebVTTTextView(Context context) {
		super(context);
	}

	public NexCaptionWebVTTTextView(Context context, AttributeSet attrs) {
		super(context);
		
	}
	
	@Override 
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The extra width is the text size divided by 3 and truncated to int: a 40 px text size
		// gives 13.33, so 13 px are added, and the height stays as the superclass measured it.
		setMeasuredDimension(getMeasuredWidth() + (int)(getTextSize() / 3), getMeasuredHeight());
	}
	
	@Override
	protected void onDraw (Canvas canvas) {
		// Render outer text first to get a clearer text edge.
		getPaint().setStyle(Paint.Style.FILL);
		// A zero edge color skips the fill pass and the stroke setup, leaving a single draw with
		// the fill style set just above and whatever text color is current; the fill style has to
		// be set at the start of each draw because a previous outlined draw leaves the paint in
		// stroke style.
		if(m_nEdgeColor != 0){
			setTextColor(m_baseFontColor);
			super.onDraw(canvas);		
		

			// Render border
			getPaint().setStyle(Paint.Style.STROKE);		
			getPaint().setStrokeWidth(m_strokeWidth);
			setTextColor(m_nEdgeColor);
		}
		// draw text, complete
		super.onDraw(canvas);		
	}
	private static final String TAG;

	static {
		// XOR-decode the tag string in place
		char[] charArray = "".toCharArray();
		int charArrayLength = charArray.length;
		int i = 0;

		if (charArrayLength > i) {
			while (true) {
				char charAtIndex = charArray[i];

				int modValue = i % 5;
				int xorValue = modValue != 0 ? (modValue != 1 ? (modValue != 2 ? (modValue != 3 ? 64 : 10) : 44) : 43) : 31;

				charArray[i++] = (char) (charAtIndex ^ xorValue);

				if (charArrayLength == 0) {
					charArray = charArray;
					i = charArrayLength;
				} else {
					if (charArrayLength > i)
						continue;
					else
						break;
				}
			}
		}

		TAG = new String(charArray).intern();
	}
}
