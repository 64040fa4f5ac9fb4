package com.valvivia.rockpush;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static final int emui_color_gray_1 = 0x7f05005c;
        public static final int emui_color_gray_10 = 0x7f05005d;
        public static final int emui_color_gray_7 = 0x7f05005e;
    }

    public static final class id {
        private id() {
        }

        public static final int enable_service_text = 0x7f0800c6;
    }

    public static final class layout {
        private layout() {
        }

        public static final int activity_endisable_service = 0x7f0b001d;
        public static final int hwpush_trans_activity = 0x7f0b003e;
    }

    public static final class string {
        private string() {
        }

        public static final int hms_apk_not_installed_hints = 0x7f0e0065;
        public static final int hms_bindfaildlg_message = 0x7f0e0066;
        public static final int hms_bindfaildlg_title = 0x7f0e0067;
        public static final int hms_confirm = 0x7f0e0068;
        public static final int hms_is_spoof = 0x7f0e0069;
        public static final int hms_push_channel = 0x7f0e006a;
        public static final int hms_spoof_hints = 0x7f0e006b;
        public static final int push_cat_body = 0x7f0e00bf;
        public static final int push_cat_head = 0x7f0e00c0;
    }

    public static final class style {
        private style() {
        }

        public static final int Base_Translucent = 0x7f0f00e2;
    }
}
