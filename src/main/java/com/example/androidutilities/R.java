package com.example.androidutilities;

/** Application R (pre-generated) */
@SuppressWarnings({"ALL", "unused"})
public final class R {
    private R() {}

    public static final class drawable {
        public static int ic_launcher_background = 0x7f050059;
        public static int ic_launcher_foreground = 0x7f05005a;
        public static int old_splash_logo = 0x7f050069;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0a0000;
        public static int ic_launcher_round = 0x7f0a0001;

        private mipmap() {}
    }

    public static final class raw {
        public static int splash_video = 0x7f0c0000;

        private raw() {}
    }

    public static final class string {
        public static int app_name = 0x7f0d0003;

        private string() {}
    }

    public static final class style {
        public static int Theme_AndroidUtilities = 0x7f0e0035;
        public static int Theme_App_Starting = 0x7f0e0036;

        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 0x7f100000;
        public static int data_extraction_rules = 0x7f100001;
        public static int file_paths = 0x7f100002;

        private xml() {}
    }
}
