package com.prilano.zeus;

/**
 * Each constant here is an attribute id that RCSuperMenu reads from XML. The same values make up
 * the R$styleable.RCSuperMenu array, so changing one here without changing it there breaks the
 * lookup.
 */
public final class R$attr {
        /** Whether this view scrolls the menu along or not.<br/>
         * <ul>
         * <li><code>above</code> Scrolls the main content</li>
         * <li><code>margin</code> Scrolls the main content as well as the margin</li>
         * </ul>
         * @hide
         */
        public static final int contentTouchMode = 0x7f010004;
        /**
         * This float value represents how much of the menu reacts to touch events.
         * @hide
         */
        public static final int menuFadeDegree = 0x7f010009;
        /**
         * Whether or not this menu should fade in and out as the menu scrolls.
         * @hide
         */
        public static final int menuFadeEnabled = 0x7f010008;
        /**
         * This is the value used to offset the menu. (only for {@link com.prilano.zeus.ui.menu.RCSuperMenu#POSITION_LEFT}, {@link com.prilano.zeus.ui.menu.RCSuperMenu#POSITION_RIGHT}) 
         * @hide
         */
        public static final int menuOffset = 0x7f010002;
        /**
         * This is the value used to scale the menu. (only for {@link com.prilano.zeus.ui.menu.RCSuperMenu#POSITION_LEFT}, {@link com.prilano.zeus.ui.menu.RCSuperMenu#POSITION_RIGHT})
         * @hide
         */
        public static final int menuScrollScale = 0x7f010003;
        /** Whether this view responds to touch event or not.<br/>
         * <ul>
         * <li><code>NONE</code> Prevent users from interacting with the view.</li>
         * <li><code>MARGIN</code> Only responds to touch the margin part of the view.</li>
         * <li><code>FULLSCREEN</code> Responds to touch no matter where it is.</li>
         * </ul>
         * @hide
         */
        public static final int menuTouchMode = 0x7f010005;
        /**
         * This value allows the user to set a custom shadow that fades across the edge of the menu
         * @hide
         */
        public static final int shadowDrawable = 0x7f010006;
        /**
         * This value allows the user to set a custom shadow that fades across the edge of the menu. (only for {@link com.prilano.zeus.ui.menu.RCSuperMenu#POSITION_LEFT}, {@link com.prilano.zeus.ui.menu.RCSuperMenu#POSITION_RIGHT})
         * @hide
         */
        public static final int shadowWidth = 0x7f010007;
        /**
         * This is the resource ID of the tagged layout to slide.
         * @hide
         */
        public static final int viewAbove = 0x7f010000;
        /**
         * This is the resource ID of the tagged layout for the menu.
         * @hide
         */
        public static final int viewBehind = 0x7f010001;
    }
