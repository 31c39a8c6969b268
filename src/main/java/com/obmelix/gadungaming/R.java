package com.obmelix.gadungaming;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black = 0x7f050021;
        public static int nav_background = 0x7f050399;
        public static int nav_text = 0x7f05039a;
        public static int sky_blue = 0x7f0503ab;
        public static int white = 0x7f0503b4;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 0x7f070093;
        public static int ic_launcher_foreground = 0x7f070094;
        public static int nav_gradient = 0x7f0700d9;

        private drawable() {
        }
    }

    public static final class id {
        public static int iconLink = 0x7f0800e3;
        public static int iconLiveChat = 0x7f0800e4;
        public static int iconTelegram = 0x7f0800e5;
        public static int iconWhatsapp = 0x7f0800e6;
        public static int ivBackground = 0x7f0800f4;
        public static int ivGif = 0x7f0800f5;
        public static int navLink = 0x7f08013d;
        public static int navLiveChat = 0x7f08013e;
        public static int navTelegram = 0x7f08013f;
        public static int navWhatsapp = 0x7f080140;
        public static int progressBar = 0x7f08017c;
        public static int splashRoot = 0x7f0801b3;
        public static int tvStatus = 0x7f0801fe;
        public static int webView = 0x7f080210;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 0x7f0b001c;
        public static int activity_splash = 0x7f0b001d;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_round = 0x7f0d0001;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f0f001c;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Theme_GADUNGAMING = 0x7f100058;
        public static int Theme_GADUNGAMING = 0x7f10026c;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 0x7f120000;
        public static int data_extraction_rules = 0x7f120001;

        private xml() {
        }
    }
}
