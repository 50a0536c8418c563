/*
 * Drives MainActivity and its home sections under Robolectric, checking what the screens show and
 * which activities they start. Each test opens the home screen and waits for the content container
 * to hold the expected fragment, or for adapters to reach known counts. It then taps views and
 * reads the next started intent from the application's shadow. Some tests add to the held
 * collections of RestStandIn before the screen loads, and a loggedInAs call switches on the paths
 * that need a user. nextStarted removes each intent it returns, so a test drains one before
 * tapping when an earlier start would otherwise be read first.
 */
package ltd.pte.houdini.driven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vlonjatg.progressactivity.ProgressLinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ltd.pte.houdini.driven.activities.ListingDetailsActivity;
import ltd.pte.houdini.driven.activities.MainActivity;
import ltd.pte.houdini.driven.activities.SearchActivity;
import ltd.pte.houdini.driven.activities.SellActivity;
import ltd.pte.houdini.driven.activities.ShareBlankActivity;
import ltd.pte.houdini.driven.activities.UserProfileActivity;
import ltd.pte.houdini.driven.fragments.MainHomeFragment;
import ltd.pte.houdini.driven.fragments.MainMatchesFragment;
import ltd.pte.houdini.driven.fragments.MainProfileFragment;
import ltd.pte.houdini.driven.standin.RestStandIn;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTest {

    /**
     * Returns only once the content container holds MainHomeFragment, so callers can cast that
     * fragment without a ClassCastException.
     */
    private static MainActivity home() {
        final MainActivity main = start(MainActivity.class, new Intent());
        waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.activity_main_content_fl) instanceof MainHomeFragment);
        return main;
    }

    /** The Discover page once its banners are in (the drawer may still swap the section in). */
    private static View discover(final MainActivity main) {
        // A one-element array lets the lambda hand out the view it found, since a lambda cannot
        // assign a local variable.
        final View[] page = new View[1];
        waitUntil(() -> {
            // The lookup is redone on each check because the fragment in the container, and so its
            // Discover view, can change while waiting.
            page[0] = ((MainHomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.activity_main_content_fl)).getHomeDiscoverFragment().getView();
            ViewPager banners = page[0].findViewById(R.id.fragment_main_browse_banner_vp);
            // The page counts as ready only once the pager's adapter exists and holds all nine
            // expected banners.
            return banners.getAdapter() != null && banners.getAdapter().getCount() == 9;
        });
        return page[0];
    }

    private static Intent nextStarted() {
        // Returns the oldest activity start recorded on the application's shadow and removes it
        // from the queue, or returns null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String title(MainActivity main) {
        // The toolbar title is how these tests tell which section is showing.
        return ((TextView) main.findViewById(R.id.activity_main_toolbar_title_tv)).getText().toString();
    }

    /** Banners, category tiles from Realm, the latest listings newest first, the next page on scroll. */
    @Test
    public void discover() {
        MainActivity main = home();
        View discover = discover(main);
        final RecyclerView latest = discover.findViewById(R.id.fragment_home_discover_main_rv);
        // Eleven items are the header row plus one page of ten listings.
        waitUntil(() -> latest.getAdapter().getItemCount() == 11);
        GridView tiles = discover.findViewById(R.id.fragment_main_browse_categories_gv);
        assertEquals(3, tiles.getAdapter().getCount());

        // row 0 is the banners and tiles; then the 10 newest of the 12 live listings
        layOut(latest, 4000);
        // Position 1 is the first listing after the header row, so it is the newest live listing.
        RecyclerView.ViewHolder first = latest.findViewHolderForAdapterPosition(1);
        assertEquals("Mazda 3", ((TextView) first.itemView.findViewById(R.id.listing_double_cell_title_tv)).getText().toString());
        // A shorter layout followed by a long scroll reaches the end of the list. That is expected
        // to load the next page, giving 13 rows: the header plus all 12 live listings.
        layOut(latest, 300);
        latest.scrollBy(0, 10000);
        rows(latest, 13);

        // getView builds tile 1 straight from the adapter, and its click is expected to start a
        // search for category id 2 named SUV.
        tiles.getAdapter().getView(1, null, tiles).performClick();
        Intent search = nextStarted();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(2, search.getIntExtra("intent_category", 0));
        assertEquals("SUV", search.getStringExtra("intent_category_name"));
    }

    /** Recommendations for a guest and, with the makes they looked at first, for a user. */
    @Test
    public void recommended() throws Exception {
        // The view record ties the logged-in user to listing 2003. It is added before the home
        // screen opens, so the recommendations request already sees it.
        loggedInAs("alice@example.com", "alice-pass");
        JsonObject view = new JsonObject();
        view.addProperty("viewRefId", "2003");
        view.addProperty("userId", "101");
        RestStandIn.startAll().<JsonObject>held("views").add(view);
        MainActivity main = home();
        View recommended = ((MainHomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.activity_main_content_fl)).getHomeRecommendedFragment().getView();
        final RecyclerView list = recommended.findViewById(R.id.fragment_home_recommended_rv);
        waitUntil(() -> list.getAdapter().getItemCount() >= 10);
        // The list gets a tall layout so that its first row is bound and
        // findViewHolderForAdapterPosition(0) returns a holder.
        layOut(list, 4000);
        assertEquals("BMW X5", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.listing_double_cell_title_tv)).getText().toString());
    }

    /** Each banner kind leads where its refType says. */
    @Test
    public void bannerTaps() throws Exception {
        MainActivity main = home();
        final ViewPager banners = discover(main).findViewById(R.id.fragment_main_browse_banner_vp);
        // Drains any start left over from opening the screen, so the first tap's intent is the
        // next one read.
        nextStarted();

        tap(banners, 0);
        Intent listing = nextStarted();
        assertEquals(ListingDetailsActivity.class.getName(), listing.getComponent().getClassName());
        assertEquals(2003L, listing.getLongExtra("intent_listing_id", 0));
        tap(banners, 1);
        // For a guest, banner 1 starts nothing and shows the login toast instead.
        assertNull(nextStarted());
        assertEquals("You need to be logged in to access this feature", ShadowToast.getTextOfLatestToast());
        tap(banners, 2);
        assertEquals(103L, nextStarted().getLongExtra("intent_listing_user_profile_id", 0));
        tap(banners, 4);
        // Banner 4 opens a web address carried as the intent data.
        assertEquals(Uri.parse("http://guides.driven.example/road-tax"), nextStarted().getData());
        tap(banners, 5);
        // Banner 5 starts a chooser, and the mail intent it wraps sits in EXTRA_INTENT with the
        // recipient in EXTRA_EMAIL.
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        tap(banners, 8);
        Intent latest = nextStarted();
        // Banner 8 starts MainActivity again with the flag to scroll to the latest listings.
        assertTrue(latest.getBooleanExtra("intent_main_scroll_to_latest", false));

        // Banners 3 and 6 are tapped only after this login.
        loggedInAs("alice@example.com", "alice-pass");
        tap(banners, 3);
        assertEquals(SellActivity.class.getName(), nextStarted().getComponent().getClassName());
        tap(banners, 6);
        Intent matches = nextStarted();
        assertEquals("fragment_main_matches", matches.getStringExtra("intent_main_starting_fragment"));

        // MainActivity honours the extra: Matches shows instead of Home
        final MainActivity opened = start(MainActivity.class, matches);
        waitUntil(() -> opened.getSupportFragmentManager().findFragmentById(R.id.activity_main_content_fl) instanceof MainMatchesFragment);
        assertEquals("Matches", title(opened));
    }

    /**
     * instantiateItem returns the banner's page view, which is clicked directly, so no swipe or
     * scroll of the pager is needed.
     */
    private static void tap(ViewPager banners, int position) {
        ((View) banners.getAdapter().instantiateItem(banners, position)).performClick();
    }

    /** The listings of the user's saved searches, newest first; none: the empty state. */
    @Test
    public void matchesFeed() throws Exception {
        String jwt = loggedInAs("matcher@example.com", "matcher-pass", true);
        final MainActivity main = start(MainActivity.class, new Intent());
        waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.activity_main_content_fl) instanceof MainHomeFragment);
        // Drawer position 2 is the Matches section. With no saved searches yet, its progress
        // layout reaches the type_empty state.
        main.onDrawerItemSelected(null, 2);
        final ProgressLinearLayout empty = main.findViewById(R.id.fragment_main_matches);
        waitUntil(() -> "type_empty".equals(empty.getCurrentState()));

        // The saved search is tied to the logged-in user by a numeric userId parsed from the
        // stored login id, and it carries a single equality filter on the make.
        String userId = MApplication.getLoginUserId();
        JsonObject search = new JsonParser().parse("{\"name\":\"Hondas\",\"filters\":[{\"fName\":\"carmake\",\"fValue\":\"Honda\",\"filterOpt\":\"eq\"}]}").getAsJsonObject();
        search.addProperty("userId", Long.parseLong(userId));
        search.addProperty("id", 9901);
        RestStandIn.startAll().<JsonObject>held("savedSearches").add(search);
        // Selecting the section again reloads it with the new search; four rows are expected to
        // match the make filter.
        main.onDrawerItemSelected(null, 2);
        final RecyclerView list = main.findViewById(R.id.fragment_main_matches_rv);
        rows(list, 4);
        assertEquals("Matches", title(main));

        // all 12 live listings: 10 a page, the second page comes on scrolling
        JsonObject all = new JsonParser().parse("{\"name\":\"All\",\"filters\":[],\"id\":9902}").getAsJsonObject();
        all.addProperty("userId", Long.parseLong(userId));
        RestStandIn.startAll().<JsonObject>held("savedSearches").add(all);
        main.onDrawerItemSelected(null, 2);
        // The list is looked up again, since reselecting the section may replace the view.
        final RecyclerView feed = main.findViewById(R.id.fragment_main_matches_rv);
        rows(feed, 10);
        // Ten rows are the first page. After a short layout and a long scroll, the second page
        // brings the total to all twelve.
        layOut(feed, 300);
        feed.scrollBy(0, 10000);
        rows(feed, 12);
    }

    /** Drawer rows switch the section and the title; the picture opens the profile. */
    @Test
    public void drawer() throws Exception {
        loggedInAs("alice@example.com", "alice-pass");
        final MainActivity main = home();
        final RecyclerView rows = main.findViewById(R.id.fragment_navigation_drawer_body_rv);
        // Waits until the adapter has six rows and all six are laid out as children, so getChildAt
        // indexes match drawer positions.
        waitUntil(() -> rows.getAdapter().getItemCount() == 6 && rows.getChildCount() == 6);
        rows.getChildAt(3).performClick();
        // Each click is followed by settle before the title is read, so the section switch has
        // taken effect.
        settle();
        assertEquals("Activity", title(main));
        rows.getChildAt(4).performClick();
        settle();
        assertEquals("Inbox", title(main));
        // The drawer picture swaps MainProfileFragment into the content container rather than
        // starting another activity.
        main.findViewById(R.id.fragment_navigation_drawer_profile_iv).performClick();
        settle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.activity_main_content_fl) instanceof MainProfileFragment);
        rows.getChildAt(0).performClick();
        settle();
        assertEquals("Home", title(main));
    }

    /** A link with a listing opens it; one without opens MainActivity. */
    @Test
    public void deepLink() {
        // The listing id and title are carried by the query parameters, and the title's %20
        // decodes to a space.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://driven.link.example/listing/2002?listing=2002&$og_title=Honda%20Civic"));
        ShareBlankActivity blank = start(ShareBlankActivity.class, link);
        Intent opened = next(blank);
        assertEquals(ListingDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(2002L, opened.getLongExtra("intent_listing_id", 0));
        assertEquals("Honda Civic", opened.getStringExtra("intent_listing_title"));

        // A link without a listing parameter starts MainActivity instead.
        ShareBlankActivity plain = start(ShareBlankActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://driven.link.example/")));
        assertEquals(MainActivity.class.getName(), next(plain).getComponent().getClassName());
    }

    /** The share icon of a card sends the listing's link, which opens the listing again. */
    @Test
    public void shareListing() {
        MainActivity main = home();
        final RecyclerView latest = discover(main).findViewById(R.id.fragment_home_discover_main_rv);
        waitUntil(() -> latest.getAdapter().getItemCount() >= 11);
        layOut(latest, 4000);
        // Drains any earlier start so the share intent is the next one read.
        nextStarted();
        // Position 1 is the newest listing card, whose id is expected to be 2010.
        latest.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.listing_double_cell_share_iv).performClick();
        Intent send = nextStarted();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri link = Uri.parse(send.getStringExtra(Intent.EXTRA_TEXT));
        // The shared text parses as a link whose listing and $og_title parameters are the ones
        // deepLink reads when the link is opened.
        assertEquals("2010", link.getQueryParameter("listing"));
        assertFalse(link.getQueryParameter("$og_title").isEmpty());
    }
}
