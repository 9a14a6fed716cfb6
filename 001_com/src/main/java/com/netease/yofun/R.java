package com.netease.yofun;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int netease_yofun_splash_logo = 0x7f060053;

        private drawable() {}
    }

    public static final class layout {
        public static final int netease_yofun_splash_activity_layout = 0x7f09001b;

        private layout() {}
    }

    public static final class string {
        public static final int app_name = 0x7f0a001d;

        private string() {}
    }
}
