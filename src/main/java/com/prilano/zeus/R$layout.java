/*
 * Lists int handles for layout resources, each naming a layout that can be inflated into a screen,
 * dialog, list row, menu or notification view. A handle only identifies the layout; the views
 * inside it carry their own numbers from the id class.
 */
package com.prilano.zeus;

/**
 * All values start with 0x7f03 and are inlined constants; the activity layouts fill 0x7f030050
 * through 0x7f030058 but are declared at the end and out of that order.
 */
public final class R$layout {
        /** Action bar
 */
        public static final int rc_layout_action_bar=0x7f03005f;
        public static final int rc_layout_action_bar_supermenu=0x7f030060;
        /** Spinner
 */
        public static final int rc_spinner_item=0x7f03006f;
        public static final int rc_spinner_dropdown_item=0x7f03006e;
        public static final int rc_layout_edittext=0x7f030061;
        public static final int rc_layout_horizontal_bar=0x7f030062;
        public static final int rc_progress_overlay=0x7f03006c;
        /** Menu
 */
        public static final int rc_layout_supermenu_separator=0x7f030064;
        /**
         * Dialog layouts occupy 0x7f030059 to 0x7f03005d but are declared in several places, for
         * example resend_pin at 0x7f03005a and verify_phone_number at 0x7f03005d.
         */
        public static final int rc_dialog_shared_login_info=0x7f03005c;
        public static final int rc_dialog_non_rogers_ctn=0x7f030059;
        public static final int rc_dialog_resend_pin=0x7f03005a;
        /** Messagebox notifications
 */
        public static final int rc_msgbox_success=0x7f030067;
        public static final int rc_msgbox_warning=0x7f030068;
        public static final int rc_msgbox_error=0x7f030066;
        public static final int rc_dialog_sample_bill=0x7f03005b;
        /** Password
 */
        public static final int rc_layout_passwordbox=0x7f030063;
        public static final int rc_link_interstitial_dialog=0x7f030065;
        public static final int rc_dialog_verify_phone_number=0x7f03005d;
        public static final int rc_simple_dialog=0x7f03006d;
        /**
         * rc_supermenu (0x7f030070) is a separate layout from the row layouts rc_supermenu_item
         * and rc_supermenu_item_notification at 0x7f030071 and 0x7f030072.
         */
        public static final int rc_supermenu=0x7f030070;
        public static final int rc_supermenu_item=0x7f030071;
        public static final int rc_supermenu_item_notification=0x7f030072;
        public static final int rc_supermenu_section_header=0x7f030073;
        public static final int rc_notification_toast=0x7f03006b;
        public static final int rc_supermenu_simple_text=0x7f030074;
        public static final int rc_notification_list_item=0x7f03006a;
        public static final int rc_inline_notification=0x7f03005e;
        public static final int rc_notification_detail_view_fragment=0x7f030069;
        public static final int rc_activity_message_detailed_view=0x7f030053;
        public static final int rc_activity_message_center=0x7f030052;
        public static final int rc_activity_signin=0x7f030057;
        public static final int rc_activity_register_user_native=0x7f030055;
        public static final int rc_activity_register_user_webview=0x7f030056;
        public static final int rc_activity_sms_validation=0x7f030058;
        public static final int rc_activity_link_account=0x7f030050;
        public static final int rc_activity_link_account_summary=0x7f030051;
        public static final int rc_activity_onboarding=0x7f030054;
    }
