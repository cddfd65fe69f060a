package com.prilano.zeus;

/**
 * Dimension ids are read through Resources, which scales them to pixels at runtime. Code must not
 * treat these ints as sizes.
 */
public final class R$dimen {
        /** default horizontal padding
 */
        public static final int rc_activity_horizontal_padding=0x7f080002;
        /** the gap between two views, from the bottom of the lower to the top of the higher.
 */
        public static final int rc_activity_vertical_margin=0x7f080003;
        /** The distance from the bottom of the screen to the bottom of the last button on each screen
 */
        public static final int rc_activity_bottom_padding=0x7f080004;
        /** Add a vertical margin of UI elements
 */
        public static final int rc_ui_vertical_margin=0x7f080005;
        /** The distance from the bottom of the title to the top of the button
 */
        public static final int rc_title_bottom_margin=0x7f080006;
        /** The margin between a note text box and another view
 */
        public static final int rc_notes_button_margin=0x7f080008;
        public static final int rc_bottom_notes_top_margin=0x7f080009;
        /** The distance between the bottom of an edit text box and the top of the text below it
 */
        public static final int rc_edittext_bottom_label_margin_top=0x7f08000b;
        /** The distance from the bottom of a text label below a spinner to the top of the spinner
 */
        public static final int rc_spinner_padding=0x7f08000a;
        /** Activity title image sizes
 */
        public static final int rc_title_image_width=0x7f08001e;
        public static final int rc_title_image_height=0x7f08001f;
        public static final int rc_title_top_margin=0x7f080020;
        /** Title label's size
 */
        public static final int rc_title_text_size=0x7f08000d;
        public static final int rc_title2_text_size=0x7f08000e;
        public static final int rc_normal_text_size=0x7f08000f;
        public static final int rc_notes_text_size=0x7f080010;
        /** bold text's size
 */
        public static final int rc_bold_text_size=0x7f080011;
        public static final int rc_dialog_title_text_size=0x7f080019;
        public static final int rc_link_text_size=0x7f080012;
        public static final int rc_link_small_text_size=0x7f080013;
        public static final int rc_email_text_size=0x7f080015;
        public static final int rc_label_text_size=0x7f080014;
        /** Warnings message text size
 */
        public static final int rc_warning_text_size=0x7f080017;
        /** error text size
 */
        public static final int rc_error_text_size=0x7f080018;
        public static final int rc_dialog_text_size=0x7f08001a;
        /** default edit text's size
 */
        public static final int rc_edit_text_size=0x7f080016;
        public static final int rc_spinner_text_size=0x7f08001b;
        /**
         * This is the only unprefixed name in this class.
         */
        public static final int activity_horizontal_margin=0x7f080073;
        /** Dialog button padding
 */
        public static final int rc_dialog_button_padding=0x7f080071;
        /**
         * The supermenu sizes are split between this group and the "Supermenu sizes" group further
         * down. A search for supermenu dimensions has to cover both.
         */
        public static final int rc_supermenu_icon_side=0x7f080032;
        public static final int rc_supermenu_list_padding=0x7f080034;
        public static final int rc_sms_validation_button_margin_top=0x7f08002c;
        public static final int rc_supermenu_header_text_size=0x7f08001c;
        public static final int rc_supermenu_cell_text_size=0x7f08001d;
        public static final int rc_delete_notification_text_size=0x7f08005c;
        public static final int rc_delete_notification_undo_left_padding=0x7f08005d;
        public static final int rc_itt_padding=0x7f080069;
        public static final int rc_itt_banner_top_margin=0x7f08006a;
        public static final int rc_itt_title_text_size=0x7f08006c;
        public static final int rc_itt_description_text_size=0x7f08006e;
        public static final int rc_itt_button_margin=0x7f08006f;
        public static final int rc_itt_button_text_size=0x7f080070;
        public static final int rc_signin_signin_button_top_margin=0x7f080074;
        /** height of the notification action bar
 */
        public static final int rc_action_bar_height=0x7f08003c;
        public static final int rc_action_bar_padding_left=0x7f08003e;
        /** font size for notification action bar
 */
        public static final int rc_action_bar_text=0x7f08003d;
        /** button corner radius of dark or white buttons
 */
        public static final int rc_button_corner_radius=0x7f080043;
        /** height of all button
 */
        public static final int rc_button_height=0x7f080040;
        /** font size of all buttons
 */
        public static final int rc_button_text=0x7f080041;
        /**
         * This id sits among the low values (0x7f08000c) even though it is declared far below
         * them. Ordering here tells nothing about related entries.
         */
        public static final int rc_cancel_button_top_margin=0x7f08000c;
        public static final int rc_delete_notification_bottom_margin=0x7f080058;
        public static final int rc_delete_notification_deleted_left_margin=0x7f08005a;
        public static final int rc_delete_notification_deleted_top_margin=0x7f080059;
        public static final int rc_delete_notification_undo_right_margin=0x7f08005b;
        public static final int rc_delete_notification_undo_vertical_padding=0x7f08005e;
        /** The distance from the bottom of the last button in a dialog to the bottom of the dialog window
 */
        public static final int rc_dialog_bottom_padding=0x7f08004a;
        /** dialog button height
 */
        public static final int rc_dialog_button_height=0x7f08004e;
        /** font size of text in dialogs' buttons
 */
        public static final int rc_dialog_button_text=0x7f08004b;
        /** font size of message in dialogs
 */
        public static final int rc_dialog_message=0x7f08004c;
        /**
         * This name shares the rc_dialog_message stem with the font size above but holds a
         * different value.
         */
        public static final int rc_dialog_message_height=0x7f08004d;
        /** Common dialog values
 */
        public static final int rc_dialog_padding=0x7f080049;
        public static final int rc_dialog_phone_text=0x7f08004f;
        /** The margins of a dialog's text content
 */
        public static final int rc_dialog_text_horizontal_margin=0x7f080047;
        public static final int rc_dialog_text_vertical_margin=0x7f080048;
        /** font size of dialog's title
 */
        public static final int rc_dialog_title=0x7f080044;
        /** The margins of a dialog's title
 */
        public static final int rc_dialog_title_horizontal_margin=0x7f080046;
        public static final int rc_dialog_title_vertical_margin=0x7f080045;
        /** edit text label text size
 */
        public static final int rc_edit_label_text_size=0x7f080021;
        /**
         * rc_edit_text is also a name in R$id and R$style, each with a separate value. Passing
         * this int to findViewById finds nothing useful.
         */
        public static final int rc_edit_text=0x7f080072;
        public static final int rc_errorbox_bottom_margin=0x7f080060;
        public static final int rc_errorbox_bottom_padding=0x7f080061;
        public static final int rc_errorbox_horizontal_padding=0x7f080062;
        public static final int rc_errorbox_icon_top_margin=0x7f080064;
        public static final int rc_errorbox_text_left_margin=0x7f080066;
        public static final int rc_errorbox_text_top_margin=0x7f080065;
        public static final int rc_errorbox_top_margin=0x7f08005f;
        public static final int rc_errorbox_vertical_margin=0x7f080063;
        public static final int rc_first_button_top_margin=0x7f08003f;
        public static final int rc_first_field_margin_top=0x7f080001;
        /** info button size
 */
        public static final int rc_info_button_size=0x7f080042;
        /** Inline notification height
 */
        public static final int rc_inline_notification_height=0x7f080050;
        public static final int rc_inline_notification_left_padding=0x7f080052;
        /** inline notification text size
 */
        public static final int rc_inline_notification_text_size=0x7f080051;
        /** input field parameters
 */
        public static final int rc_input_field_border=0x7f080026;
        public static final int rc_input_field_corner_radius=0x7f080025;
        public static final int rc_input_field_height=0x7f080024;
        public static final int rc_input_field_label_top_margin=0x7f080022;
        public static final int rc_input_field_top_margin=0x7f080023;
        public static final int rc_invalid_input_field_border=0x7f080027;
        public static final int rc_itt_description_top_margin=0x7f08006d;
        public static final int rc_itt_title_top_margin=0x7f08006b;
        public static final int rc_la_link_button_top_margin=0x7f08002e;
        public static final int rc_la_linkctn_label_top_margin=0x7f08002d;
        public static final int rc_label_field_margin=0x7f080007;
        /**
         * The message box border width and corner radius are shared by the error, warning and
         * success boxes; the names carry no box-specific part.
         */
        public static final int rc_msgbox_border_width=0x7f080068;
        public static final int rc_msgbox_corner_radius=0x7f080067;
        public static final int rc_notification_list_item_content_padding=0x7f080055;
        /** notification list item height
 */
        public static final int rc_notification_list_item_height=0x7f080053;
        public static final int rc_notification_list_item_message_text_size=0x7f080057;
        public static final int rc_notification_list_item_title_text_size=0x7f080056;
        public static final int rc_notification_list_item_vertical_margin=0x7f080054;
        public static final int rc_resend_pin_button_text=0x7f08002b;
        public static final int rc_resend_pin_phone_text=0x7f08002a;
        /** Vertical gap between logo and first edittext field
 */
        public static final int rc_signin_first_field_margin_top=0x7f080000;
        public static final int rc_signin_forgot_username_top_margin=0x7f080028;
        public static final int rc_signin_noprofile_top_margin=0x7f080029;
        /** Supermenu sizes
 */
        public static final int rc_supermenu_action_bar_button_height=0x7f08003b;
        public static final int rc_supermenu_action_bar_button_width=0x7f08003a;
        public static final int rc_supermenu_action_bar_height=0x7f080039;
        public static final int rc_supermenu_actionbar_home_width=0x7f080033;
        public static final int rc_supermenu_header_line=0x7f080031;
        public static final int rc_supermenu_header_padding_top=0x7f080030;
        public static final int rc_supermenu_item_height=0x7f080036;
        /** supermenu's item padding
 */
        public static final int rc_supermenu_item_padding=0x7f08002f;
        public static final int rc_supermenu_item_text_size=0x7f080037;
        /** shadow width
 */
        public static final int rc_supermenu_shadow_width=0x7f080035;
        public static final int rc_supermenu_title_text_size=0x7f080038;
    }
