/*
 * Lists int handles for style and theme resources covering themes, text, buttons, dialogs, the
 * supermenu and message boxes. Each constant names a style for lookup and carries no attribute
 * values itself.
 */
package com.prilano.zeus;

/**
 * All values start with 0x7f0b and are compile-time constants; the rc_ styles fill 0x7f0b0000 to
 * 0x7f0b0022, and the two unprefixed names follow at 0x7f0b0023 and 0x7f0b0024.
 */
public final class R$style {
        /** Base theme definition.
        It is applied to entire application except for Signin form
     */
        public static final int rc_app_base_theme=0x7f0b0000;
        /** Application theme.
        All customized components in Signin activity using this theme
     */
        public static final int rc_app_theme=0x7f0b0001;
        public static final int rc_edit_label=0x7f0b0002;
        public static final int rc_background=0x7f0b0003;
        public static final int rc_background_fullscreen=0x7f0b0004;
        /** spinner style
 */
        public static final int rc_spinner=0x7f0b0017;
        /** Few styles and colors definitions
 */
        public static final int rc_title_text=0x7f0b0005;
        /**
         * By value the text styles run title 0x7f0b0005, title2 0x7f0b0006, normal 0x7f0b0007,
         * notes 0x7f0b0008 and bold 0x7f0b0009, though normal and notes are declared further down.
         */
        public static final int rc_title2_text=0x7f0b0006;
        public static final int rc_bold_text=0x7f0b0009;
        public static final int rc_button_link=0x7f0b0018;
        public static final int rc_button_white=0x7f0b0019;
        /**  and link (hyperlink) styles
 */
        public static final int rc_link_text=0x7f0b000a;
        public static final int rc_link_text_small=0x7f0b000b;
        public static final int rc_email_text=0x7f0b000d;
        public static final int rc_label_text=0x7f0b000c;
        public static final int rc_edit_text=0x7f0b000e;
        public static final int rc_warning_text=0x7f0b000f;
        public static final int rc_error_text=0x7f0b0010;
        public static final int rc_dialog_title=0x7f0b0011;
        public static final int rc_dialog_phone=0x7f0b0012;
        public static final int rc_editbox=0x7f0b0015;
        public static final int rc_centre_image=0x7f0b0016;
        public static final int rc_button_red=0x7f0b001b;
        /** Supermenu styles
 */
        public static final int rc_supermenu_header=0x7f0b001c;
        public static final int rc_supermenu_cell=0x7f0b001d;
        public static final int rc_supermenu_button=0x7f0b001e;
        public static final int rc_simple_dialog_button=0x7f0b001f;
        public static final int rc_simple_dialog_title=0x7f0b0020;
        public static final int rc_simple_dialog_message=0x7f0b0021;
        public static final int rc_normal_text=0x7f0b0007;
        public static final int rc_notes_text=0x7f0b0008;
        public static final int rc_dialog_text=0x7f0b0013;
        public static final int rc_dialog_button=0x7f0b0014;
        /**
         * The button styles are link 0x7f0b0018, white 0x7f0b0019, dark 0x7f0b001a and red
         * 0x7f0b001b, declared in three separate places.
         */
        public static final int rc_button_dark=0x7f0b001a;
        public static final int rc_inline_message_box=0x7f0b0022;
        /**
         * AppBaseTheme is a separate handle from rc_app_base_theme (0x7f0b0000), so the two names
         * cannot stand in for each other.
         */
        public static final int AppBaseTheme=0x7f0b0023;
        public static final int LoginFormContainer=0x7f0b0024;
    }
