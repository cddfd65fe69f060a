/*
 * Builds and drives a slide-out side menu: a RelativeLayout that stacks a menu container behind a
 * content container, lets the content slide aside to reveal the menu, and fills the menu from
 * layout resources and from answers given by an RCSuperMenuListener. The constructor wires the two
 * containers together and applies default touch, shadow, fade and offset settings. setContentView
 * and inflateSuperMenuView then supply what each container shows, and inflateSuperMenuView builds
 * menu items only when setListener was called first. Menu clicks reach the listener only while the
 * menu is showing and no view is pushed. pushView stacks extra views over the menu, tracked in
 * three parallel lists and mMenuLevel, which goBack pops and inflateSuperMenuView replays into a
 * freshly inflated menu.
 */
package com.prilano.zeus;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ParcelableCompat;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 *
 * the manager class to control the super menu activity (i.e. a way to <br>
 * pass application pushed view to view, a way to perform sliding, etc) 
 *
 */
class RCSuperMenuManager extends RelativeLayout {
	/**
	 * The two touch-mode values accepted by setContentTouchMode and setMenuTouchMode; any other
	 * int makes them throw.
	 */
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_MARGIN = 0;

	/**
	 * Fixed status bar heights by screen density, returned unscaled by
	 * getPredefinedStatusBarHeight when the platform dimension cannot be read.
	 */
	private static final int LOW_DPI_STATUS_BAR_HEIGHT = 19;
	private static final int MEDIUM_DPI_STATUS_BAR_HEIGHT = 25;
	private static final int HIGH_DPI_STATUS_BAR_HEIGHT = 38;
	private static final int HIGHX_DPI_STATUS_BAR_HEIGHT = 48;
	private static final int HIGHXX_DPI_STATUS_BAR_HEIGHT = 48;

	private Context mContext;
	/**
	 * The sliding layer drawn above the menu; its current item 0 means the menu is showing and
	 * item 1 means the content is showing.
	 */
	private RCSuperMenuContentView mContentContainer;
	/**
	 * The container behind the content that holds the inflated menu; its right margin is the menu
	 * offset and its top margin is set by fitSystemWindow.
	 */
	private RCSuperMenuView mSuperMenuContainer;

	/// The listener interface
	private RCSuperMenuListener mListener;
	
	// Buttons and menu items
	private TextView mNotificationCounter;

	/**
	 * Holds the menu and every pushed view; goBack removes the child at index mMenuLevel, so it
	 * expects exactly one child ahead of the pushed views.
	 */
	private ViewGroup mMenuGroup;
	private ViewGroup mUpperView;
	private ViewGroup mVendorView;
	private ViewGroup mLowerView;
	/**
	 * Set by hideActionBar and cleared by showActionBar; while true, showActionBarInternal keeps
	 * the back bar gone even when views are pushed.
	 */
	private boolean mbActionBarHidden = false;
	
	// Buttons and menu items
	private View mItemProfile;   // profile user
	private View mItemSignIn;    // sign in button
	private View mItemSignOut;   // sign out button
	private View mItemNotification;
	
	private View mItemSearch;
	
	private View mItemHelp;
	private View mItemTermCondition;
	private View mItemAbout;
	
	private View mActionBar;
	private TextView mTitle;
	private ImageView mTitleIcon;
	/**
	 * Number of currently pushed views; while it is above zero, default and app item selections
	 * are not passed to the listener.
	 */
	private int mMenuLevel = 0;
	
	/**
	 * Parallel lists with one entry per pushed view in push order, so index i of each describes
	 * the same view and each size equals mMenuLevel.
	 */
	private ArrayList<String> mPushedViewTitles = new ArrayList<String>();
	private ArrayList<Integer> mPushedViewTitleIcons = new ArrayList<Integer>();
	private ArrayList<ViewGroup> mPushedViewGroups = new ArrayList<ViewGroup>();
	
	public RCSuperMenuManager(Context context){
		this(context, null);
	}

	public RCSuperMenuManager(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}

	public RCSuperMenuManager(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);

		mContext = context;

		// The menu container is added first so that the content container, added after it, is
		// drawn on top of it.
		RelativeLayout.LayoutParams behindParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mSuperMenuContainer = new RCSuperMenuView(context);
		addView(mSuperMenuContainer, behindParams);
		
		RelativeLayout.LayoutParams aboveParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mContentContainer = new RCSuperMenuContentView(context);
		addView(mContentContainer, aboveParams);

		// register the super menu as the right side menu of the content
	    mContentContainer.setRightSideMenu(mSuperMenuContainer);

		// set the content touch mode
		int touchModeAbove = TOUCHMODE_FULLSCREEN;
		setContentTouchMode(touchModeAbove);

		// set the menu touch mode
		int touchModeBehind = TOUCHMODE_MARGIN;
		setMenuTouchMode(touchModeBehind);

		int offsetBehind = 0;
		setMenuOffset(offsetBehind);

