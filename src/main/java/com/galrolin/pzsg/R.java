package com.galrolin.pzsg;

public final class R {
    public static final class style {
        public static final int TransparentDialog=0x7f060000;
    }
    public static final class layout {
        public static final int eq4096_notify=0x7f040000;
    }
    public static final class id {
        public static final int image=0x7f030000;
        public static final int notify_title=0x7f030001;
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
    }
    public static final class color {
        public static final int colorAccent=0x7f010000;
        public static final int colorPrimary=0x7f010001;
        public static final int colorPrimaryDark=0x7f010002;
    }
}
