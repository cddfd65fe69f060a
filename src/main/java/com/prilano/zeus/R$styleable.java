package com.prilano.zeus;

/**
 * The index constants below are positions within the RCSuperMenu array and must agree with it. For
 * example, RCSuperMenu_viewAbove = 0 picks 0x7f010000, which is R$attr.viewAbove, and
 * RCSuperMenu_contentTouchMode = 4 picks 0x7f010004, which is R$attr.contentTouchMode. Reordering
 * the array without renumbering the indices makes each attribute read another attribute's value.
 */
public final class R$styleable {
        /**
         * Base attributes which are used in RCSuperMenu class.<br/>
         * Attributes
         * 
         *         <ul>
         *         <li>{@link #RCSuperMenu_contentTouchMode com.prilano.zeus:contentTouchMode}</li>
         *         <li>{@link #RCSuperMenu_menuFadeDegree com.prilano.zeus:menuFadeDegree}</li>
         *         <li>{@link #RCSuperMenu_menuFadeEnabled com.prilano.zeus:menuFadeEnabled}</li>
         *         <li>{@link #RCSuperMenu_menuOffset com.prilano.zeus:menuOffset}</li>
         *         <li>{@link #RCSuperMenu_menuScrollScale com.prilano.zeus:menuScrollScale}</li>
         *         <li>{@link #RCSuperMenu_menuTouchMode com.prilano.zeus:menuTouchMode}</li>
         *         <li>{@link #RCSuperMenu_shadowDrawable com.prilano.zeus:shadowDrawable}</li>
         *         <li>{@link #RCSuperMenu_shadowWidth com.prilano.zeus:shadowWidth}</li>
         *         <li>{@link #RCSuperMenu_viewAbove com.prilano.zeus:viewAbove}</li>
         *         <li>{@link #RCSuperMenu_viewBehind com.prilano.zeus:viewBehind}</li>
         *         </ul>
         * @see #RCSuperMenu_contentTouchMode
         * @see #RCSuperMenu_menuFadeDegree
         * @see #RCSuperMenu_menuFadeEnabled
         * @see #RCSuperMenu_menuOffset
         * @see #RCSuperMenu_menuScrollScale
         * @see #RCSuperMenu_menuTouchMode
         * @see #RCSuperMenu_shadowDrawable
         * @see #RCSuperMenu_shadowWidth
         * @see #RCSuperMenu_viewAbove
         * @see #RCSuperMenu_viewBehind
         */
        public static final int[] RCSuperMenu = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
            0x7f010008, 0x7f010009
        };
        /**
          * <p>This symbol is the offset within the {@link #RCSuperMenu}
          * array that represents the {@link #RCSuperMenu_contentTouchMode}
          * attribute that this class is holding an index for.
          * This is a private symbol.
          * @attr name com.prilano.zeus:contentTouchMode
          * 
          * @attr description
          * This value determines how this view should react to user inputs
          * <ul>
          * <li><code>above</code> User can swipe to open menu only including margin area (current implementation).<b>Default value</b></li>
          * <li><code>margin</code> User can swipe to close menu only including margin area (current implementation).</li>
          * <li><code>fullscreen</code> User can swipe to open menu from anywhere specified by touchmode attribute</li>
          * </ul>
          */
        public static final int RCSuperMenu_contentTouchMode = 4;
        /**
          * <p>This symbol is the offset within the {@link #RCSuperMenu}
          * array that represents the {@link #RCSuperMenu_menuFadeDegree}
          * attribute that this class is holding an index for.
          * This is a private symbol.
          * @attr name com.prilano.zeus:menuFadeDegree
          */
        public static final int RCSuperMenu_menuFadeDegree = 9;
        /**
          * <p>This symbol is the offset within the {@link #RCSuperMenu}
          * array that represents the {@link #RCSuperMenu_menuFadeEnabled}
          * attribute that this class is holding an index for.
          * This is a private symbol.
          * @attr name com.prilano.zeus:menuFadeEnabled
          * 
          * @attr description
          * Boolean value specifying if current menu should fade while sliding it.
          */
        public static final int RCSuperMenu_menuFadeEnabled = 8;
        /**
          * <p>This symbol is the offset within the {@link #RCSuperMenu}
          * array that represents the {@link #RCSuperMenu_menuOffset}
          * attribute that this class is holding an index for.
          * This is a private symbol.
          * @attr name com.prilano.zeus:menuOffset
          * 
          * @attr description
          * offset value means the size of  the margin area of menu.
          * <ul>
          * <li> <code>above</code> is the margin area that user can swipe to open menu</li>
          * <li> <code>margin</code> is the margin area that user can swipe to close menu</li>
          * </ul>
          */
        public static final int RCSuperMenu_menuOffset = 2;
        /**
          * <p>This symbol is the offset within the {@link #RCSuperMenu}
          * array that represents the {@link #RCSuperMenu_menuScrollScale}
          * attribute that this class is holding an index for.
          * This is a private symbol.
          * @attr name com.prilano.zeus:menuScrollScale
          * 
          * @attr description
          * This is value used to scale each slid of menu.
          */
        public static final int RCSuperMenu_menuScrollScale = 3;
        /**
          * <p>This symbol is the offset within the {@link #RCSuperMenu}
          * array that represents the {@link #RCSuperMenu_menuTouchMode}
          * attribute that this class is holding an index for.
          * This is a private symbol.
          * @attr name com.prilano.zeus:menuTouchMode
          */
        public static final int RCSuperMenu_menuTouchMode = 5;
        /**
          * <p>This symbol is the offset within the {@link #RCSuperMenu}
          * array that represents the {@link #RCSuperMenu_shadowDrawable}
          * attribute that this class is holding an index for.
          * This is a private symbol.
          * @attr name com.prilano.zeus:shadowDrawable
          * 
          * @attr description
          * This value represents shadow object that should be added to menu
          */
        public static final int RCSuperMenu_shadowDrawable = 6;
        /**
          * <p>This symbol is the offset within the {@link #RCSuperMenu}
          * array that represents the {@link #RCSuperMenu_shadowWidth}
          * attribute that this class is holding an index for.
          * This is a private symbol.
          * @attr name com.prilano.zeus:shadowWidth
          * 
          * @attr description
          * This value represents shadow width that should be added to menu, 
          * <ul>
          * <li><b>Note:</b> shadowDrawable attribute must be set for this to take effect.</li>
          * <li><b>Note:</b> can be both dp and px value</li>
          * </ul>
          */
        public static final int RCSuperMenu_shadowWidth = 7;
        /**
          * <p>This symbol is the offset within the {@link #RCSuperMenu}
          * array that represents the {@link #RCSuperMenu_viewAbove}
          * attribute that this class is holding an index for.
          * This is a private symbol.
          * @attr name com.prilano.zeus:viewAbove
          * 
          * @attr description
          * This is a resource id for the content view that should move along with user action.
          */
        public static final int RCSuperMenu_viewAbove = 0;
        /**
          * <p>This symbol is the offset within the {@link #RCSuperMenu}
          * array that represents the {@link #RCSuperMenu_viewBehind}
          * attribute that this class is holding an index for.
          * This is a private symbol.
          * @attr name com.prilano.zeus:viewBehind
          * 
          * @attr description
          * This is a resource id for the menu content view that should stay behind and moves ahead only when menu slide in.
          */
        public static final int RCSuperMenu_viewBehind = 1;
    }
