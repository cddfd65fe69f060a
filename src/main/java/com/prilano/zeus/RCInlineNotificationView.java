/*
 * Lets the user swipe the notification banner to the right to dismiss it. Touch moves build up a
 * horizontal offset in scrollX, which is applied only once it passes a small threshold. On release
 * past that threshold, computeScroll moves the content off by the full view width, with a speed
 * that grows each frame.
 */
package com.prilano.zeus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

class RCInlineNotificationView extends RelativeLayout
{

	private float deltaX;
	private float deltaY;
	private float lastX;
	private float lastY;
	private float scrollX;
	private float targetX;
	private float scrollSpeed;
	
	/**
	 * Offsets are negative because the content moves right; a drag must pass 10 px before the view
	 * follows the finger.
	 */
	private static final float SCROLLING_THRESHOLD = -10;
	private static final float SCROLLING_START_SPEED = -0.001f;
	private static final float SCROLLING_SPEED_INC = -0.0005f;
	long lastFrameDuration = 0;
	
    private boolean bDeleted;
    
    private RCNotificationItem mNotification;

	public RCInlineNotificationView(Context context) {
		super(context);
	}

	public RCInlineNotificationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RCInlineNotificationView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
    protected void onFinishInflate() 
    {
        super.onFinishInflate();
        
    }
	
	public void resetScroll()
	{
		scrollX = 0;
		targetX = 0;
		scrollTo(0, 0);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) 
	{
		if (mNotification != null && mNotification.isDeleted() == true)
        {
            return false;
        }
        
		switch (ev.getAction()) 
		{
		case MotionEvent.ACTION_DOWN:
            lastX = ev.getX();
            lastY = ev.getY();
            return true;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
        	if (scrollX <= SCROLLING_THRESHOLD)
        	{
        		smoothScrollTo(-getWidth());
        	} else
        	{
        		// A cancel that comes after vertical movement, with the offset still short of the
        		// threshold, returns the event unhandled.
        		if (ev.getAction() == MotionEvent.ACTION_CANCEL && this.deltaY != 0)
        		{
        			return false;
        		}
        	}
			return true;
		case MotionEvent.ACTION_MOVE:
			deltaX = ev.getX() - lastX;
			deltaY = ev.getY() - lastY;
			
			// Example: the finger moves from x 100 to 130, so deltaX is 30 and scrollX becomes
			// -30. That is past -10, so scrollTo applies it. Leftward moves are clamped at 0.
			scrollX -= deltaX;
			if (scrollX > 0) scrollX = 0;
			if (scrollX < SCROLLING_THRESHOLD)
			{
				scrollTo((int)scrollX, 0);
				
			}
			lastX = ev.getX();
			lastY = ev.getY();
			return true;
		}
		
		return false;
	}

	
	private void smoothScrollTo(float x) {
		
		scrollSpeed = SCROLLING_START_SPEED;
		targetX = x;
		invalidate();
	}
	
	@Override
	public void computeScroll() 
	{
		// The first call only records a timestamp. Later calls measure elapsed time from that
		// stamp, which is not updated here, and advance scrollX by speed times elapsed time. Each
		// frame makes the speed 0.0005 px/ms more negative.
		if (lastFrameDuration != 0)
		{
			long duration = AnimationUtils.currentAnimationTimeMillis() - lastFrameDuration;
			
			if (scrollX > targetX)
			{
				scrollX += scrollSpeed * duration;
				scrollSpeed += SCROLLING_SPEED_INC;
				
				if (scrollX <= targetX)
				{
					// The final offset is clamped to the target and applied with scrollTo.
					scrollX = targetX;
					scrollTo((int)scrollX, 0);
				} else
				{
					scrollTo((int)scrollX, 0);
					
					// Further frames are requested only while the target is not reached, so the
					// animation stops on its own.
					invalidate();
				}
			}
		}
		else
		{
			lastFrameDuration = AnimationUtils.currentAnimationTimeMillis();
		}
	}

}
