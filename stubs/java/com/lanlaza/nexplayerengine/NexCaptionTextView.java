// Stand-in for the player engine's caption text view: a TextView that keeps the caption's base
// colour, edge colour and stroke width for its subclasses.
package com.lanlaza.nexplayerengine;

import android.content.Context;
import android.widget.TextView;

public class NexCaptionTextView extends TextView {
	protected int m_nEdgeColor;
	protected int m_baseFontColor;
	protected float m_strokeWidth;

	public NexCaptionTextView(Context context) {
		super(context);
	}

	public void setCaptionStroke(int color, float width) {
		m_nEdgeColor = color;
		m_strokeWidth = width;
	}

	public void setDropShadow(boolean enable, int color) {
		setEdge(enable, color, 2, 2);
	}

	public void setRaised(boolean enable, int color) {
		setEdge(enable, color, -1, -1);
	}

	public void setDepressed(boolean enable, int color) {
		setEdge(enable, color, 1, 1);
	}

	public void setUniform(boolean enable) {
		setEdge(enable, m_baseFontColor, 0, 0);
	}

	private void setEdge(boolean enable, int color, float dx, float dy) {
		if (enable) {
			setShadowLayer(2, dx, dy, color);
		} else {
			setShadowLayer(0, 0, 0, 0);
		}
	}

	public void setBaseTextColor(int color) {
		m_baseFontColor = color;
		setTextColor(color);
	}
}