		float scrollOffsetBehind = 0.25f;
		setMenuScrollScale(scrollOffsetBehind);
		
		int shadowRes = -1;
		if (shadowRes != -1) {
			setShadowDrawable(shadowRes);
		}
		int shadowWidth = 0;
		setShadowWidth(shadowWidth);

		boolean fadeEnabled = true;
		setFadeEnabled(fadeEnabled);
		float fadeDeg = 0.25f;
		setFadeDegree(fadeDeg);

		// Default SuperMenu appearance setup
		setShadowWidthRes(RCResource.getDimenID(mContext, "rc_supermenu_shadow_width"));
		setShadowDrawable(RCResource.getDrawableID(mContext, "rc_supermenu_shadow"));
		setMenuOffsetRes(RCResource.getDimenID(mContext, "rc_supermenu_actionbar_home_width"));
		setMenuScrollScale(0.25f);
	}

	public void setContext(Context context) {
		mContext = context;
	}

	/**
	 * The layout is inflated with a null parent, so the root's own layout attributes are not
	 * resolved against any parent here.
	 */
	public void setContentView(int res) {
		setContentView(LayoutInflater.from(getContext()).inflate(res, null));
	}

	/**
	 * Replaces and refreshes the content, then slides the menu away, so setting content always
	 * leaves the content showing.
	 */
	public void setContentView(View v) {
		mContentContainer.setContent(v);
		
		mContentContainer.invalidate();
		mContentContainer.dataSetChanged();
		
		showContent();
	}

	/**
	 * Gets the Super Menu View ID, this ID is specially crafted for use in ActionBar
	 * @param context the Context
	 * @return the Super Menu View ID
	 */
	public static int getSuperMenuActionBarIcon(Context context) {
		// Looks up the id named rc_supermenu_button at run time through RCResource;
		// attachSuperMenuButtonToActionBar uses the same id to find the button.
		return RCResource.getID(context, "rc_supermenu_button");
	}

	/**
	 * Set the Super Menu Listener
	 * @param listener the Super Menu Listener
	 */
	public void setListener(RCSuperMenuListener listener) {
		mListener = listener;
	}
	
	/**
	 * Only the Notification type is handled: the counter shows the current notification count, and
	 * nothing happens when the counter view is null.
	 */
	public void updateItem(RCMenuItemType type) {
		if (type == RCMenuItemType.Notification) {
			if (mNotificationCounter != null) {
				mNotificationCounter.setText(new Integer(RCNotificationManager.getInstance().getNotificationCount()).toString());
			}
		}
	}

	@TargetApi(11)
	public boolean attachSuperMenuButtonToActionBar(Activity activity) {
		// Stays false when the activity has no action bar, in which case nothing is inflated and
		// the bar is left unchanged.
		boolean bR = false;
		
		ActionBar actionbar = activity.getActionBar();
		if (actionbar != null) {
			// Read the ActionBar item layout from XML file
			LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View actionBarItemLayout = inflater.inflate(RCResource.getLayoutID(activity, "rc_layout_action_bar_supermenu"), null);

			// Update the ActionBar
			actionbar.setDisplayShowTitleEnabled(false);  // Hide the default title, the custom view is shown instead
			actionbar.setDisplayUseLogoEnabled(false);
			// Replaces the whole display option set with DISPLAY_SHOW_CUSTOM alone, so the home,
			// title and logo options are all cleared.
			actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

			// The custom view spans the full bar width, aligned left and centered vertically.
			actionbar.setCustomView(actionBarItemLayout, new ActionBar.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT|Gravity.CENTER_VERTICAL));

			// Setup custom SuperMenu Button event
			Button superMenuButton = (Button)actionBarItemLayout.findViewById(RCResource.getID(activity, "rc_supermenu_button"));
			
			// Re-apply the button's own padding
			superMenuButton.setPadding(superMenuButton.getPaddingLeft(), superMenuButton.getPaddingTop(), superMenuButton.getPaddingRight(), superMenuButton.getPaddingBottom());

			// Each tap toggles between the two states: from menu to content, or from content to
			// menu.
			superMenuButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// If SuperMenu is showing, bring up the above view
					if (isSuperMenuShowing()) {
						showContent();
					} else {
						// Otherwise bring up the SuperMenu
						showSuperMenu();
					}
				}
			});
			
			bR = true;
		}
		
		return bR;
	}
	
	/**
	 * Builds the whole menu anew from the rc_supermenu layout and hands it to the menu container.
	 * With no listener set, the layout is inflated but nothing more is done. Sections are filled
	 * in this order: upper account items, lower settings items, then app sections from the
	 * listener into the vendor group. Sign-in visibility is applied next, and any pushed views are
	 * replayed last. Call setListener first, and call this again to rebuild.
	 */
	public void inflateSuperMenuView() {
		// Read the Drawer Layout View from XML file
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View drawerView = inflater.inflate(RCResource.getLayoutID(mContext, "rc_supermenu"), null);
		
		// Populate the SuperMenu view only when a listener is set
		if (mListener != null) {
			// SuperMenu Button-Bar
			mTitle = (TextView)drawerView.findViewById(RCResource.getID(mContext, "rc_supermenu_title"));
			mTitleIcon = (ImageView)drawerView.findViewById(RCResource.getID(mContext, "rc_supermenu_title_icon"));
			
			mActionBar = drawerView.findViewById(RCResource.getID(mContext, "rc_supermenu_actionbar"));
			// The back bar starts hidden and is shown again only if replayed pushed views raise
			// mMenuLevel above zero.
			mActionBar.setVisibility(View.GONE);
			
			Button backBtn = (Button)mActionBar.findViewById(RCResource.getID(mContext, "rc_supermenu_back_button"));
			backBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					goBack();
				}
			});
			// Reset here and counted up again, once per pushed view, during the replay below.
			mMenuLevel = 0;
			if (mMenuGroup != null) {
				// Detaches the pushed views from the old group; a view that still has a parent
				// cannot be added to the new group below, because addView throws
				// IllegalStateException in that case.
				mMenuGroup.removeAllViews();
			}

			mMenuGroup = (ViewGroup)drawerView.findViewById(RCResource.getID(mContext, "rc_supermenu_group"));
			
			// Let's get the Upper, Vendor, and Lower Views
			mUpperView = (ViewGroup)drawerView.findViewById(RCResource.getID(mContext, "rc_supermenu_upper_viewgroup"));
			mVendorView = (ViewGroup)drawerView.findViewById(RCResource.getID(mContext, "rc_supermenu_vendor_viewgroup"));
			mLowerView = (ViewGroup)drawerView.findViewById(RCResource.getID(mContext, "rc_supermenu_lower_viewgroup"));
			
			// Upper Section - Account/Sign-In
			
			// 0. Account header
			if ((mListener.onDefaultSuperMenuItemEnabled(RCMenuItemType.SignIn)) 
					&& (mListener.isSectionHeaderVisible(RCMenuSectionType.Account))) {
				View headerAccount = createSectionHeader(inflater, RCResource.getStringID(mContext, "rc_supermenu_section_account"));
				mUpperView.addView(headerAccount);
			}

			// 1. User and email
			if (mListener.onDefaultSuperMenuItemEnabled(RCMenuItemType.SignIn)) {
				// A right icon id of 0 hides the right icon; updateMenuItemUsingSignIn replaces
				// this text with the listener's user title, but only when the user is signed in.
				mItemProfile = createMenuItem(inflater, RCResource.getDrawableID(mContext, "rc_ic_profile"), "Sample User user@mail.example", 0);
				
				// Selecting the profile notifies the listener
				mItemProfile.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isSuperMenuShowing()) {
							onDefaultMenuItemSelected(RCMenuItemType.Profile);
						}
					}
				});

				mUpperView.addView(mItemProfile);
			}

			// 2. Sign In -OR- Sign out
			if (mListener.onDefaultSuperMenuItemEnabled(RCMenuItemType.SignIn)) {
				mItemSignIn = createMenuItem(inflater, RCResource.getDrawableID(mContext, "rc_ic_sign_in") 
						, RCResource.getStringID(mContext, "rc_supermenu_sign_in"));
				mItemSignIn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isSuperMenuShowing()) {
							onDefaultMenuItemSelected(RCMenuItemType.SignIn);
						}
					}
				});

				mUpperView.addView(mItemSignIn);
			}

			// 3. Notification
			if (mListener.onDefaultSuperMenuItemEnabled(RCMenuItemType.Notification)) {
				// Inflated from its own layout rather than through createMenuItem, so it is not
				// shaped like the other items.
				mItemNotification = inflater.inflate(RCResource.getLayoutID(mContext, "rc_supermenu_item_notification"), null);
				mItemNotification.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isSuperMenuShowing()) {
							onDefaultMenuItemSelected(RCMenuItemType.Notification);
						}
					}
				});

				mUpperView.addView(mItemNotification);
			}
			
			// 4. Search: no item is added
			if (mListener.isPublicUriEnabled()) {
			}

			// Lower Section - Help/Terms and Conditions/Sign out/About
			if (mListener.isSectionHeaderVisible(RCMenuSectionType.Settings)) {
				View headerSettings = createSectionHeader(inflater, RCResource.getStringID(mContext, "rc_supermenu_section_settings"));
				mLowerView.addView(headerSettings);
			}
			
			// 0. Help
			if (mListener.onDefaultSuperMenuItemEnabled(RCMenuItemType.Help)) {
				mItemHelp = createMenuItem(inflater, RCResource.getDrawableID(mContext, "rc_ic_help")
						, RCResource.getStringID(mContext, "rc_supermenu_help"));

				mItemHelp.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isSuperMenuShowing()) {
							onDefaultMenuItemSelected(RCMenuItemType.Help);
						}
					}
				});

				mLowerView.addView(mItemHelp);
			}

			// 1. Terms and Conditions
			if (mListener.onDefaultSuperMenuItemEnabled(RCMenuItemType.TermsConditions)) {
				mItemTermCondition = createMenuItem(inflater, RCResource.getDrawableID(mContext, "rc_ic_terms_conditions")
						, RCResource.getStringID(mContext, "rc_supermenu_terms"));
				mItemTermCondition.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isSuperMenuShowing()) {
							onDefaultMenuItemSelected(RCMenuItemType.TermsConditions);
						}
					}
				});

				mLowerView.addView(mItemTermCondition);
			}

			// 2. About Section
			if (mListener.onDefaultSuperMenuItemEnabled(RCMenuItemType.About)) {
				mItemAbout = createMenuItem(inflater, RCResource.getDrawableID(mContext, "rc_ic_about")
						, RCResource.getStringID(mContext, "rc_supermenu_about"));
				mItemAbout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isSuperMenuShowing()) {
							onDefaultMenuItemSelected(RCMenuItemType.About);
						}
					}
				});

				mLowerView.addView(mItemAbout);
			}

			if (mListener.onDefaultSuperMenuItemEnabled(RCMenuItemType.SignIn)) {
				mItemSignOut = createMenuItem(inflater, RCResource.getDrawableID(mContext, "rc_ic_sign_out") 
						, RCResource.getStringID(mContext, "rc_supermenu_sign_out"));
				mItemSignOut.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isSuperMenuShowing()) {
							onDefaultMenuItemSelected(RCMenuItemType.SignOut);
						}
					}
				});

				mLowerView.addView(mItemSignOut);
			}
			
			// Add the app sections
			if (mListener != null) {
				// For each section k from 0 up to the listener's count, adds an optional header,
				// then rows 0 through getNumberOfRowsInSectionInSuperMenu(k) minus one; a count of
				// zero or less adds nothing.
				int iSec = mListener.getNumberOfSectionInSuperMenu();
				for (int k = 0; k < iSec; k++) {
					// Add Section Header
					if (mListener.isSectionHeaderVisible(RCMenuSectionType.App)) {
						// Add a section
						View headerSection = createSectionHeader(inflater, mListener.getSectionHeaderTitle(k));
						mVendorView.addView(headerSection);
					}
					
					// Add Menu Item
					int iRow = mListener.getNumberOfRowsInSectionInSuperMenu(k);
					// The tag keys are resource ids, as View.setTag(int, Object) requires; the
					// click handler reads them back under the same names, so a tap on row 2 of
					// section 1 reports (1, 2).
					int KEY_SECTION = RCResource.getID(mContext, "rc_id_supermenu_key_section");
					int KEY_ROW = RCResource.getID(mContext, "rc_id_supermenu_key_row");
					
					for (int j = 0; j < iRow; j++) {
						View itemMenu = createMenuItem(inflater, mListener.getSuperMenuItem(k,j));
						itemMenu.setTag(KEY_SECTION, new Integer(k));
						itemMenu.setTag(KEY_ROW, new Integer(j));
						itemMenu.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (isSuperMenuShowing()) {
									onAppMenuItemSelected((Integer)v.getTag(RCResource.getID(v.getContext(), "rc_id_supermenu_key_section"))
											, (Integer)v.getTag(RCResource.getID(v.getContext(), "rc_id_supermenu_key_row")));
								}
							}
						});
						
						mVendorView.addView(itemMenu);
					}
				}
			}

			// Runs after all items exist, so sign-in, sign-out and profile visibility reflect
			// isSignedIn as it stood at build time.
			updateMenuItemUsingSignIn();
			
			// Push the View
			mMenuLevel = 0;
			// Re-adds each pushed view in push order, leaving the title and icon set from the last
			// entry. Example: two pushed views give mMenuLevel 2 and show the second view's title.
			int iNumberOfPushedViews = mPushedViewGroups.size();
			for (int iPush = 0; iPush < iNumberOfPushedViews; iPush++) {
				mMenuLevel++;
				
				// Push View
				ViewGroup vg = mPushedViewGroups.get(iPush);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				mMenuGroup.addView(vg, param);
				// Title
				mTitle.setText(mPushedViewTitles.get(iPush));

				try {
					// The icon is hidden first, so a non-positive id or a NotFoundException leaves
					// it hidden.
					mTitleIcon.setVisibility(View.GONE);
					int resIcon = mPushedViewTitleIcons.get(iPush);
					if (resIcon > 0) {
						mTitleIcon.setImageResource(resIcon);
						mTitleIcon.setVisibility(View.VISIBLE);
					}
				} catch (Resources.NotFoundException e) {
				}
			}
			
			if (mMenuLevel > 0) {
				showActionBarInternal();
			}

			// The menu container receives the drawer only here, after every section has been
			// built.
			mSuperMenuContainer.setContent(drawerView);
			
			mSuperMenuContainer.invalidate();
			mSuperMenuContainer.dataSetChanged();
		}
	}

	/**
	 * Resolves the string resource through mContext, then delegates to the String variant.
	 */
	protected View createSectionHeader(LayoutInflater inflater, int textResId) {
		return createSectionHeader(inflater, mContext.getString(textResId));
	}

	protected View createSectionHeader(LayoutInflater inflater, String text) {
		View v = inflater.inflate(RCResource.getLayoutID(mContext, "rc_supermenu_section_header"), null);

		TextView textView = (TextView)v.findViewById(RCResource.getID(mContext, "rc_supermenu_section_text"));
		textView.setText(text);

		return v;
	}

	/**
	 * Passes the item's left icon id, text and right icon id to the resource-id variant.
	 */
	protected View createMenuItem(LayoutInflater inflater, RCSuperMenuItem menuItem) {
		return createMenuItem(inflater, menuItem.getLeftIcon(), menuItem.getText(), menuItem.getRightIcon());
	}

	/**
	 * Uses a right icon id of 0, so the right icon is hidden.
	 */
	protected View createMenuItem(LayoutInflater inflater, int iconResId, int textResId) {
		return createMenuItem(inflater, iconResId, mContext.getResources().getString(textResId), 0);
	}
	
	/**
	 * A left icon id of 0 hides the left icon and a right icon id of 0 hides the right one; any
	 * non-zero id is shown.
	 */
	protected View createMenuItem(LayoutInflater inflater, int iconResId, String text, int rightIconResId) {
		View v = inflater.inflate(RCResource.getLayoutID(mContext, "rc_supermenu_item"), null);
		ImageView lefticon = (ImageView)v.findViewById(RCResource.getID(mContext, "rc_supermenu_item_icon"));
		if (iconResId != 0) {
			lefticon.setImageResource(iconResId);
		} else {
			lefticon.setVisibility(View.GONE);
		}
		TextView textView = (TextView)v.findViewById(RCResource.getID(mContext, "rc_supermenu_item_text"));
		textView.setText(text);
		
		ImageView rightIcon = (ImageView)v.findViewById(RCResource.getID(mContext, "rc_supermenu_item_right_icon"));
		if (rightIconResId != 0) {
			rightIcon.setImageResource(rightIconResId);
			rightIcon.setVisibility(View.VISIBLE);
		} else {
			rightIcon.setVisibility(View.GONE);
		}
		
		return v;
	}
	
	/**
	 * A null drawable shows the rc_ic_default image instead; the right icon is left as the layout
	 * defines it.
	 */
	protected View createMenuItem(LayoutInflater inflater, Drawable icon, String text) {
		View v = inflater.inflate(RCResource.getLayoutID(mContext, "rc_supermenu_item"), null);
		ImageView iconView = (ImageView)v.findViewById(RCResource.getID(mContext, "rc_supermenu_item_icon"));

		if (icon != null) {
			iconView.setImageDrawable(icon);
		} else {
			iconView.setImageResource(RCResource.getDrawableID(mContext, "rc_ic_default"));
		}

		TextView textView = (TextView)v.findViewById(RCResource.getID(mContext, "rc_supermenu_item_text"));
		textView.setText(text);

		return v;
	}
	
	/**
	 * Sets the text only when the view contains a text view with id rc_textSuperMenuSimpleItem;
	 * otherwise it does nothing.
	 */
	protected void setItemText(View view, String text) {
		TextView textView = (TextView)view.findViewById(RCResource.getID(mContext, "rc_textSuperMenuSimpleItem"));
		if (textView != null) {
			textView.setText(text);
		}
	}

	protected void setItemText(View view, int textId) {
		setItemText(view, mContext.getResources().getString(textId));
	}
	
	/**
	 * Appends one item to the vendor group after any app sections. mVendorView is assigned only by
	 * inflateSuperMenuView with a listener set, so that must run first. A later rebuild by
	 * inflateSuperMenuView drops items added here.
	 */
	public void addMenuItem(RCSuperMenuItem item) {
		LayoutInflater inflater = LayoutInflater.from(mContext);

		// Add to vendors
		View menuItem = createMenuItem(inflater, item.getLeftIcon(), item.getText(), item.getRightIcon());
		mVendorView.addView(menuItem);
		
		mSuperMenuContainer.invalidate();
		mSuperMenuContainer.dataSetChanged(); // Inform the listener of the data change
	}

	public void enableTouchSlide(boolean bEnabled) {
		mContentContainer.enableTouchSlide(bEnabled);
	}

	public void setSlidingEnabled(boolean enabled) {
		mContentContainer.setSlidingEnabled(enabled);
	}

	/**
	 * Slide the View to display SuperMenu
	 */
	public void showSuperMenu() {
		// Item 0 of the content container is the menu position, which is what isSuperMenuShowing
		// tests for.
		mContentContainer.setCurrentItem(0);
	}

	/**
	 * Normal View
	 */
	public void showContent() {
		mContentContainer.setCurrentItem(1);
	}

	/**
	 * Check if SuperMenu is showing
	 * @return true if SuperMenu is showing
	 */
	public boolean isSuperMenuShowing() {
		return (mContentContainer.getCurrentItem() == 0);
	}

	protected boolean isSlidingEnabled() {
		return mContentContainer.isSlidingEnabled();
	}

	/**
	 * Turning static mode on disables sliding before the menu is unregistered from the content,
	 * then sets the content to item 1 and the menu container to item 0. Turning it off reverses
	 * these steps, registering the menu again before sliding is re-enabled.
	 */
	public void setStatic(boolean bStatic) {
		if (bStatic) {
			setSlidingEnabled(false);
			mContentContainer.setRightSideMenu(null);
			mContentContainer.setCurrentItem(1);
			mSuperMenuContainer.setCurrentItem(0);
		} else {
			mContentContainer.setCurrentItem(1);
			mSuperMenuContainer.setCurrentItem(1);
			mContentContainer.setRightSideMenu(mSuperMenuContainer);
			setSlidingEnabled(true);
		}
	}

	/**
	 * Reads the menu container's right margin, which is the value setMenuOffset writes.
	 */
	public int getBehindOffset() {
		RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams)mSuperMenuContainer.getLayoutParams());
		return params.rightMargin;
	}

	/**
	 * Sets the behind offset of the SuperMenu in pixels.
	 *
	 * @param iOffset The offset of the SuperMenu in pixels.
	 */
	public void setMenuOffset(int iOffset) {
		// Only the right margin changes; the other three margins are kept, and the params object
		// is modified in place.
		RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams)mSuperMenuContainer.getLayoutParams());
		int bottomMargin = params.bottomMargin;
		int topMargin = params.topMargin;
		int leftMargin = params.leftMargin;
		params.setMargins(leftMargin, topMargin, iOffset, bottomMargin);
	}

	/**
	 * Sets the behind offset of the SuperMenu from a dimension resource.
	 *
	 * @param resID The resource ID of the dimension to be applied.
	 */
	public void setMenuOffsetRes(int resID) {
		// getDimension returns pixels as a float, and the cast truncates it: 47.6 becomes 47.
		int i = (int)getContext().getResources().getDimension(resID);
		setMenuOffset(i);
	}

	/**
	 * Gets how far the SuperMenu scrolls in response to scrolling the above contents.
	 *
	 * @return The scroll scale of the SuperMenu.
	 */
	public float getBehindScrollScale() {
		return mContentContainer.getScrollScale();
	}

	/**
	 * Sets how far the SuperMenu should scroll in response to scrolling the above contents.
	 *
	 * @param f The scroll scale of the SuperMenu.
	 */
	public void setMenuScrollScale(float f) {
		mContentContainer.setScrollScale(f);
	}

	/**
	 * Gets the touch mode of the content.
	 *
	 * @return The touch mode of the content.
	 */
	public int getContentTouchMode() {
		return mContentContainer.getContentTouchMode();
	}

	/**
	 * Sets the touch mode of the content. Should be either {@link #TOUCHMODE_MARGIN} or
	 * {@link #TOUCHMODE_FULLSCREEN}
	 *
	 * @param i The new touch mode.
	 */
	public void setContentTouchMode(int i) {
		// Example: 0 and 1 are passed on to the content container, while 2 is rejected with
		// IllegalStateException.
		if (i == TOUCHMODE_FULLSCREEN || i == TOUCHMODE_MARGIN) {
			mContentContainer.setContentTouchMode(i);
		} else {
			throw new IllegalStateException("TouchMode must be set to either"+
					"TOUCHMODE_FULLSCREEN or TOUCHMODE_MARGIN.");
		}
	}

	/**
	 * Gets the touch mode of the SuperMenu.
	 *
	 * @return The touch mode of the SuperMenu.
	 */
	public int getMenuTouchMode() {
		return mContentContainer.getMenuTouchMode();
	}

	/**
	 * Sets the touch mode of the SuperMenu. Should be either {@link #TOUCHMODE_MARGIN} or
	 * {@link #TOUCHMODE_FULLSCREEN}
	 *
	 * @param i The new touch mode.
	 */
	public void setMenuTouchMode(int i) {
		if (i == TOUCHMODE_FULLSCREEN || i == TOUCHMODE_MARGIN) {
			mContentContainer.setMenuTouchMode(i);
		} else {
			throw new IllegalStateException("TouchMode must be set to either"+
					"TOUCHMODE_FULLSCREEN or TOUCHMODE_MARGIN.");
		}
	}

	/**
	 * Sets the shadow drawable.
	 *
	 * @param resId The drawable resource ID of the shadow.
	 */
	public void setShadowDrawable(int resId) {
		mContentContainer.setShadowDrawable(resId);
	}

	public void setShadowWidthRes(int resId) {
		// The pixel dimension is truncated to an int, just as in setMenuOffsetRes.
		setShadowWidth((int)getResources().getDimension(resId));
	}

	/**
	 * Sets the shadow width.
	 *
	 * @param pixels The width the shadow in pixels.
	 */
	public void setShadowWidth(int pixels) {
		mContentContainer.setShadowWidth(pixels);
	}

	public void setFadeEnabled(boolean b) {
		mContentContainer.setBehindFadeEnabled(b);
	}

	public void setFadeDegree(float f) {
		mContentContainer.setBehindFadeDegree(f);
	}

	@Override
	public Parcelable onSaveInstanceState() {
		// Only whether the menu is showing is saved; pushed views and the menu level are not.
		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);
		ss.mBehindShowing = isSuperMenuShowing();
		return ss;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// States that are not a SavedState go straight to the superclass.
		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}

		SavedState ss = (SavedState)state;
		super.onRestoreInstanceState(ss.getSuperState());

		// The saved position is restored by sliding to it with showSuperMenu or showContent.
		if (ss.mBehindShowing) {
			showSuperMenu();
		} else {
			showContent();
		}
	}

	public void fitSystemWindow(int iPixel) {
		RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams)mSuperMenuContainer.getLayoutParams());
		int iMargin = 0; // extra top padding
		int bottomMargin = params.bottomMargin;
		int leftMargin = params.leftMargin;
		int rightMargin = params.rightMargin;
		// Only the top margin becomes iPixel; the left, right and bottom margins are kept, so
		// passing getStatusBarHeight() places the menu below a bar of that height.
		params.setMargins(leftMargin, iPixel + iMargin, rightMargin, bottomMargin);
	}
	
	public int getStatusBarHeight() {
		// On API 17 and later this reads the platform status bar height dimension, falling back
		// to the predefined values when it is not available.
		if (Build.VERSION.SDK_INT >= 17) {
			int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
			// getIdentifier returns 0 when the name is not found, which selects the density
			// fallback; for example, a DENSITY_HIGH screen without the dimension gets 38.
			return (resId > 0) ? getResources().getDimensionPixelSize(resId) : getPredefinedStatusBarHeight();
		} else {
			return getPredefinedStatusBarHeight();
		}
	}

	@TargetApi(17)
	private int getRealStatusBarHeight() {
		WindowManager display = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		
		Point realSize = new Point();
		Point size = new Point();
		
		display.getDefaultDisplay().getSize(size);
		display.getDefaultDisplay().getRealSize(realSize);
		
		return realSize.y - size.y;
	}
	
	private int getPredefinedStatusBarHeight() {
	    WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
	    DisplayMetrics outMetrics = new DisplayMetrics();
	    display.getMetrics(outMetrics);

	    // Only exact density buckets are matched; a density between buckets, such as 213 dpi,
	    // falls to the default and returns 25.
	    switch (outMetrics.densityDpi) {
	    case DisplayMetrics.DENSITY_LOW:
	        return LOW_DPI_STATUS_BAR_HEIGHT;
	    case DisplayMetrics.DENSITY_MEDIUM:
	        return MEDIUM_DPI_STATUS_BAR_HEIGHT;
	    case DisplayMetrics.DENSITY_HIGH:
	        return HIGH_DPI_STATUS_BAR_HEIGHT;
	    case DisplayMetrics.DENSITY_XHIGH:
	        return HIGHX_DPI_STATUS_BAR_HEIGHT;
	    case DisplayMetrics.DENSITY_XXHIGH:
	        return HIGHXX_DPI_STATUS_BAR_HEIGHT;
	    default:
	        return MEDIUM_DPI_STATUS_BAR_HEIGHT;
	    }
	}
	
	/**
	 * Ignored while mMenuLevel is above zero or when no listener is set; otherwise the listener is
	 * told first and the content then slides back.
	 */
	private void onDefaultMenuItemSelected(RCMenuItemType menuItemType) {
		if ((mMenuLevel <= 0) && (mListener != null)) {
			mListener.onDefaultSuperMenuItemSelected(menuItemType);
			
			showContent();
		}
	}
	
	/**
	 * Uses the same gate as default items, but the menu stays open afterwards.
	 */
	private void onAppMenuItemSelected(int iSection, int iRow) {
		if ((mMenuLevel <= 0) && (mListener != null)) {
			mListener.onAppSuperMenuItemSelected(iSection, iRow);
		}
	}
	
	/**
	 * Writes into the profile item's text view; this happens when no listener is set or when
	 * SignIn is enabled.
	 */
	private void setProfileText(String userEmailName) {
		if ((mItemProfile != null) && ((mListener == null) || (mListener.onDefaultSuperMenuItemEnabled(RCMenuItemType.SignIn)))) {
			TextView textView = (TextView)mItemProfile.findViewById(RCResource.getID(mContext, "rc_supermenu_item_text"));
    		if (textView != null) {
    			textView.setText(userEmailName);
    		}
		}
	}
	
	/**
	 * Does nothing unless a listener exists and SignIn is enabled. When signed in, the sign-in
	 * item is hidden and the profile and sign-out items are shown with the user title; when signed
	 * out, the visibility is reversed.
	 */
	private void updateMenuItemUsingSignIn() {
		if ((mListener == null) || (!mListener.onDefaultSuperMenuItemEnabled(RCMenuItemType.SignIn))) {
			return;
		}
		boolean signedIn = mListener.isSignedIn();
		
		if (signedIn) {
			if (mItemSignIn != null) {
				mItemSignIn.setVisibility(View.GONE);
			}
			if (mItemProfile != null) {
				mItemProfile.setVisibility(View.VISIBLE);
			}
			if (mItemSignOut != null) {
				mItemSignOut.setVisibility(View.VISIBLE);
			}
			setProfileText(mListener.getSignInUserTitle());
		} else {
			if (mItemSignIn != null) {
				mItemSignIn.setVisibility(View.VISIBLE);
			}
			if (mItemProfile != null) {
				mItemProfile.setVisibility(View.GONE);
			}
			if (mItemSignOut != null) {
				mItemSignOut.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Ignored until inflateSuperMenuView has assigned mMenuGroup. Wraps v in a new pushed-view
	 * container and records its title and icon so inflateSuperMenuView can replay it. Shows the
	 * back bar unless hideActionBar was called. A resIcon of 0 or less hides the title icon.
	 */
	public void pushView(View v, int resIcon, String title) {
		if (mMenuGroup != null) {
			showActionBarInternal();
			
			// Title
			mTitle.setText(title);
			// Title icon
			try {
				if (resIcon > 0) {
					mTitleIcon.setImageResource(resIcon);
					mTitleIcon.setVisibility(View.VISIBLE);
				} else {
					mTitleIcon.setVisibility(View.GONE);
				}
			} catch (Resources.NotFoundException e) {
				mTitleIcon.setVisibility(View.GONE);
			}
			
			// The counter and the three lists grow together, which keeps their sizes equal.
			mMenuLevel++;
			mPushedViewTitles.add(title);
			mPushedViewTitleIcons.add(resIcon);
			
			ViewGroup pushedViewGroup = new RCSuperMenuPushedView(mContext, null);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			pushedViewGroup.setLayoutParams(param);
			pushedViewGroup.addView(v, param);
			mPushedViewGroups.add(pushedViewGroup);
			
			mMenuGroup.addView(pushedViewGroup, param);
			mMenuGroup.invalidate();
		}
	}
	
	public void showActionBar() {
		mbActionBarHidden = false;
		showActionBarInternal();
	}
	
	public void hideActionBar() {
		mbActionBarHidden = true;
		if (mActionBar != null) {
			mActionBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Relies on mActionBar, which is assigned by inflateSuperMenuView.
	 */
	private void showActionBarInternal() {
		if (mbActionBarHidden) {
			mActionBar.setVisibility(View.GONE);
		} else {
			mActionBar.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Pops the top pushed view and does nothing at level 0. When the last pushed view is popped,
	 * the back bar is hidden.
	 */
	public void goBack() {
		if (mMenuLevel > 0) {
			// The post-decrement removes child index mMenuLevel, then the lists drop the new
			// mMenuLevel index. Example: at level 2, child 2 is removed, the level becomes 1, list
			// index 1 is removed and the title shows entry 0.
			mMenuGroup.removeViewAt(mMenuLevel--);
			mPushedViewTitles.remove(mMenuLevel);
			mPushedViewTitleIcons.remove(mMenuLevel);
			mPushedViewGroups.remove(mMenuLevel);
			
			if (mMenuLevel > 0) {
				mTitle.setText(mPushedViewTitles.get(mMenuLevel-1));
				try {
					mTitleIcon.setVisibility(View.GONE);
					int resIcon = mPushedViewTitleIcons.get(mMenuLevel-1);
					if (resIcon > 0) {
						mTitleIcon.setImageResource(resIcon);
						mTitleIcon.setVisibility(View.VISIBLE);
					}
				} catch (Resources.NotFoundException e) {
				}
			} else {
				mActionBar.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Saved view state that carries one flag: whether the menu was showing.
	 */
	public static class SavedState extends BaseSavedState {
		boolean mBehindShowing;

		public SavedState(Parcelable superState) {
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			// Written as a one-element array after the superclass data; the Parcel constructor
			// reads it back in the same order and form, so the two must stay matched.
			out.writeBooleanArray(new boolean[]{mBehindShowing});
		}

		SavedState(Parcel in) {
			super(in);
			boolean[] showing = new boolean[1];
			in.readBooleanArray(showing);
			mBehindShowing = showing[0];
		}

		/**
		 * Creator used to rebuild SavedState from a Parcel; the class loader passed to
		 * createFromParcel is not used.
		 */
		public static final Parcelable.Creator<SavedState> CREATOR = ParcelableCompat.newCreator(
				new ParcelableCompatCreatorCallbacks<SavedState>() {
					@Override
					public SavedState createFromParcel(Parcel in, ClassLoader loader) {
						return new SavedState(in);
					}

					@Override
					public SavedState[] newArray(int size) {
						return new SavedState[size];
					}
				});
	}
}
