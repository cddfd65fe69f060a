/*
 * Shows a full-screen translucent progress view as its own window through WindowManager, so it
 * covers the activity without changing that activity's layout. The view is inflated once in the
 * constructor, then added to and removed from the window manager by show and hide. The view's
 * parent tells whether it is currently attached.
 */
package com.prilano.zeus;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Displays progress UI as an overlay.  The difference between this class
 * and simply using a blocking progress dialog it that while this dialog will 
 * block the UI, it won't change the size of the UI behind.  This makes it easier
 * to not leave the UI in a different state when the dialog fades out after the
 * response comes back.
 * 
 */
class RCProgressOverlay {
    
    WindowManager   mWindowManager;
    View            mView;
    
    /**
     * @param context   context
     */
    public RCProgressOverlay(Context context) {
        
        mWindowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
        // Inflated with no parent, so getParent stays null until the window manager attaches it.
        mView = li.inflate(RCResource.getLayoutID(context, "rc_progress_overlay"), null);
    }
    
    /**
     * show the progress overlay
     */
    public void show() {

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        
        int gravity = Gravity.CENTER;
        mView.getContext().getResources().getConfiguration();
        
        // create window for the progress UI
        params.gravity                  = gravity;
        params.width                    = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height                   = ViewGroup.LayoutParams.MATCH_PARENT;
        params.x                        = 0;
        params.y                        = 0;
        // Not focusable, so keyboard focus stays with the window behind; keep screen on holds the
        // display awake while waiting.
        params.flags                    = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.type                     = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        params.format                   = PixelFormat.TRANSLUCENT;
        params.verticalMargin           = 0;
        params.horizontalMargin         = 0;
        
        // show the window with the right layout
        if (mView.getParent() != null)
            mWindowManager.removeView(mView);
        // A view already shown was removed just above, so calling show twice replaces the window
        // instead of adding the same view again.
        mWindowManager.addView(mView, params);
    }
    
    /**
     * hide the progress overlay
     */
    public void hide() {
    
        // Does nothing when the overlay is not attached, so hide can be called repeatedly, as
        // onCreate and onPause do.
        if (mView.getParent() != null)
            mWindowManager.removeView(mView);
    }
}
