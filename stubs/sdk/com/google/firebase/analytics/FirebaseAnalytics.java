// Stand-in for Firebase Analytics: records nothing, reaches nobody.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class FirebaseAnalytics {
    /**
     * This returns a new instance on every call, while Firebase returns one shared instance.
     */
    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }

    /**
     * Nothing is logged here, while Firebase checks and records the event.
     */
    public void logEvent(String name, Bundle params) {
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
    }

    public static class Event {
        public static final String SIGN_UP = "sign_up";
        public static final String LOGIN = "login";
        public static final String TUTORIAL_COMPLETE = "tutorial_complete";
        public static final String SEARCH = "search";
        public static final String SELECT_CONTENT = "select_content";
        public static final String ADD_TO_WISHLIST = "add_to_wishlist";
        public static final String ADD_TO_CART = "add_to_cart";
        public static final String SHARE = "share";
        public static final String BEGIN_CHECKOUT = "begin_checkout";
        public static final String ECOMMERCE_PURCHASE = "ecommerce_purchase";
    }

    public static class Param {
        public static final String SIGN_UP_METHOD = "sign_up_method";
        public static final String SEARCH_TERM = "search_term";
        public static final String CONTENT_TYPE = "content_type";
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String CURRENCY = "currency";
        public static final String PRICE = "price";
        public static final String VALUE = "value";
    }
}
