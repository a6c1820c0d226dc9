package com.beldatec.app;

/** Resource constants. */
public final class R {
    private R() {}

    public static final class drawable {
        public static int ic_notify = 0x7f010000;
        public static int splash = 0x7f010001;
        public static int splash_bg = 0x7f010002;

        private drawable() {}
    }

    public static final class style {
        public static int AppTheme = 0x7f030000;
        public static int SplashTheme = 0x7f030001;

        private style() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f020000;
        public static int ic_launcher_full = 0x7f020001;

        private mipmap() {}
    }
}
