/*
 * Lists int handles for user-facing text: button labels, error and warning titles with their
 * contents, sign-in, registration, account-linking and SMS PIN prompts, inline validation
 * messages, password strength words, security questions and supermenu labels. Each constant only
 * names a string; the text itself, including any translation, comes from a resource lookup at run
 * time. Many messages come as title and content pairs whose handles sit side by side, so showing
 * one means using both names.
 */
package com.prilano.zeus;

/**
 * All values start with 0x7f0a and are compile-time constants that Java inlines into calling
 * classes; a new string needs an unused lower half, and callers must be recompiled when a value
 * changes.
 */
public final class R$string {
        /** common buttons
 */
        public static final int rc_button_ok=0x7f0a0001;
        public static final int rc_button_done=0x7f0a0002;
        public static final int rc_button_cancel=0x7f0a0003;
        public static final int rc_button_continue=0x7f0a0004;
        public static final int rc_button_submit=0x7f0a0005;
        public static final int rc_button_skip=0x7f0a0006;
        public static final int rc_button_link=0x7f0a0007;
        /**
         * rc_action_settings holds the lowest value, 0x7f0a0000, one below rc_button_ok at
         * 0x7f0a0001, even though it is declared after the buttons.
         */
        public static final int rc_action_settings=0x7f0a0000;
        public static final int rc_my_rogers=0x7f0a0008;
        /** Additional string for RegisterUserNativeActivity
 */
        public static final int rc_select_reminder_question=0x7f0a0042;
        /** Messages Errors
 */
        public static final int rc_error201_title=0x7f0a001b;
        /**
         * Each numbered error has a title and a content handle one apart, for example
         * rc_error201_title 0x7f0a001b and rc_error201_content 0x7f0a001c; by value the codes run
         * 201, 207, 224, 101, 103.
         */
        public static final int rc_error201_content=0x7f0a001c;
        public static final int rc_error207_title=0x7f0a001d;
        public static final int rc_error207_content=0x7f0a001e;
        public static final int rc_error224_title=0x7f0a001f;
        public static final int rc_error224_content=0x7f0a0020;
        public static final int rc_error101_title=0x7f0a0021;
        public static final int rc_error101_content=0x7f0a0022;
        public static final int rc_error103_title=0x7f0a0023;
        public static final int rc_error103_content=0x7f0a0024;
        /**
         * The already-linked, nrwn and invalid PIN errors have no title partner and sit just after
         * the numbered pairs, at 0x7f0a0025 through 0x7f0a0028.
         */
        public static final int rc_error_account_already_linked=0x7f0a0025;
        public static final int rc_error_number_already_linked=0x7f0a0026;
        public static final int rc_error_nrwn=0x7f0a0027;
        public static final int rc_error_invalid_pin=0x7f0a0028;
        /** Messages Warnings
 */
        public static final int rc_warning_wrong_sign_in_title=0x7f0a000b;
        /**
         * Warnings mostly pair a title with a content one above it, but
         * rc_warning_invalid_password_title at 0x7f0a000f has no content entry, and the next
         * title, max_login, takes 0x7f0a0010.
         */
        public static final int rc_warning_wrong_sign_in_content=0x7f0a000c;
        public static final int rc_warning_generic_failure_title=0x7f0a000d;
        public static final int rc_warning_generic_failure_content=0x7f0a000e;
        public static final int rc_warning_invalid_password_title=0x7f0a000f;
        public static final int rc_warning_max_login_title=0x7f0a0010;
        public static final int rc_warning_max_login_content=0x7f0a0011;
        public static final int rc_warning_max_pin_sent_title=0x7f0a0012;
        public static final int rc_warning_max_pin_sent_content=0x7f0a0013;
        public static final int rc_warning_pin_expired_title=0x7f0a0014;
        public static final int rc_warning_pin_expired_content=0x7f0a0015;
        public static final int rc_warning_account_disabled=0x7f0a0016;
        public static final int rc_warning_account_temp_locked_out=0x7f0a0017;
        /**
         * The single-line warnings run account_disabled 0x7f0a0016 to timed_out 0x7f0a0018, then
         * cannot_connect_to_host 0x7f0a0019 and no_internet 0x7f0a001a, which are declared in the
         * reverse of that order.
         */
        public static final int rc_warning_timed_out=0x7f0a0018;
        public static final int rc_warning_no_internet=0x7f0a001a;
        public static final int rc_warning_cannot_connect_to_host=0x7f0a0019;
        /**
         * The number_registered title and content lie far from the other warnings, at 0x7f0a0054
         * and 0x7f0a0055.
         */
        public static final int rc_warning_number_registered_title=0x7f0a0054;
        public static final int rc_warning_number_registered_content=0x7f0a0055;
        public static final int rc_my_rogers_registration=0x7f0a003c;
        /**
         * rc_cancel_registration 0x7f0a007a and its content 0x7f0a007b form another pair one
         * apart.
         */
        public static final int rc_cancel_registration=0x7f0a007a;
        public static final int rc_cancel_registration_content=0x7f0a007b;
        public static final int rc_create_profile=0x7f0a0037;
        public static final int rc_sign_in=0x7f0a002d;
        /** LinkAccountCompletedActivity
 */
        public static final int rc_linked_intro=0x7f0a0066;
        public static final int rc_success=0x7f0a0065;
        public static final int rc_register_account=0x7f0a0038;
        public static final int rc_forgot_username_password_content=0x7f0a0036;
        /** Forgot password dialog
 */
        public static final int rc_fp_email_description=0x7f0a0099;
        public static final int rc_fu_email_sent_to_description=0x7f0a0093;
        public static final int rc_registration_intro=0x7f0a003d;
        public static final int rc_first_name=0x7f0a003e;
        public static final int rc_signin_title=0x7f0a0029;
        public static final int rc_dialog_verify_phone_desp=0x7f0a0053;
        public static final int rc_no_profile_yet=0x7f0a002c;
        public static final int rc_terms_conditions=0x7f0a0072;
        public static final int rc_open_the_app=0x7f0a00b5;
        public static final int rc_account_number=0x7f0a0067;
        public static final int rc_account_summary_title=0x7f0a0063;
        public static final int rc_button_reenter_wireless=0x7f0a008d;
        public static final int rc_button_resend_sms_pin=0x7f0a008c;
        public static final int rc_button_try_again=0x7f0a004b;
        public static final int rc_confirm_email=0x7f0a0040;
        public static final int rc_congratulation=0x7f0a0064;
        public static final int rc_datashare_permission_description=0x7f0a00b2;
        public static final int rc_datashare_permission_label=0x7f0a00b3;
        public static final int rc_datashare_service_label=0x7f0a00b4;
        public static final int rc_deleted=0x7f0a00a9;
        public static final int rc_email=0x7f0a0039;
        public static final int rc_email_address=0x7f0a0090;
        public static final int rc_email_note=0x7f0a008f;
        public static final int rc_email_sent_to=0x7f0a0092;
        public static final int rc_enter_password=0x7f0a0041;
        public static final int rc_enter_vierification_code=0x7f0a0044;
        public static final int rc_enter_wireless_number=0x7f0a0050;
        public static final int rc_enter_wireless_number_intro=0x7f0a0051;
        public static final int rc_error=0x7f0a0073;
        public static final int rc_forgot_username=0x7f0a008e;
        /** Forgotten User details dialog
 */
        public static final int rc_forgot_username_password=0x7f0a0034;
        /**
         * The general and network errors are pairs declared content first, though by value the
         * title comes first: network 0x7f0a0074 then 0x7f0a0075, general 0x7f0a0076 then
         * 0x7f0a0077.
         */
        public static final int rc_general_error_content=0x7f0a0077;
        public static final int rc_general_error_title=0x7f0a0076;
        /** password strength modes
 */
        public static final int rc_good=0x7f0a008a;
        public static final int rc_goto_app_store=0x7f0a00b6;
        public static final int rc_have_not_received_pin=0x7f0a0045;
        public static final int rc_incorrect_pin=0x7f0a0048;
        public static final int rc_incorrect_pin_intro=0x7f0a0049;
        public static final int rc_incorrect_security_answer=0x7f0a009a;
        public static final int rc_incorrect_security_answer_content=0x7f0a009b;
        public static final int rc_inline_msg_sms_pin_resent=0x7f0a00ab;
        public static final int rc_intro_helper=0x7f0a00ad;
        /**
         * The rc_iw_ inline validation messages fill 0x7f0a007c (invalid_username) through
         * 0x7f0a0086 (account_not_match) with no gaps, but are declared in alphabetical rather
         * than value order.
         */
        public static final int rc_iw_account_not_match=0x7f0a0086;
        public static final int rc_iw_email_not_match=0x7f0a0085;
        public static final int rc_iw_invalid_account=0x7f0a0083;
        public static final int rc_iw_invalid_answer=0x7f0a0081;
        public static final int rc_iw_invalid_email=0x7f0a007e;
        public static final int rc_iw_invalid_password=0x7f0a007d;
        public static final int rc_iw_invalid_phone_number=0x7f0a0080;
        public static final int rc_iw_invalid_pin=0x7f0a007f;
        public static final int rc_iw_invalid_postal_code=0x7f0a0082;
        public static final int rc_iw_invalid_username=0x7f0a007c;
        public static final int rc_iw_password_not_match=0x7f0a0084;
        /**
         * The account-linking labels and hints pair up by field: account label 0x7f0a0058 with
         * hint 0x7f0a005a, postal code label 0x7f0a0059 with hint 0x7f0a005b.
         */
        public static final int rc_la_hint_account=0x7f0a005a;
        public static final int rc_la_hint_postal_code=0x7f0a005b;
        public static final int rc_la_intro=0x7f0a0057;
        public static final int rc_la_intro2=0x7f0a005c;
        public static final int rc_la_label_account=0x7f0a0058;
        public static final int rc_la_label_postal_code=0x7f0a0059;
        /**
         * rc_la_link is 0x7f0a00b7, the highest value in the class, far from the other rc_la_
         * strings between 0x7f0a0056 and 0x7f0a005e.
         */
        public static final int rc_la_link=0x7f0a00b7;
        public static final int rc_la_link_mobile=0x7f0a005d;
        public static final int rc_la_link_mobile_note=0x7f0a005e;
        public static final int rc_la_title=0x7f0a0056;
        public static final int rc_last_name=0x7f0a003f;
        public static final int rc_link_another_account=0x7f0a0068;
        public static final int rc_linkctn_button_link_account=0x7f0a0062;
        /**
         * The link-by-number strings run intro 0x7f0a005f, label 0x7f0a0060, hint 0x7f0a0061 and
         * button 0x7f0a0062, straight after the rc_la_ group.
         */
        public static final int rc_linkctn_hint_number=0x7f0a0061;
        /** Link another CTN account
 */
        public static final int rc_linkctn_intro=0x7f0a005f;
        public static final int rc_linkctn_label_number=0x7f0a0060;
        public static final int rc_my_account=0x7f0a0030;
        public static final int rc_my_rogers_password=0x7f0a002b;
        public static final int rc_my_rogers_username=0x7f0a002a;
        public static final int rc_network_error_content=0x7f0a0075;
        public static final int rc_network_error_title=0x7f0a0074;
        public static final int rc_notification_title=0x7f0a00a8;
        public static final int rc_nrwn_content=0x7f0a009e;
        public static final int rc_nrwn_title=0x7f0a009d;
        public static final int rc_onboarding_description=0x7f0a0052;
        public static final int rc_password=0x7f0a0031;
        /**
         * The password reminder question and answer are 0x7f0a003a and 0x7f0a003b, a separate pair
         * from the security question and answer at 0x7f0a0097 and 0x7f0a0098.
         */
        public static final int rc_password_reminder_answer=0x7f0a003b;
        public static final int rc_password_reminder_question=0x7f0a003a;
        public static final int rc_password_rules=0x7f0a0087;
        public static final int rc_password_security_answer=0x7f0a0098;
        public static final int rc_password_security_question=0x7f0a0097;
        public static final int rc_password_strength=0x7f0a0088;
        public static final int rc_phone_number_verification=0x7f0a004f;
        public static final int rc_pin_code_resent=0x7f0a004c;
        /** Security questions
 */
        public static final int rc_question1=0x7f0a00a0;
        public static final int rc_question2=0x7f0a00a1;
        public static final int rc_question3=0x7f0a00a2;
        public static final int rc_question4=0x7f0a00a3;
        public static final int rc_question5=0x7f0a00a4;
        public static final int rc_question6=0x7f0a00a5;
        public static final int rc_question7=0x7f0a00a6;
        public static final int rc_question8=0x7f0a00a7;
        public static final int rc_reenter_wireless_number=0x7f0a009f;
        public static final int rc_register=0x7f0a002e;
        public static final int rc_register_now=0x7f0a0035;
        /**
         * The resend-PIN strings run validation 0x7f0a0046 and intro 0x7f0a0047, then
         * rc_resend_pin1 0x7f0a004d and rc_resend_pin2 0x7f0a004e, with the incorrect-PIN, SMS
         * validation, try-again and resent strings in between.
         */
        public static final int rc_resend_pin1=0x7f0a004d;
        public static final int rc_resend_pin2=0x7f0a004e;
        public static final int rc_resend_pin_intro=0x7f0a0047;
        public static final int rc_resend_pin_validation=0x7f0a0046;
        public static final int rc_same_as_email=0x7f0a0094;
        public static final int rc_security_question_intro=0x7f0a0096;
        public static final int rc_selected=0x7f0a00ac;
        public static final int rc_shared_login_info_content=0x7f0a00b1;
        public static final int rc_shared_login_info_title=0x7f0a00b0;
        public static final int rc_shared_login_label=0x7f0a00af;
        public static final int rc_sign_in_intro=0x7f0a002f;
        public static final int rc_signing_in=0x7f0a0032;
        public static final int rc_signing_in_as=0x7f0a00ae;
        public static final int rc_sms_pin=0x7f0a0043;
        public static final int rc_sms_pin_validation=0x7f0a004a;
        public static final int rc_strong=0x7f0a008b;
        /**
         * The supermenu labels span 0x7f0a0069 to 0x7f0a0071: notifications, help, terms, about,
         * sign in and sign out, then the account, settings and datasharing section headings.
         */
        public static final int rc_supermenu_about=0x7f0a006c;
        public static final int rc_supermenu_help=0x7f0a006a;
        public static final int rc_supermenu_notifications=0x7f0a0069;
        public static final int rc_supermenu_section_account=0x7f0a006f;
        public static final int rc_supermenu_section_datasharing=0x7f0a0071;
        public static final int rc_supermenu_section_settings=0x7f0a0070;
        public static final int rc_supermenu_sign_in=0x7f0a006d;
        public static final int rc_supermenu_sign_out=0x7f0a006e;
        public static final int rc_supermenu_terms=0x7f0a006b;
        public static final int rc_temp_password_has_been_sent=0x7f0a009c;
        public static final int rc_too_many_attempts=0x7f0a0079;
        public static final int rc_undo=0x7f0a00aa;
        public static final int rc_unknown_error=0x7f0a0078;
        public static final int rc_username=0x7f0a0095;
        public static final int rc_username_email=0x7f0a0033;
        public static final int rc_username_has_been_sent=0x7f0a0091;
        /**
         * The no-connection title and content are 0x7f0a0009 and 0x7f0a000a, just below the other
         * warnings that start at 0x7f0a000b, yet they are declared last and content first.
         */
        public static final int rc_warning_no_connection_content=0x7f0a000a;
        public static final int rc_warning_no_connection_title=0x7f0a0009;
        public static final int rc_weak=0x7f0a0089;
    }
