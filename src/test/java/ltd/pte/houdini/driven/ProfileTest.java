package ltd.pte.houdini.driven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ltd.pte.houdini.driven.activities.FAQActivity;
import ltd.pte.houdini.driven.activities.ImageEditActivity;
import ltd.pte.houdini.driven.activities.ListingOwnerDetailsActivity;
import ltd.pte.houdini.driven.activities.MainActivity;
import ltd.pte.houdini.driven.activities.ProfileEditActivity;
import ltd.pte.houdini.driven.activities.ProfileFeedbackActivity;
import ltd.pte.houdini.driven.activities.ProfileLikedActivity;
import ltd.pte.houdini.driven.activities.ProfileOfferingsActivity;
import ltd.pte.houdini.driven.activities.ProfileSellingActivity;
import ltd.pte.houdini.driven.activities.ProfileTransactionsActivity;
import ltd.pte.houdini.driven.activities.TutorialActivity;
import ltd.pte.houdini.driven.activities.UserProfileActivity;
import ltd.pte.houdini.driven.custom.MSurface;
import ltd.pte.houdini.driven.fragments.DashboardWatchlistFragment;
import ltd.pte.houdini.driven.fragments.MainHomeFragment;
import ltd.pte.houdini.driven.misc.ConstantsCommon;
import ltd.pte.houdini.driven.standin.RestStandIn;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTest {

    private static JsonObject add(String collection, String... fields) throws Exception {
        JsonObject item = new JsonObject();
        // Steps by two over name/value pairs; an odd number of arguments makes fields[i + 1] run
        // past the array and throw.
        for (int i = 0; i < fields.length; i += 2) {
            item.addProperty(fields[i], fields[i + 1]);
        }
        RestStandIn.startAll().<JsonObject>held(collection).add(item);
        return item;
    }

    /**
     * Starts the main screen and switches it to the drawer entry at the given position.
     */
    private static MainActivity section(int row) {
        final MainActivity main = start(MainActivity.class, new Intent());
        // The drawer pick is made only once the start-up home fragment fills the content frame, so
        // the chosen section comes after it rather than before it.
        waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.activity_main_content_fl) instanceof MainHomeFragment);
        main.onDrawerItemSelected(null, row);
        return main;
    }

    /**
     * Casts to TextView, so an id that names another kind of view throws ClassCastException;
     * EditText is a TextView, so input fields work too.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Name, counts computed from what happened, resend for an unverified email, rows to their screens. */
    @Test
    public void profileDashboard() throws Exception {
        loggedInAs("bob@example.com", "bob-pass");
        // Seeds one favourite, three views (two with userId 102, one with 101) and one pending
        // offer, so the dashboard has counts to compute.
        add("favourites", "userId", "101", "listingId", "2004");
        add("views", "userId", "102", "viewRefId", "2001");
        add("views", "userId", "102", "viewRefId", "2003");
        add("views", "userId", "101", "viewRefId", "2004");
        add("offers", "id", "8101", "userId", "102", "listingId", "2003", "amount", "190000", "status", "pending");
        final MainActivity main = section(1);
        // All four counters are polled together until they read likes 1, cars viewed 2,
        // impressions 1 and an offerings label containing 1.
        waitUntil(() -> "1".equals(text(main, R.id.fragment_main_profile_likes_received_tv))
                && "2".equals(text(main, R.id.fragment_main_profile_cars_viewed_tv))
                && "1".equals(text(main, R.id.fragment_main_profile_total_impressions_tv))
                && text(main, R.id.fragment_main_profile_listings_offerings_tv).contains("1"));
        waitUntil(() -> "Bob".equals(text(main, R.id.activity_main_toolbar_title_tv)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_main_profile_is_active_layout).getVisibility());
        click(main, R.id.fragment_main_profile_email_resend);
        waitUntil(() -> RestStandIn.startAll().held("mails").contains("verify:bob@example.com"));

        // rows and screens are parallel arrays: the row at index i must open the activity at the
        // same index.
        int[] rows = {R.id.fragment_main_profile_selling_ll, R.id.fragment_main_profile_offering_ll,
                R.id.fragment_main_profile_transactions_ll, R.id.fragment_main_profile_faq_ll};
        Class<?>[] screens = {ProfileSellingActivity.class, ProfileOfferingsActivity.class, ProfileTransactionsActivity.class, FAQActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(main, rows[i]);
            // getNextStartedActivity removes the intent it returns, so each check sees only the
            // activity started by the click just before it.
            assertEquals(screens[i].getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** Names are saved; a new profile picture goes to the S3 stand-in and shows. */
    @Test
    public void editProfile() throws Exception {
        loggedInAs("alice@example.com", "alice-pass");
        final ProfileEditActivity edit = start(ProfileEditActivity.class, new Intent());
        // Waiting for the stored first name to appear means the new names are typed after the
        // screen has filled in its own fields.
        waitUntil(() -> "Alice".equals(text(edit, R.id.activity_profile_edit_first_name_input)));
        ((EditText) edit.findViewById(R.id.activity_profile_edit_first_name_input)).setText("Alicia");
        ((EditText) edit.findViewById(R.id.activity_profile_edit_last_name_input)).setText("Tan-Lee");
        final JsonObject profile = RestStandIn.startAll().<JsonObject>held("users").get(0).getAsJsonArray("profile").get(0).getAsJsonObject();
        click(edit, R.id.activity_profile_edit_update_tv);
        waitUntil(() -> "Alicia".equals(profile.get("firstName").getAsString()) && "Tan-Lee".equals(profile.get("lastName").getAsString()));

        // The storage permission is granted up front so that choosing an image goes straight on to
        // the picker instead of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(edit, R.id.activity_profile_edit_profile_image_edit_iv);
        // The second item of the latest dialog starts an activity for result; its intent is
        // answered with a file uri, as a picker would return.
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent picker = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(SellTest.picture("me.png"))));
        // The upload is done once the stored profile image URL carries the user/101 profile-pic
        // path; the URL is then fetched to check it is actually served with status 200.
        waitUntil(() -> profile.get("profileImageUrl").getAsString().contains("/driven.houdini/user/101/image/profile-pic_"));
        java.net.HttpURLConnection image = (java.net.HttpURLConnection) new java.net.URL(profile.get("profileImageUrl").getAsString()).openConnection();
        assertEquals(200, image.getResponseCode());
    }

    /** The listings the user made offers on. */
    @Test
    public void offersIMade() throws Exception {
        loggedInAs("bob@example.com", "bob-pass");
        add("offers", "id", "8201", "userId", "102", "listingId", "2001", "amount", "60000", "status", "pending");
        add("offers", "id", "8202", "userId", "102", "listingId", "2003", "amount", "190000", "status", "pending");
        add("offers", "id", "8203", "userId", "102", "listingId", "2009", "amount", "58000", "status", "cancelled");
        ProfileOfferingsActivity offerings = start(ProfileOfferingsActivity.class, new Intent());
        final RecyclerView list = offerings.findViewById(R.id.activity_profile_offerings_rv);
        rows(list, 2);
    }

    /** Payments and waivers with date, amount and status. */
    @Test
    public void transactions() throws Exception {
        loggedInAs("alice@example.com", "alice-pass");
        add("transactions", "id", "9001", "userId", "101", "paymentId", "paypal:nonce-1", "amount", "30", "status", "settled", "transactionDate", "2026-12-01 10:00:00");
        add("transactions", "id", "9002", "userId", "102", "paymentId", "paypal:nonce-2", "amount", "30", "status", "settled", "transactionDate", "2026-12-02 10:00:00");
        ProfileTransactionsActivity mine = start(ProfileTransactionsActivity.class, new Intent());
        final RecyclerView list = mine.findViewById(R.id.activity_profile_transactions_rv);
        rows(list, 1);
        layOut(list, 800);
        View row = list.getChildAt(0);
        assertEquals("settled", ((TextView) row.findViewById(R.id.profile_transactions_row_status_tv)).getText().toString());
        assertEquals("2026-12-01 10:00:00", ((TextView) row.findViewById(R.id.profile_transactions_row_date_tv)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.profile_transactions_row_amount_tv)).getText().toString().contains("30"));
    }

    /** What the API saw becomes activity logs; a row opens by its type. */
    @Test
    public void activityLogs() throws Exception {
        loggedInAs("alice@example.com", "alice-pass");
        // A second user's token lets the test act as that user directly against the API while the
        // app stays logged in as the first.
        String bob = jwtOf("bob@example.com", "bob-pass");
        java.net.HttpURLConnection favourite = (java.net.HttpURLConnection) new java.net.URL(System.getProperty("driven.rest.url") + "/api/listing/2001/favourite").openConnection();
        favourite.setRequestMethod("POST");
        favourite.setRequestProperty("Authorization", "Bearer " + bob);
        assertEquals(200, favourite.getResponseCode());
        MainActivity main = section(3);
        final RecyclerView logs = main.findViewById(R.id.fragment_main_activity_logs_rv);
        // The single favourite must show up as one activity-log row in drawer section 3, with a
        // description naming the user, the listing and the action.
        rows(logs, 1);
        layOut(logs, 800);
        View row = logs.getChildAt(0);
        assertEquals("Bob Lim added Toyota Corolla Altis to favourites", ((TextView) row.findViewById(R.id.list_item_activity_log_1_desc_tv)).getText().toString());
        row.findViewById(R.id.list_item_activity_log_1_main_container).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ListingOwnerDetailsActivity.class.getName(), opened.getComponent().getClassName());
        // getLongExtra defaults to 0 here, so a missing listing id fails the check instead of
        // passing silently.
        assertEquals(2001L, opened.getLongExtra("intent_listing_id", 0));
        // The avatar on the same row opens the user's profile, a different screen from the row's
        // body.
        row.findViewById(R.id.list_item_activity_log_1_user_profile_image).performClick();
        Intent user = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), user.getComponent().getClassName());
    }

    /** The questions expand to their answers; the toolbar button opens the tutorial. */
    @Test
    public void faq() {
        FAQActivity faq = start(FAQActivity.class, new Intent());
        ExpandableListView questions = faq.findViewById(R.id.faq_expandable_list);
        // The adapter must offer one group per FAQ_DATA entry.
        assertEquals(ConstantsCommon.FAQ_DATA.size(), questions.getExpandableListAdapter().getGroupCount());
        questions.expandGroup(0);
        // getChildView with a null convert view inflates the first answer straight from the
        // adapter, whatever the list has laid out.
        View answer = questions.getExpandableListAdapter().getChildView(0, 0, true, null, questions);
        assertNotNull(answer);
        click(faq, R.id.activity_faq_custom_toolbar_tutorial_tv);
        assertEquals(TutorialActivity.class.getName(), next(faq).getComponent().getClassName());
    }

    /** The tutorial's pages swipe until it is closed. */
    @Test
    public void tutorial() {
        TutorialActivity pages = start(TutorialActivity.class, new Intent());
        ViewPager pager = pages.findViewById(R.id.activity_tutorial_images_vp);
        LinearLayout dots = pages.findViewById(R.id.activity_tutorial_details_images_indicator_ll);
        // The indicator row needs at least six dots; clicking the sixth moves the pager to page 5.
        dots.getChildAt(5).performClick();
        assertEquals(5, pager.getCurrentItem());
        click(pages, R.id.activity_tutorial_close_button);
        assertTrue(pages.isFinishing());
    }

    /** The screens and parts that nothing in the app starts, opened as the manifest or a host would. */
    @Test
    public void screensNothingStarts() throws Exception {
        loggedInAs("bob@example.com", "bob-pass");
        start(ProfileLikedActivity.class, new Intent());
        start(ProfileFeedbackActivity.class, new Intent());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        // A 4 by 4 bitmap compressed to PNG bytes is passed as the image extra, giving the edit
        // screen a real image to decode.
        ImageEditActivity image = start(ImageEditActivity.class, new Intent().putExtra("intent_image_bm", png.toByteArray()));
        assertTrue(image.findViewById(R.id.activity_image_edit_sv) instanceof MSurface);
        click(image, R.id.activity_image_edit_cancel);
        assertTrue(image.isFinishing());

        // the watchlist lives in a parent fragment
        add("offers", "id", "8301", "userId", "102", "listingId", "2003", "amount", "190000", "status", "pending");
        // A fresh host activity is used so its content can be swapped for an empty frame without
        // affecting the screens above.
        final ProfileLikedActivity host = start(ProfileLikedActivity.class, new Intent());
        final FrameLayout container = new FrameLayout(host);
        // The frame gets a generated id because a fragment transaction needs a container id it can
        // find in the view tree.
        container.setId(View.generateViewId());
        host.setContentView(container);
        Fragment parent = new Parent();
        // commitNow runs synchronously, so the parent's view with its inner frame exists before
        // the child transaction below looks for that container.
        host.getSupportFragmentManager().beginTransaction().add(container.getId(), parent).commitNow();
        // The watchlist goes in through the parent's child fragment manager, into the inner frame
        // whose id is the main content frame's id; with one offer seeded, one row is expected.
        parent.getChildFragmentManager().beginTransaction().add(R.id.activity_main_content_fl, new DashboardWatchlistFragment()).commitNow();
        final RecyclerView watchlist = host.findViewById(R.id.fragment_dashboard_watchlist_rv);
        rows(watchlist, 1);
    }

    /** A host of the watchlist, which needs a parent fragment. */
    public static class Parent extends Fragment {
        /**
         * Returns a bare frame carrying the main content frame's id, so a child fragment added to
         * that id lands here.
         */
        @Override
        public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup group, android.os.Bundle state) {
            FrameLayout inner = new FrameLayout(getContext());
            inner.setId(R.id.activity_main_content_fl);
            return inner;
        }
    }
}
