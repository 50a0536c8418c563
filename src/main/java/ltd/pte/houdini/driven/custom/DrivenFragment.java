/*
 * Base fragment that reports a page view to Google Analytics, Firebase, Flurry and a Facebook
 * event logger once its view is created, using the concrete subclass's simple name as the screen
 * name. logEventForAnalytics sends custom events to the shared analytics handler under the same
 * name, so a fragment's page views and events line up.
 */
package ltd.pte.houdini.driven.custom;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import ltd.pte.houdini.driven.MApplication;
import ltd.pte.houdini.driven.handlers.AnalyticsExternalHandler;
import ltd.pte.houdini.driven.handlers.AnalyticsType;

public class DrivenFragment extends Fragment {
    protected void logPageViewForAnalytics(String fragmentTag) {
        Tracker mTracker = MApplication.getInstance().getGATracker();

        // Set screen name.
        mTracker.setScreenName(fragmentTag);

        // Send a screen view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        // Firebase attributes the screen to the hosting activity. When this is called from
        // onViewCreated the fragment is attached, so both the context and the activity are set.
        mFirebaseAnalytics.setCurrentScreen(this.getActivity(), fragmentTag, null /* class override */);

        FlurryAgent.onPageView();

        MApplication.facebookLogger.logEvent("Page View: " + fragmentTag);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs every time the view is created again, for example on return from the back
        // stack, so each view creation counts as one page view.
        logPageViewForAnalytics(this.getClass().getSimpleName());
    }

    protected void logEventForAnalytics(AnalyticsType analyticsType, String category, String action, @Nullable String label, @Nullable Long value) {
        AnalyticsExternalHandler.logCustomEvent(this.getClass().getSimpleName(), analyticsType, category, action, label, value);
    }
}
