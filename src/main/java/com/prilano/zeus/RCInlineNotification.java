/*
 * Shows a full-width banner view pinned to the top of the screen just below the status bar, then
 * fades it out after a fixed delay. The constructor inflates the view and converts its 80 dp
 * height to pixels once. show() builds the window layout parameters, attaches the view through the
 * window manager and schedules the fade. The fade does not remove the view from the window
 * manager, so each later show() call detaches it before adding it again.
 */
package com.prilano.zeus;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

class RCInlineNotification
{

	Context mContext;
	Window mWindow;
	RCInlineNotificationView mView;
	WindowManager mWindowManager;
	int mHeight;
	/**
	 * Milliseconds the banner stays fully opaque before the 200 ms fade starts; 10000 ms is ten
	 * seconds.
	 */
	private static final int DISPLAY_TIME = 10000;
	
	public RCInlineNotification(Context c, Window window) 
	{
		mContext = c;
		mWindow = window;
		mWindowManager = (WindowManager)c.getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = (RCInlineNotificationView)inflater.inflate(RCResource.getLayoutID(c, "rc_inline_notification"), null);
		mView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		mHeight = RCUtility.dpToPixel(c, 80.0f);
	}
	
	@SuppressLint("NewApi")
	public void show()
	{
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        int mGravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        int mVerticalMargin = 0;
        int mHorizontalMargin = 0;
        final Configuration config = mView.getContext().getResources().getConfiguration();
        final int gravity = Gravity.getAbsoluteGravity(mGravity, config.getLayoutDirection()); 
        
        params.gravity = gravity;
        
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = mHeight; // 80dp
        params.x = 0;
        // Offsetting by the status bar height keeps the banner from being drawn underneath the
        // status bar.
        params.y = RCUtility.getStatusBarHeight(mContext);
        
        // Not focusable together with not touch modal sends key input and touches outside the
        // banner to the window behind, so the app stays usable while the banner is shown.
        params.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | 
        		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | 
        		WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | 
        		WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        params.format = PixelFormat.TRANSLUCENT;
        params.verticalMargin = mVerticalMargin;
        params.horizontalMargin = mHorizontalMargin;
 
        // The window manager rejects adding a view that is already attached, so a banner left from
        // an earlier call is detached first. Alpha and visibility are reset because the previous
        // fade left the view transparent and gone.
        if(mView.getParent() != null) {
            mWindowManager.removeView(mView);
        }
        mView.setAlpha(1.0f);
        mView.setVisibility(View.VISIBLE);
        mWindowManager.addView(mView, params);
        
        // The no-argument Handler binds to the calling thread's looper, so show() must run on a
        // thread that has one, normally the main thread.
        Handler handler = new Handler();
        
        handler.postDelayed(new Runnable() 
        {
			
			@Override
			public void run() 
			{
				mView.animate().alpha(0.0f).setDuration(200).setListener(new Animator.AnimatorListener()
				{

					@Override
					public void onAnimationCancel(Animator animation) {
					
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						mView.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					
					}

					@Override
					public void onAnimationStart(Animator animation) {
					}
					
				});
				
			}
		}, DISPLAY_TIME);
	} 
}
