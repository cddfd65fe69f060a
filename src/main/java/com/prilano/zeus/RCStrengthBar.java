/*
 * Draws a horizontal bar whose filled width and color show a strength value. setStrength stores
 * the value, picks one of three colors by threshold and triggers a redraw, and onDraw fills that
 * fraction of the width from the left edge.
 */
package com.prilano.zeus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

@SuppressWarnings("unused")
class RCStrengthBar extends View {

	public static final int STRENGTH_WEAK = 0;
	public static final int STRENGTH_GOOD = 1;
	public static final int STRENGTH_STRONG = 2;
	
	private final int mWeakColor = 0xffd02031;
	private final int mGoodColor = 0xffeaab4e;
	private final int mStrongColor = 0xff228c43;
	
	/**
	 * Treated as a fraction of the view width: 0 draws nothing and 1 fills the whole width.
	 */
	private float mStrength;
	private Paint mPaint;
	
    public RCStrengthBar(Context context) {
        super(context);
        
        init();
    }
    public RCStrengthBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        init();
    }
    public RCStrengthBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        init();
    }
    
    protected void init() {
    	mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    	mPaint.setColor(mWeakColor);
	}
    
    /**
     * Returns 0, 1 or 2, matching the STRENGTH constants; for example 0.5 gives the good color and
     * 1, exactly 0.30 already counts as good, and exactly 0.70 counts as strong.
     */
    public int setStrength(float value) {
    	mStrength = value;
    	
    	int nStrength = 0;
    	if(value < 0.30f) {
    		mPaint.setColor(mWeakColor);
    	}
    	else if(value < 0.70f) {
    		mPaint.setColor(mGoodColor);
    		nStrength = 1;
    	}
    	else {
    		mPaint.setColor(mStrongColor);
    		nStrength = 2;
    	}
    	invalidate();
    	
    	return nStrength;
    }
    
    @Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        
    }
    
    @Override
	protected void onDraw(Canvas canvas) {
    	
    	// A 200-pixel-wide view at strength 0.5 gets a 100-pixel bar; the int cast truncates any
    	// fractional pixel.
    	int bar = (int) (getWidth() * mStrength);
    	Rect barRect = new Rect(0, 0, bar, getHeight());
    	
    	canvas.drawRect(barRect, mPaint);
    }
}
