package com.lanviza.sdk;

/**
 * Resource identifiers.
 */
public final class R {
    private R() { }

    public static final class id {

        public static final int webViewContainer = 2131297365;

        public static final int webview = 2131297366;

        private id() { }
    }

    public static final class layout {

        public static final int activity_web_view_test = 2131427402;

        private layout() { }
    }
}
