package com.eq4096.up;

public final class R {
    private R() {}

    public static final class style {
        private style() {}

        public static final int TransparentDialog = 2131099648;
    }

    public static final class layout {
        private layout() {}

        public static final int eq4096_notify = 2130968576;
    }

    public static final class id {
        private id() {}

        public static final int image = 2130903040;
        public static final int notify_title = 2130903041;
    }
}
