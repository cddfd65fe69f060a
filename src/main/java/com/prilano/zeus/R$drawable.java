/*
 * Lists int handles for the app's drawable resources: icons, button and input-field backgrounds,
 * menu cells and shadows, dialog and message-box backgrounds, and notification and checkbox
 * images. Each constant names a drawable for lookup through the platform's resources and holds no
 * image data. States of one element, such as normal, highlighted, disabled and pressed, are
 * separate constants, so a caller picks the state by picking the name.
 */
package com.prilano.zeus;

/**
 * All entries are compile-time int constants that Java inlines into callers, and every one starts
 * with 0x7f02; a new entry needs a lower half not already used here, or two names would point at
 * the same drawable.
 */
public final class R$drawable {
        /** Drop down Arrow buttons data
 */
        public static final int rc_ic_dropdown=0x7f0200d2;
        /** Input fields
 */
        public static final int rc_bg_input_field=0x7f0200ac;
        /** invalid input field back ground 
 */
        public static final int rc_input_bg_error=0x7f0200e8;
        /** Drawable xmls defined for buttons etc.
 */
        public static final int rc_drawable_dark_button=0x7f0200c0;
        /**
         * These rc_drawable_ handles are separate from the rc_btn_ and rc_shape_ ones further
         * down, for example rc_drawable_white_button is 0x7f0200c8 while rc_btn_white is
         * 0x7f0200b6.
         */
        public static final int rc_drawable_white_button=0x7f0200c8;
        public static final int rc_drawable_edit_text=0x7f0200c1;
        public static final int rc_drawable_red_button=0x7f0200c5;
        public static final int rc_drawable_info_button=0x7f0200c2;
        /** gradient action bar bg
 */
        public static final int rc_action_bar_bg=0x7f0200ab;
        /** X icon image
 */
        public static final int rc_close=0x7f0200bb;
        /** error icon red
 */
        public static final int rc_ic_error=0x7f0200d3;
        public static final int rc_ic_app_placeholder=0x7f0200cb;
        /** views selected icon gray check
 */
        public static final int rc_ic_check=0x7f0200cd;
        /** option selected icon gray check
 */
        public static final int rc_ic_select=0x7f0200de;
        /** failure icon red cross
 */
        public static final int rc_ic_cross=0x7f0200cf;
        public static final int rc_ic_delete=0x7f0200d1;
        /** More information icon
 */
        public static final int rc_info=0x7f0200e6;
        /**
         * Four info icons have different values: rc_info 0x7f0200e6, rc_ic_info 0x7f0200d5,
         * rc_ic_info_hl 0x7f0200d7 and rc_ic_info2 lower down at 0x7f0200d6, so none of them is an
         * alias of another.
         */
        public static final int rc_ic_info=0x7f0200d5;
        public static final int rc_ic_info_hl=0x7f0200d7;
        /** back button data
 */
        public static final int rc_ic_back=0x7f0200cc;
        /** menu item icon
 */
        public static final int rc_ic_supermenu_button=0x7f0200e3;
        public static final int rc_ic_supermenu_button_highlighted=0x7f0200e4;
        public static final int rc_ic_about=0x7f0200ca;
        public static final int rc_ic_help=0x7f0200d4;
        public static final int rc_ic_notification=0x7f0200dc;
        public static final int rc_ic_profile=0x7f0200dd;
        /** Menu items icons
 */
        public static final int rc_ic_sms=0x7f0200e2;
        public static final int rc_ic_sign_in=0x7f0200e0;
        public static final int rc_ic_sign_out=0x7f0200e1;
        public static final int rc_ic_default=0x7f0200d0;
        public static final int rc_ic_menu_item_placeholder=0x7f0200d8;
        /** inline notifications:
 */
        public static final int rc_inline_notification_bg=0x7f0200e7;
        /** Supermenu list, item size
 */
        public static final int rc_supermenu_cell=0x7f0200f7;
        public static final int rc_supermenu_cell_highlight=0x7f0200f8;
        /**
         * The white button comes in three states, normal 0x7f0200b6, disabled 0x7f0200b7 and
         * highlighted 0x7f0200b8; the dark button's hl and disabled variants are declared much
         * further down at 0x7f0200af and 0x7f0200ae.
         */
        public static final int rc_btn_white=0x7f0200b6;
        public static final int rc_btn_white_hl=0x7f0200b8;
        public static final int rc_btn_white_disabled=0x7f0200b7;
        public static final int rc_btn_dark=0x7f0200ad;
        public static final int rc_btn_dark_solid=0x7f0200b0;
        public static final int rc_btn_light_solid=0x7f0200b2;
        public static final int rc_btn_red_solid=0x7f0200b4;
        public static final int rc_shape_btn_white=0x7f0200f4;
        public static final int rc_shape_btn_dark=0x7f0200f3;
        public static final int rc_shape_input_field=0x7f0200f5;
        public static final int rc_shape_invalid_input_field=0x7f0200f6;
        public static final int rc_supermenu_separator=0x7f0200fa;
        public static final int rc_sample_bill=0x7f0200f2;
        public static final int rc_register_account_help=0x7f0200f1;
        public static final int rc_supermenu_header=0x7f0200f9;
        public static final int rc_notification_badge=0x7f0200ec;
        public static final int rc_dialog_button_normal=0x7f0200be;
        public static final int rc_dialog_button_pressed=0x7f0200bf;
        public static final int rc_supermenu_shadow=0x7f0200fb;
        public static final int rc_preview_itt=0x7f0200f0;
        public static final int rc_notification_tooltip=0x7f0200ef;
        public static final int rc_ic_share=0x7f0200df;
        public static final int rc_drawable_supermenu_button=0x7f0200c6;
        public static final int rc_drawable_supermenu_cell=0x7f0200c7;
        public static final int rc_ic_terms_conditions=0x7f0200e5;
        /** Messagebox
 */
        public static final int rc_msgbox_error_bg=0x7f0200e9;
        /**
         * The message-box backgrounds are declared out of value order: warning is 0x7f0200eb and
         * success 0x7f0200ea, with error at 0x7f0200e9.
         */
        public static final int rc_msgbox_warning_bg=0x7f0200eb;
        public static final int rc_msgbox_success_bg=0x7f0200ea;
        public static final int rc_title_one_number=0x7f0200fc;
        public static final int rc_ic_close=0x7f0200ce;
        public static final int rc_notification_bg_green=0x7f0200ee;
        public static final int rc_notification_bg_dark=0x7f0200ed;
        public static final int rc_btn_dark_hl=0x7f0200af;
        public static final int rc_btn_dark_disabled=0x7f0200ae;
        /** Dialogs
 */
        public static final int rc_dialog_button=0x7f0200bd;
        /** RC neutral toast background, fading from red to blue
 */
        public static final int rc_drawable_notification_toast_bg=0x7f0200c4;
        /**
         * Each pressed variant of a solid button sits one above its normal image: dark 0x7f0200b0
         * to 0x7f0200b1, light 0x7f0200b2 to 0x7f0200b3, red 0x7f0200b4 to 0x7f0200b5.
         */
        public static final int rc_btn_dark_solid_pressed=0x7f0200b1;
        public static final int rc_btn_light_solid_pressed=0x7f0200b3;
        public static final int rc_btn_red_solid_pressed=0x7f0200b5;
        /**
         * The checkbox on image is 0x7f0200ba and off is 0x7f0200b9, declared on before off.
         */
        public static final int rc_checkbox_on=0x7f0200ba;
        public static final int rc_checkbox_off=0x7f0200b9;
        public static final int rc_error_field=0x7f0200c9;
        /** background for notification deleted item
 */
        public static final int rc_delete_notification_bg=0x7f0200bc;
        /** info icon blue circle
 */
        public static final int rc_ic_info2=0x7f0200d6;
        /** Messagebox
 */
        public static final int rc_ic_msgbox_error=0x7f0200d9;
        /**
         * The message-box icons run error 0x7f0200d9, success 0x7f0200da, warning 0x7f0200db,
         * which is a different order from the message-box backgrounds above.
         */
        public static final int rc_ic_msgbox_success=0x7f0200da;
        public static final int rc_ic_msgbox_warning=0x7f0200db;
        /** notification list item with padding
 */
        public static final int rc_drawable_notification_item=0x7f0200c3;
    }
