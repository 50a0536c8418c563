/*
 * Sends one app event to three analytics services in turn: Google Analytics as a category and
 * action event, Firebase Analytics under a predefined event name chosen by AnalyticsType, and
 * Facebook app events as a standard event or a purchase. The same label and value feed all three,
 * with label serving as the search term or listing id and value as the price or amount. Types with
 * no Firebase name fall back to category_action. Types with no Facebook mapping go out as a
 * generic category_action event that carries category, action, value and label.
 */
package ltd.pte.houdini.driven.handlers;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.facebook.appevents.AppEventsConstants;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.math.BigDecimal;
import java.util.Currency;

import ltd.pte.houdini.driven.MApplication;

public class AnalyticsExternalHandler
{
    public final static String TAG = AnalyticsExternalHandler.class.getSimpleName();

    @SuppressLint("InvalidAnalyticsName")
    public static void logCustomEvent(String screenName, AnalyticsType type, String category, String action, @Nullable String label, @Nullable Long value)
    {
        // setScreenName stays on the shared tracker, so later hits sent through it also carry this
        // screen name.
        Tracker tracker = MApplication.getInstance().getGATracker();

        // Google Analytics
        tracker.setScreenName(screenName);
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action);
        if (label != null)
        {
            builder.setLabel(label);
        }
        if (value != null)
        {
            builder.setValue(value);
        }
        // The Google Analytics hit goes out before either switch runs, so it is sent for every
        // type.
        tracker.send(builder.build());

        // Firebase Analytics
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(MApplication.getAppContext());
        Bundle logBundle = new Bundle();
        // Only ContactAction leaves this null, and it then falls back to category_action below.
        // Only this Firebase name has its spaces turned into underscores: category Listing Detail
        // and action Tap Call give Listing_Detail_Tap_Call here, while the Facebook fallback keeps
        // Listing Detail_Tap Call.
        String eventLog = null;

        switch (type)
        {
            case FacebookSignup:
                eventLog = FirebaseAnalytics.Event.SIGN_UP;
                logBundle.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, "Facebook");
                break;

