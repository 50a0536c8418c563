/*
 * Holds the texts of each list screen's empty state and switches a progress layout between
 * content, loading, empty and error. The methods are thin calls on the layouts of the
 * progressactivity library. The error state adds a Try again button that either recreates the
 * activity or detaches and reattaches the fragment, so the screen loads again.
 */
package ltd.pte.houdini.driven.misc;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.vlonjatg.progressactivity.ProgressFrameLayout;
import com.vlonjatg.progressactivity.ProgressLinearLayout;

/**
 * Switches a list screen between its content, loading, empty and error states, with the texts
 * of each screen.
 */
public class ProgressUtil {
    /**
     * Each TITLE and EMPTY pair is the heading and the message of one screen's empty state.
     */
    public static final String ACTIVE_TITLE = "No listings";
    public static final String ACTIVE_EMPTY = "You are not selling any car at the moment.";
    public static final String INACTIVE_TITLE = "No inactive listings";
    public static final String INACTIVE_EMPTY = "Sold and expired listings show here.";
    public static final String ACTIVITY_TITLE = "No activity";
    public static final String ACTIVITY_EMPTY = "What happens to you and your listings shows here.";
    public static final String CHAT_TITLE = "No chats";
    public static final String CHAT_EMPTY = "Chat with a seller from a listing.";
    public static final String FAVOURITES_TITLE = "No favourites";
    public static final String FAVOURITES_EMPTY = "Tap the heart on a listing to keep it here.";
    public static final String MATCHES_TITLE = "No matches";
    public static final String MATCHES_EMPTY = "Listings that match your saved searches show here.";
    public static final String OFFERS_TITLE = "No offers";
    public static final String OFFERS_EMPTY = "Listings you made an offer on show here.";
    public static final String RECOMMENDED_TITLE = "No recommendations";
    public static final String RECOMMENDED_EMPTY = "Look at a few cars and we will recommend more.";
    /**
     * The search text goes between these two, as in No results for  + query + . Try another
     * search.
     */
    public static final String SEARCH_EMPTY_1 = "No results for ";
    public static final String SEARCH_EMPTY_2 = ". Try another search.";
    private static final String ERROR_TITLE = "Something went wrong";
    private static final String ERROR_MESSAGE = "Please check your connection and try again.";
    private static final String ERROR_RETRY = "Try again";

    public static void showContent(ProgressLinearLayout layout) {
        layout.showContent();
    }

    public static void showContent(ProgressFrameLayout layout) {
        layout.showContent();
    }

    public static void showLoading(ProgressLinearLayout layout) {
        layout.showLoading();
    }

    public static void showEmpty(String title, String message, Context context, ProgressLinearLayout layout) {
        // The null fills the icon slot; only the title and the message come from the caller.
        layout.showEmpty(null, title, message);
    }

    public static void showEmpty(String message, Activity activity, ProgressFrameLayout layout) {
        // No title is given, so the message is the only text.
        layout.showEmpty(null, null, message);
    }

    /**
     * Try again recreates the activity.
     */
    public static void showError(final Activity activity, ProgressLinearLayout layout) {
        layout.showError(null, ERROR_TITLE, ERROR_MESSAGE, ERROR_RETRY, recreate(activity));
    }

    public static void showError(final Activity activity, ProgressFrameLayout layout) {
        layout.showError(null, ERROR_TITLE, ERROR_MESSAGE, ERROR_RETRY, recreate(activity));
    }

    /**
     * Try again detaches and attaches the fragment, which loads it anew.
     */
    public static void showError(Context context, final Fragment fragment, ProgressLinearLayout layout) {
        layout.showError(null, ERROR_TITLE, ERROR_MESSAGE, ERROR_RETRY, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragment.getFragmentManager() != null) {
                    // The check skips the retry when the fragment is no longer added and has no
                    // manager. commit schedules the detach and attach rather than running them at
                    // once.
                    fragment.getFragmentManager().beginTransaction().detach(fragment).attach(fragment).commit();
                }
            }
        });
    }

    private static View.OnClickListener recreate(final Activity activity) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // recreate rebuilds the activity, so it runs its loading from the start.
                activity.recreate();
            }
        };
    }
}
