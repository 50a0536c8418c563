/*
 * Base activity that names its screen after the concrete subclass and reports a page view to
 * Google Analytics, Firebase, Flurry and a Facebook event logger as soon as it is created.
 * Subclasses inherit TAG and logEventForAnalytics, which forwards custom events to the shared
 * analytics handler under that same name.
 */
package ltd.pte.houdini.driven.custom;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import ltd.pte.houdini.driven.MApplication;
import ltd.pte.houdini.driven.handlers.AnalyticsExternalHandler;
import ltd.pte.houdini.driven.handlers.AnalyticsType;

@SuppressLint("Registered")
public class DrivenActivity extends AppCompatActivity {
    protected String TAG;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TAG must be set before the page view is logged, because it becomes the screen name. It
        // stays null until onCreate runs, so subclasses get a null name if they use it earlier.
        TAG = this.getClass().getSimpleName();
        logPageViewForAnalytics();
    }

    private void logPageViewForAnalytics() {
        Tracker mTracker = MApplication.getInstance().getGATracker();

        // Set screen name.
        mTracker.setScreenName(TAG);

        // Send a screen view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setCurrentScreen(this, TAG, null /* class override */);

        FlurryAgent.onPageView();

        MApplication.facebookLogger.logEvent("Page View: " + TAG);
    }

    /**
     * Custom events carry TAG as their source name, which is the same name the page view used.
     */
    protected void logEventForAnalytics(AnalyticsType analyticsType, String category, String action, @Nullable String label, @Nullable Long value) {
        AnalyticsExternalHandler.logCustomEvent(TAG, analyticsType, category, action, label, value);
    }
}
