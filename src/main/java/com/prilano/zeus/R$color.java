/*
 * Holds int handles for the app's color resources, grouped under short headings for input boxes,
 * text, menus, notifications, dialogs, message boxes, buttons and input fields. Each value names a
 * color resource rather than being a color, so it has to go through a resource lookup to yield
 * one.
 */
package com.prilano.zeus;

/**
 * Every value is a compile-time constant, so Java copies it into each class that reads it, and a
 * changed number takes effect there only after those classes are recompiled.
 */
public final class R$color {
        /** Color for input box border
 */
        public static final int rc_editBorder=0x7f070000;
        /** 
     * background
     */
        public static final int rc_background=0x7f070001;
        public static final int rc_actionbar_bg=0x7f070002;
        /**
 * Text colors
 */
        public static final int rc_text_white=0x7f070004;
        /**  default color 
 */
        public static final int rc_text_black=0x7f070003;
        /**
         * Declaration order does not follow value order: rc_text_white is 0x7f070004 while
         * rc_text_black is 0x7f070003, so neighbouring lines cannot be treated as neighbouring
         * values.
         */
        public static final int rc_text_red=0x7f070005;
        public static final int rc_text_disabled=0x7f070006;
        public static final int rc_text_hint=0x7f070007;
        public static final int rc_text_success=0x7f070008;
        public static final int rc_text_link=0x7f070009;
        public static final int rc_text_label=0x7f07000a;
        public static final int rc_text_title=0x7f07000b;
        /** main menu text color default
 */
        public static final int rc_supermenu_text=0x7f07000c;
        /** main menu section header background color
 */
        public static final int rc_supermenu_section_header=0x7f07000d;
        /** inline notification text color
 */
        public static final int rc_inline_notification_text=0x7f07000e;
        /** notification background normal
 */
        public static final int rc_notification_bg_normal=0x7f07000f;
        public static final int rc_notification_bg_read=0x7f070010;
        /** delete notification text color
 */
        public static final int rc_delete_notification_text=0x7f070011;
        /** Dialog Colours
 */
        public static final int rc_dialog_title=0x7f070012;
        public static final int rc_dialog_bg=0x7f070013;
        public static final int rc_dialog_button_text=0x7f070014;
        public static final int rc_dialog_button_bg=0x7f070015;
        public static final int rc_dialog_button_pressed_bg=0x7f070016;
        public static final int rc_dialog_button_border=0x7f070017;
        public static final int rc_dialog_text=0x7f070018;
        public static final int rc_warningbox_border=0x7f070019;
        public static final int rc_warningbox_bg=0x7f07001a;
        public static final int rc_warningbox_text=0x7f07001b;
        public static final int rc_errorbox_border=0x7f07001c;
        public static final int rc_errorbox_bg=0x7f07001d;
        public static final int rc_errorbox_text=0x7f07001e;
        /**
         * The success box breaks the bg, border, text order of the warning and error boxes: bg is
         * 0x7f070020 and border 0x7f07001f, so copying values by position from the groups above
         * would swap them.
         */
        public static final int rc_successbox_bg=0x7f070020;
        public static final int rc_successbox_border=0x7f07001f;
        public static final int rc_successbox_text=0x7f070021;
        public static final int rc_button_dark_bg=0x7f070022;
        public static final int rc_button_light_bg=0x7f070023;
        /** Input fields color
 */
        public static final int rc_input_field_shadow=0x7f070024;
        public static final int rc_input_field_bg=0x7f070025;
        public static final int rc_input_field_border=0x7f070026;
        public static final int rc_invalid_input_field_border=0x7f070027;
        /**
         * Values jump here from 0x7f070027 to 0x7f070095, so the class does not cover one
         * contiguous range, and stepping from the first number to the last would pass many values
         * not declared here.
         */
        public static final int rc_dark_button_text_color_list=0x7f070095;
        public static final int rc_white_button_text_color_list=0x7f070096;
    }
