package com.prilano.zeus;

/**
 * Menu ids are passed to a MenuInflater. They are separate from view ids with similar names.
 */
public final class R$menu {
        /**
         * main is the only unprefixed menu name here.
         */
        public static final int main=0x7f0e0000;
        /** The main menu for the message center
 */
        public static final int rc_message_center_menu_item=0x7f0e0002;
        /** Main menu xml resource
 */
        public static final int rc_supermenu_menu_item=0x7f0e0003;
    }
