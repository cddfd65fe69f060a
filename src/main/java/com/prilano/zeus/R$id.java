/*
 * Lists int handles for view ids: action bar parts, common buttons and fields, dialogs, sign-in,
 * SMS PIN validation, the message center, supermenu rows and groups, message boxes and
 * account-linking screens. Each constant is only a number that a view carries as its id and holds
 * no view itself. The same name can exist in another resource class with a different value, for
 * example rc_button_ok here is 0x7f09010f but 0x7f0a0001 among the strings.
 */
package com.prilano.zeus;

/**
 * All values begin with 0x7f09 and are compile-time constants inlined into callers; a new id needs
 * an unused lower half, because two views sharing a number cannot be told apart by id.
 */
public final class R$id {
        /** ActionBar views
 */
        public static final int rc_action_bar_title=0x7f090111;
        public static final int rc_supermenu_button=0x7f090112;
        public static final int rc_supermenu_back_button=0x7f09012f;
        public static final int rc_supermenu_title=0x7f090131;
        public static final int rc_supermenu_title_icon=0x7f090130;
        public static final int rc_supermenu_actionbar=0x7f09012e;
        /**
         * rc_id_supermenu_key_section and rc_id_supermenu_key_row take the two lowest values here,
         * 0x7f090000 and 0x7f090001, and differ only in the last bit.
         */
        public static final int rc_id_supermenu_key_section=0x7f090000;
        public static final int rc_id_supermenu_key_row=0x7f090001;
        /** common views
 */
        public static final int rc_button_signin=0x7f090100;
        public static final int rc_button_ok=0x7f09010f;
        public static final int rc_button_close=0x7f09010e;
        public static final int rc_button_cancel=0x7f0900ed;
        public static final int rc_button_done=0x7f0900ef;
        public static final int rc_edit_text=0x7f090113;
        public static final int rc_warning_text=0x7f090114;
        /** Spinner text
 */
        public static final int rc_spinner_text=0x7f09012d;
        public static final int rc_phone_number=0x7f090110;
        public static final int rc_progress_bar=0x7f0900fb;
        public static final int rc_success_icon=0x7f090121;
        /*
 * Simple dialogs
 */
        public static final int rc_dialog_title=0x7f09012b;
        public static final int rc_dialog_message=0x7f09012c;
        /**
         * The sign-in username and password fields are 0x7f0900fc and 0x7f0900fd, next to the
         * forgot link at 0x7f0900fe and the sign-in buttons layout at 0x7f0900ff declared below.
         */
        public static final int rc_signin_edit_username=0x7f0900fc;
        public static final int rc_signin_edit_password=0x7f0900fd;
        public static final int rc_webview=0x7f0900fa;
        /** signin fragment views
 */
        public static final int rc_webid_button_register_now=0x7f090104;
        public static final int rc_webid_link_signin_forgot=0x7f0900fe;
        /** Signin fragment
 */
        public static final int rc_signin_layout_buttons=0x7f0900ff;
        public static final int rc_signin_all_view=0x7f090101;
        public static final int rc_bt_signin_all=0x7f090102;
        public static final int rc_signin_all_info=0x7f090103;
        /**
         * The four resend-PIN ids run 0x7f09010a to 0x7f09010d in number, pin, wireless, cancel
         * order, while the retry button declared after them sits just below at 0x7f090109.
         */
        public static final int rc_resendpin_number=0x7f09010a;
        public static final int rc_resendpin_pin=0x7f09010b;
        public static final int rc_resendpin_wireless=0x7f09010c;
        public static final int rc_resendpin_cancel=0x7f09010d;
        public static final int rc_button_retry=0x7f090109;
        /** sms validation activity views
 */
        public static final int rc_sms_pin=0x7f090105;
        /**
         * The SMS screen ids are not declared in value order: no_pin_received is 0x7f090106, the
         * continue button 0x7f090107 and rc_nrwn_text 0x7f090108.
         */
        public static final int rc_sms_no_pin_received=0x7f090106;
        public static final int rc_nrwn_text=0x7f090108;
        public static final int rc_sms_button_continue=0x7f090107;
        /** onboarding activity views
 */
        public static final int rc_notification_list=0x7f0900f1;
        public static final int rc_notification_view_pager=0x7f0900f5;
        public static final int rc_ob_intro_text=0x7f0900f6;
        public static final int rc_delete_notification=0x7f0900f2;
        public static final int rc_action_msgcenter_delete=0x7f090169;
        public static final int rc_supermenu_item_icon=0x7f090136;
        public static final int rc_supermenu_item_text=0x7f090137;
        public static final int rc_supermenu_item_right_icon=0x7f090138;
        public static final int rc_supermenu_section_text=0x7f090139;
        /**
         * By value the supermenu groups run upper 0x7f090133, vendor 0x7f090134 and lower
         * 0x7f090135, which is not the order they are declared in.
         */
        public static final int rc_supermenu_group=0x7f090132;
        public static final int rc_textSuperMenuSimpleItem=0x7f09013a;
        public static final int rc_supermenu_vendor_viewgroup=0x7f090134;
        public static final int rc_supermenu_lower_viewgroup=0x7f090135;
        public static final int rc_supermenu_upper_viewgroup=0x7f090133;
        public static final int rc_bill_info_button=0x7f0900e7;
        public static final int rc_link_by_number_section=0x7f0900eb;
        /**
         * rc_password is 0x7f090115, with the strength view, text and bar following at 0x7f090116,
         * 0x7f090117 and 0x7f090118.
         */
        public static final int rc_password_strength_view=0x7f090116;
        public static final int rc_password_strength_text=0x7f090117;
        public static final int rc_password=0x7f090115;
        public static final int rc_password_strength_bar=0x7f090118;
        public static final int rc_button_register=0x7f0900f9;
        public static final int rc_notification_detail_text=0x7f090126;
        public static final int rc_notification_item_checkbox=0x7f090128;
        /** notification list item view
 */
        public static final int rc_notification_item_view=0x7f090127;
        public static final int rc_notification_item_title=0x7f090129;
        public static final int rc_notification_item_text=0x7f09012a;
        public static final int rc_warningbox_icon=0x7f090124;
        public static final int rc_warningbox_text=0x7f090125;
        public static final int rc_errorbox_icon=0x7f09011e;
        public static final int rc_errorbox_text=0x7f09011f;
        public static final int rc_successbox_text=0x7f090122;
        public static final int rc_la_intro_text=0x7f0900e6;
        /** linkCTN
     activity views
 */
        public static final int rc_edit_number=0x7f0900f7;
        /** link account completed views
 */
        public static final int rc_account_number=0x7f0900ee;
        /**
         * The deleted-message text and its undo control are 0x7f0900f3 and 0x7f0900f4, next to
         * rc_delete_notification at 0x7f0900f2.
         */
        public static final int rc_msg_center_text_deleted=0x7f0900f3;
        public static final int rc_msg_center_undo=0x7f0900f4;
        public static final int rc_main_scrollview=0x7f0900e5;
        public static final int rc_edit_postal_code=0x7f0900e9;
        public static final int rc_li_banner=0x7f090119;
        public static final int rc_li_title=0x7f09011a;
        public static final int rc_li_description=0x7f09011b;
        public static final int rc_li_appstore_button=0x7f09011c;
        public static final int rc_msgbox_error=0x7f09011d;
        public static final int rc_msgbox_success=0x7f090120;
        public static final int rc_edit_account=0x7f0900e8;
        public static final int rc_button_link_another=0x7f0900f0;
        public static final int action_settings=0x7f090162;
        /**
         * fullscreen and margin share their names with the touch-mode choices described for the
         * supermenu attributes; they hold 0x7f09000b and 0x7f09000c.
         */
        public static final int fullscreen=0x7f09000b;
        public static final int margin=0x7f09000c;
        public static final int progress_bar=0x7f090091;
        public static final int rc_msgbox_warning=0x7f090123;
        /**
         * The link buttons are three distinct ids, rc_button_link 0x7f0900ea,
         * rc_button_link_number 0x7f0900ec and rc_button_link_account 0x7f0900f8, so a layout and
         * the code that finds its button must use the same one of the three names.
         */
        public static final int rc_button_link_number=0x7f0900ec;
        public static final int rc_button_link=0x7f0900ea;
        public static final int rc_button_link_account=0x7f0900f8;
    }
