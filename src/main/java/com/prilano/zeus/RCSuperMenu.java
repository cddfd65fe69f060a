package com.prilano.zeus;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.net.URL;

/**
 * The class represents an instance of the Super Menu.
 * <p/>
 *
 */
public class RCSuperMenu {

    Context mContext;
    /**
     * All menu state and views live in this manager; this class forwards calls to it.
     */
    private RCSuperMenuManager mSuperMenu;

    public RCSuperMenu(Context context, RCSuperMenuListener listener) {
        this.mContext = context;
        this.mSuperMenu = new RCSuperMenuManager(context, null, 0);
        // The listener is registered both globally and on this menu's manager.
        RCLibManager.getInstance().setSuperMenuListener(listener);
        this.mSuperMenu.setListener(listener);
        this.mSuperMenu.inflateSuperMenuView();
    }

    /**
     * install the Super Menu into an activity
     *
     * @param activity
     */
    public void installSuperMenu(Activity activity) {
    	
		// StatusBar height
		int statusBarHeight = 0;
		Resources res = activity.getResources();
		int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			statusBarHeight = res.getDimensionPixelSize(resourceId);
		}
		
		// Falls back to the manager's own height when the system dimension is missing or zero.
		if(statusBarHeight == 0) {
			statusBarHeight = this.mSuperMenu.getStatusBarHeight();
		}

		// The theme's window background is copied onto the content, which loses the window
		// backdrop once it moves inside the menu view.
		TypedArray a = this.mContext.getTheme().obtainStyledAttributes(new int[]{
			    android.R.attr.windowBackground});
		int nContentBG = a.getResourceId(0, 0);
		this.mSuperMenu.fitSystemWindow(statusBarHeight);

        Window window = activity.getWindow();
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        ViewGroup content = (ViewGroup) decorView.getChildAt(0);
        
        content.setBackgroundResource(nContentBG);
        
        // The content must leave the decor view before the manager adopts it, because a view can
        // have only one parent.
        decorView.removeView(content);
        mSuperMenu.setContentView(content);
        decorView.addView(this.mSuperMenu);
        mSuperMenu.enableTouchSlide(true);
    }
    
	public void setContentView(int layoutResID) {
		
		this.mSuperMenu.setContentView(layoutResID);
	}

	public void setContentView(View view) {

		this.mSuperMenu.setContentView(view);
	}
	
	/**
	 *
	 * Opens/expands the Super Menu
	 */
	public void open() {
		
		this.mSuperMenu.showSuperMenu();
	}
	
	/**
	 *
	 * Closes/collapses the Super Menu
	 */
	public void close() {
		
		this.mSuperMenu.showContent();
	}
	
	public boolean isOpened()
	{
		return this.mSuperMenu.isSuperMenuShowing();
	}
	
    /*
        @method pushView
        @abstract Pushes a view into the Super Menu.
        @param view View to push
        @param title Title shown for the pushed view
    */
	public void pushView(View view, String title) {
		
		this.mSuperMenu.pushView(view, 0, title);
	}

    /*
        @method pushView
        @abstract Pushes a view into the Super Menu.
        @param view View to push
        @param nIcon Icon identity
        @param title Title shown for the pushed view
    */
	public void pushView(View view, int nIcon, String title) {
		
		this.mSuperMenu.pushView(view, nIcon, title);
	}
	
	public static int getSuperMenuActionBarIcon(Context context) {
		
		return RCResource.getDrawableID(context, "rc_ic_supermenu_button");
	}
	
	public static int getSuperMenuActionBarIconHighlighted(Context context) {
		
		// Returns the same drawable as the normal icon.
		return RCResource.getDrawableID(context, "rc_ic_supermenu_button");
	}
	
	public boolean attachSuperMenuButtonToActionBar(Activity activity) {
		
		// Returns false below Honeycomb.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			
			return this.mSuperMenu.attachSuperMenuButtonToActionBar(activity);
		}
		else {
			return false;
		}
	}
    /*
        @method enableGesture
        @abstract Enabling or disabling the gesture of swiping left/right to show/hide the Super Menu.
        @param bEnabled Enable or disable the gesture
    */
	public void enableGesture(boolean bEnabled) {
		
		this.mSuperMenu.enableTouchSlide(bEnabled);
	}
	
    /*
        @method reloadSuperMenu
        @abstract Reload Super Menu tables. 
    */
	public void reloadSuperMenu() {
		
		this.mSuperMenu.inflateSuperMenuView();
	}
	
    /*
        @method showActionBar
        @abstract Show the action bar. 
    */
	public void showActionBar() {
		
		this.mSuperMenu.showActionBar();
	}
	
    /*
        @method hideActionBar
        @abstract Hide the action bar. 
    */
	public void hideActionBar() {
		
		this.mSuperMenu.hideActionBar();
	}
	
    /*
        @method goBack
        @abstract Simulating a user clicking the Super Menu back button.
    */
	public void goBack() {
		
		this.mSuperMenu.goBack();
	}
    
	URL getLaunchURL() {

		return null;
	}
	
	/**
	 * Returns true only when Back closed an open menu, so the caller should not handle that key
	 * press again.
	 */
	protected boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean bRet = false;
		
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			
			if(this.mSuperMenu.isSuperMenuShowing()) {
				
				mSuperMenu.showContent();
				bRet = true;
			}
		}
		
		return bRet;
	}
	
	protected View findViewById(int nResId) {
		
		return this.mSuperMenu.findViewById(nResId);
	}
}