            case FacebookLogin:
                eventLog = FirebaseAnalytics.Event.LOGIN;
                // Login events reuse the SIGN_UP_METHOD key to record the method.
                logBundle.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, "Facebook");
                break;

            case EmailSignup:
                eventLog = FirebaseAnalytics.Event.SIGN_UP;
                logBundle.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, "Email");
                break;

            case EmailLogin:
                eventLog = FirebaseAnalytics.Event.LOGIN;
                logBundle.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, "Email");
                break;

            case Tutorial:
                eventLog = FirebaseAnalytics.Event.TUTORIAL_COMPLETE;
                break;

            case Search:
                eventLog = FirebaseAnalytics.Event.SEARCH;
                if (label != null)
                {
                    logBundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, label);
                }
                break;

            case ListingView:
                eventLog = FirebaseAnalytics.Event.SELECT_CONTENT;
                logBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Listing");
                if (label != null)
                {
                    logBundle.putString(FirebaseAnalytics.Param.ITEM_ID, label);
                }
                break;

            case ListingFavourite:
                eventLog = FirebaseAnalytics.Event.ADD_TO_WISHLIST;
                logBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Listing");
                if (label != null)
                {
                    logBundle.putString(FirebaseAnalytics.Param.ITEM_ID, label);
                }
                // Currency is fixed to SGD for every listing and checkout event, in Firebase and
                // in Facebook alike.
                logBundle.putString(FirebaseAnalytics.Param.CURRENCY, "SGD");
                break;

            case ListingOffer:
                eventLog = FirebaseAnalytics.Event.ADD_TO_CART;
                logBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Listing");
                if (label != null)
                {
                    logBundle.putString(FirebaseAnalytics.Param.ITEM_ID, label);
                }
                if (value != null)
                {
                    // The Long value widens to double and goes into both PRICE and VALUE, so an
                    // offer of 1500 logs 1500.0 twice.
                    logBundle.putDouble(FirebaseAnalytics.Param.PRICE, value);
                }
                if (value != null)
                {
                    logBundle.putDouble(FirebaseAnalytics.Param.VALUE, value);
                }
                logBundle.putString(FirebaseAnalytics.Param.CURRENCY, "SGD");
                break;

            case ListingShare:
                eventLog = FirebaseAnalytics.Event.SHARE;
                logBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Listing");
                if (label != null)
                {
                    logBundle.putString(FirebaseAnalytics.Param.ITEM_ID, label);
                }
                break;

            case ContactAction:
                // With no event name, ContactAction keeps category as ITEM_NAME and is logged as
                // category_action.
                logBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, category);
                if (label != null)
                {
                    logBundle.putString(FirebaseAnalytics.Param.ITEM_ID, label);
                }
                break;

            case CheckoutStarted:
                eventLog = FirebaseAnalytics.Event.BEGIN_CHECKOUT;
                break;

            case CheckoutCompleted:
                eventLog = FirebaseAnalytics.Event.ECOMMERCE_PURCHASE;
                logBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Listing");
                if (label != null)
                {
                    logBundle.putString(FirebaseAnalytics.Param.ITEM_ID, label);
                }
                if (value != null)
                {
                    logBundle.putDouble(FirebaseAnalytics.Param.PRICE, value);
                }
                if (value != null)
                {
                    logBundle.putDouble(FirebaseAnalytics.Param.VALUE, value);
                }
                logBundle.putString(FirebaseAnalytics.Param.CURRENCY, "SGD");
                break;

            default:
                eventLog = category + "_" + action;
                break;
        }

        // events without a predefined name fall back to category_action
        mFirebaseAnalytics.logEvent((eventLog == null ? category + "_" + action : eventLog).replaceAll(" ", "_"), logBundle);

        //Facebook Analytics
        Boolean fbLogged = false;
        Bundle fbBundle = new Bundle();
        String eventLogFb = null;

        // Each case that logs here sets fbLogged. The cases marked as not taken care of, and
        // default, leave it false, so the generic event below still goes out.
        switch (type)
        {
            case FacebookSignup:
                eventLogFb = AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION;
                fbBundle.putString("method", "Facebook");
                MApplication.facebookLogger.logEvent(eventLogFb, fbBundle);
                fbLogged = true;
                break;

            case FacebookLogin:
                // log not taken care of
                break;

            case EmailSignup:
                eventLogFb = AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION;
                fbBundle.putString("method", "Email");
                MApplication.facebookLogger.logEvent(eventLogFb, fbBundle);
                fbLogged = true;
                break;

            case EmailLogin:
                // log not taken care of
                break;

            case Tutorial:
                eventLogFb = AppEventsConstants.EVENT_NAME_TUTORIAL_COMPLETION;
                // Tutorial and CheckoutStarted send an empty bundle.
                MApplication.facebookLogger.logEvent(eventLogFb, fbBundle);
                fbLogged = true;
                break;

            case Search:
                eventLogFb = AppEventsConstants.EVENT_NAME_SEARCHED;
                if (label != null)
                {
                    fbBundle.putString(AppEventsConstants.EVENT_PARAM_SEARCH_STRING, label);
                }
                MApplication.facebookLogger.logEvent(eventLogFb, fbBundle);
                fbLogged = true;
                break;

            case ListingView:
            case ListingFavourite:
            case ListingOffer:
                // ListingView, ListingFavourite and ListingOffer share one bundle with content
                // type, id, summed value and currency.
                fbBundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "Listing");
                if (label != null)
                {
                    fbBundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, label);
                }
                if (value != null)
                {
                    fbBundle.putDouble(AppEventsConstants.EVENT_PARAM_VALUE_TO_SUM, value);
                }
                fbBundle.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "SGD");

                // Each ternary overwrites eventLogFb only when type matches its case and otherwise
                // keeps the previous value, so exactly one of the three names survives for these
                // three types.
                eventLogFb = (type == AnalyticsType.ListingView ? AppEventsConstants.EVENT_NAME_VIEWED_CONTENT : eventLogFb);
                eventLogFb = (type == AnalyticsType.ListingFavourite ? AppEventsConstants.EVENT_NAME_ADDED_TO_WISHLIST : eventLogFb);
                eventLogFb = (type == AnalyticsType.ListingOffer ? AppEventsConstants.EVENT_NAME_ADDED_TO_CART : eventLogFb);

                MApplication.facebookLogger.logEvent(eventLogFb, fbBundle);

                fbLogged = true;
                break;

            case ListingShare:
                // log not taken care of
                break;

            case ContactAction:
                // log not taken care of
                break;

            case CheckoutStarted:
                eventLogFb = AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT;
                MApplication.facebookLogger.logEvent(eventLogFb, fbBundle);
                fbLogged = true;
                break;

            case CheckoutCompleted:
                fbBundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "Listing");
                if (label != null)
                {
                    fbBundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, label);
                }
                // Stays null when value is null, and logPurchase still receives it together with
                // the SGD currency and the bundle.
                BigDecimal fbValue = null;
                if (value != null)
                {
                    fbValue = BigDecimal.valueOf(value);
                }

                Currency fbCurrency = Currency.getInstance("SGD");

                // Checkout completion goes through logPurchase instead of logEvent, so the amount
                // and currency travel as purchase arguments rather than bundle entries.
                MApplication.facebookLogger.logPurchase(fbValue, fbCurrency, fbBundle);

                fbLogged = true;
                break;

            default:
                break;
        }

        // Reached for FacebookLogin, EmailLogin, ListingShare, ContactAction and any type the
        // switch does not list. For example, ListingShare with category Listing and action Share
        // logs Listing_Share with those fields and the label.
        if (!fbLogged) {
            fbBundle.putString("category", category);
            fbBundle.putString("action", action);
            if (value != null) {
                // value is stored as a long here, while the Firebase bundle stores it as a double.
                fbBundle.putLong("value", value);
            }
            if (label != null) {
                fbBundle.putString("label", label);
            }

            MApplication.facebookLogger.logEvent(category + "_" + action, fbBundle);
        }
    }
}
