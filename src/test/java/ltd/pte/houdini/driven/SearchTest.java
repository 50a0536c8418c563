package ltd.pte.houdini.driven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ltd.pte.houdini.driven.activities.MainActivity;
import ltd.pte.houdini.driven.adapters.DrivenRecyclerViewAdapter;
import ltd.pte.houdini.driven.activities.SearchActivity;
import ltd.pte.houdini.driven.activities.SearchFilterActivity;
import ltd.pte.houdini.driven.activities.SearchSortByActivity;
import ltd.pte.houdini.driven.activities.SmartNotificationActivity;
import ltd.pte.houdini.driven.fragments.SearchAutoCompleteFragment;
import ltd.pte.houdini.driven.models.utility.FilterBy;
import ltd.pte.houdini.driven.models.utility.FilterBys;
import ltd.pte.houdini.driven.standin.RestStandIn;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTest {

    /**
     * A RecyclerView has child views only for rows that were laid out, so the list is first laid
     * out at a height of 8000 to get every loaded row attached before reading.
     */
    private static List<String> titles(RecyclerView list, int id) {
        layOut(list, 8000);
        return shown(list, id);
    }

    /** The texts of the rows as the window laid them out. */
    private static List<String> shown(RecyclerView list, int id) {
        // Reads only the currently attached children; rows laid out off-screen or not at all are
        // not included.
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(id);
            // Rows without a view of the given id are skipped rather than failing.
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    private static RecyclerView results(final SearchActivity search, final int count) {
        final RecyclerView list = search.findViewById(R.id.activity_listings_view_rv);
        // The wait needs the adapter to have finished loading as well as the count to match, so it
        // does not stop on a count reached part-way through a load; the cast fails if the list
        // uses another adapter type.
        waitUntil(() -> !((DrivenRecyclerViewAdapter<?>) list.getAdapter()).getIsLoading() && list.getAdapter().getItemCount() == count);
        return list;
    }

    /**
     * Each non-null argument becomes one equality filter, carmake or carmodel; with both null the
     * intent carries an empty FilterBys.
     */
    private static Intent searchFor(String make, String model) {
        ArrayList<FilterBy> filters = new ArrayList<>();
        if (make != null) {
            filters.add(new FilterBy("carmake", make, "eq"));
        }
        if (model != null) {
            filters.add(new FilterBy("carmodel", model, "eq"));
        }
        return new Intent().putExtra("intent_search_filters_filterbys", new FilterBys(filters));
    }

    /** Typed letters find makes and models in order (the trie of api/getCarMakeModels); a pick searches it. */
    @Test
    public void quickSearch() {
        final MainActivity main = start(MainActivity.class, new Intent());
        // The suggestion trie is built in the background; typing before the static state reaches
        // STATE_READY would search nothing.
        waitUntil(() -> SearchAutoCompleteFragment.state == SearchAutoCompleteFragment.STATE_READY);
        ((EditText) main.findViewById(R.id.activity_main_search_et)).setText("civ");
        final RecyclerView suggestions = main.findViewById(R.id.fragment_search_autocomplete_rv);
        // the list shows every make and model until the search's results come back
        waitUntil(() -> {
            layOut(suggestions, 800);
            String shown = shown(suggestions, R.id.list_item_autocomplete_item_tv).toString();
            // Both conditions are needed: the typed letters must have matched the target and the
            // unrelated makes must have dropped out of the list.
            return shown.contains("Honda Civic") && !shown.contains("BMW");
        });
        List<String> found = shown(suggestions, R.id.list_item_autocomplete_item_tv);
        assertFalse(found.toString().contains("Toyota"));
        // Every row whose text begins with the target is clicked; the next started intent is then
        // taken as the search.
        for (int i = 0; i < suggestions.getChildCount(); i++) {
            TextView item = suggestions.getChildAt(i).findViewById(R.id.list_item_autocomplete_item_tv);
            if (item != null && item.getText().toString().startsWith("Honda Civic")) {
                suggestions.getChildAt(i).performClick();
            }
        }
        Intent searched = next(main);
        assertEquals(SearchActivity.class.getName(), searched.getComponent().getClassName());
        // The search activity is started by hand from the captured intent, and it must find two
        // listings of the picked model.
        SearchActivity search = start(SearchActivity.class, searched);
        assertEquals("[Honda Civic, Honda Civic]", titles(results(search, 2), R.id.listing_double_cell_title_tv).toString());
    }

    /** Featured makes count their live listings; "advanced" filters, then searches by itself. */
    @Test
    public void featuredMakes() {
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.activity_main_search_et).performClick();
        final TextView honda = main.findViewById(R.id.fragment_search_featured_honda_count_tv);
        // The count is polled until it contains 4, since it is filled in from the API after the
        // screen opens.
        waitUntil(() -> honda.getText().toString().contains("4"));
        assertTrue(((TextView) main.findViewById(R.id.fragment_search_featured_nissan_count_tv)).getText().toString().contains("0"));

        main.findViewById(R.id.fragment_search_featured_advanced_options_filter_ll).performClick();
        Intent advanced = next(main);
        SearchFilterActivity filter = start(SearchFilterActivity.class, advanced);
        ((EditText) filter.findViewById(R.id.activity_search_filter_reg_year_min_et)).setText("2022");
        click(filter, R.id.activity_search_filter_apply_tv);
        // Opened from the featured panel, applying the filter starts the search itself and
        // finishes the filter screen, instead of returning a result.
        Intent searched = next(filter);
        assertEquals(SearchActivity.class.getName(), searched.getComponent().getClassName());
        assertTrue(filter.isFinishing());
        SearchActivity search = start(SearchActivity.class, searched);
        // registered in 2022 or later: four cars and the Wheely listing
        results(search, 5);
    }

    /** Results page by 10; a sort re-queries in its order; a category limits and names the search. */
    @Test
    public void searchResultsSortAndCategory() {
        SearchActivity search = start(SearchActivity.class, new Intent());
        final RecyclerView list = results(search, 10);
        // With the list only 300 tall and scrolled far down, it reaches its end and loads the next
        // page, after which rows is given 12: the first ten plus two more.
        layOut(list, 300);
        list.scrollBy(0, 10000);
        rows(list, 12);

        click(search, R.id.activity_listings_view_advanced_options_sort_by_ll);
        // The sort screen is started for result; the test starts it itself, picks a sort and hands
        // its result intent back to the search screen.
        Intent sortScreen = shadowOf(search).getNextStartedActivityForResult().intent;
        SearchSortByActivity sort = start(SearchSortByActivity.class, sortScreen);
        click(sort, R.id.activity_search_sortby_price_low_to_high_tv);
        shadowOf(search).receiveResult(sortScreen, Activity.RESULT_OK, shadowOf(sort).getResultIntent());
        results(search, 10);
        // The lowest prices come first after the price ascending sort: $0, then $47,000.
        assertEquals("$0", titles(list, R.id.listing_double_cell_price_tv).get(0));
        assertEquals("$47,000", titles(list, R.id.listing_double_cell_price_tv).get(1));

        // The category extra limits the search, and its name appears in the toolbar with the
        // result count, here three results giving "Hatchback (3)".
        Intent hatchbacks = new Intent().putExtra("intent_category", 3).putExtra("intent_category_name", "Hatchback");
        SearchActivity category = start(SearchActivity.class, hatchbacks);
        final RecyclerView mazdas = results(category, 3);
        assertEquals("[Mazda 3, Mazda 3, Mazda 3]", titles(mazdas, R.id.listing_double_cell_title_tv).toString());
        assertEquals("Hatchback (3)", ((TextView) category.findViewById(R.id.activity_search_toolbar_title_tv)).getText().toString());
    }

    /** Price range, registration years, dealer, make / model and keywords come back as filters the stand-in applies; reset clears them. */
    @Test
    public void filters() {
        SearchActivity search = start(SearchActivity.class, new Intent());
        results(search, 10);
        click(search, R.id.activity_listings_view_advanced_options_filter_ll);
        Intent filterScreen = shadowOf(search).getNextStartedActivityForResult().intent;
        SearchFilterActivity filter = start(SearchFilterActivity.class, filterScreen);

        ((CrystalRangeSeekbar) filter.findViewById(R.id.fragment_search_filter_by_price_seekbar)).setThumbs(50000, 90000);
        click(filter, R.id.fragment_search_filter_by_dealer_tv);
        ((EditText) filter.findViewById(R.id.activity_search_filter_reg_year_min_et)).setText("2020");
        click(filter, R.id.activity_search_filter_make_model_tv);
        Intent makeModel = shadowOf(filter).getNextStartedActivityForResult().intent;
        // The make picker is answered directly with a make extra, as if one had been chosen there.
        shadowOf(filter).receiveResult(makeModel, Activity.RESULT_OK, new Intent().putExtra("intent_search_car_make", "Toyota"));
        click(filter, R.id.activity_search_filter_apply_tv);
        Intent chosen = shadowOf(filter).getResultIntent();
        // Opened for result, the filter screen returns the FilterBys in its result intent rather
        // than starting a search.
        FilterBys filterBys = chosen.getParcelableExtra("intent_search_filters_filterbys");
        assertEquals("50000", filterBys.getFilterValue("sellingprice", "gte"));
        assertEquals("true", filterBys.getFilterValue("isdealer", "eq"));
        assertEquals("Toyota", filterBys.getFilterValue("carmake", "eq"));

        shadowOf(search).receiveResult(filterScreen, Activity.RESULT_OK, chosen);
        // only the dealer's Toyota from 2020 in the price range
        final RecyclerView list = results(search, 1);
        // One listing survives all the filters, priced at $61,000.
        assertEquals("[$61,000]", titles(list, R.id.listing_double_cell_price_tv).toString());

        click(search, R.id.activity_listings_view_advanced_options_filter_ll);
        Intent again = shadowOf(search).getNextStartedActivityForResult().intent;
        SearchFilterActivity reset = start(SearchFilterActivity.class, again);
        click(reset, R.id.activity_search_filter_reset_tv);
        ((EditText) reset.findViewById(R.id.activity_search_filter_extra_text_et)).setText("vezel");
        click(reset, R.id.activity_search_filter_apply_tv);
        Intent cleared = shadowOf(reset).getResultIntent();
        // After reset the FilterBys list is empty even with a keyword typed, yet the search then
        // expects 2 rows rather than 10, so the keyword travels apart from that list.
        assertTrue(((FilterBys) cleared.getParcelableExtra("intent_search_filters_filterbys")).getFilterBys().isEmpty());
        shadowOf(search).receiveResult(again, Activity.RESULT_OK, cleared);
        results(search, 2);
    }

    /** The bell saves the search as a match preference, listed, edited, switched off and deleted. */
    @Test
    public void matchPreferences() throws Exception {
        // As a guest the bell only shows a toast and starts no activity, so next returns null.
        SearchActivity guest = start(SearchActivity.class, searchFor("BMW", null));
        click(guest, R.id.activity_search_toolbar_smart_notifications_ib);
        assertEquals("You need to be logged in to access this feature", ShadowToast.getTextOfLatestToast());
        assertNull(next(guest));

        loggedInAs("prefs@example.com", "prefs-pass", true);
        String userId = MApplication.getLoginUserId();
        SearchActivity search = start(SearchActivity.class, searchFor("BMW", null));
        click(search, R.id.activity_search_toolbar_smart_notifications_ib);
        // For a logged-in user the bell opens the filter screen, where a name is given and
        // applying saves the search.
        SearchFilterActivity save = start(SearchFilterActivity.class, next(search));
        ((EditText) save.findViewById(R.id.activity_search_filter_name_et)).setText("My BMW");
        click(save, R.id.activity_search_filter_apply_tv);
        final List<JsonObject> saved = RestStandIn.startAll().held("savedSearches");
        waitUntil(() -> save.isFinishing());
        JsonObject mine = null;
        // Keeps the last saved search whose userId matches; if none matches, mine stays null and
        // the assertions below throw NullPointerException.
        for (JsonObject s : saved) {
            if (s.get("userId").getAsString().equals(userId)) {
                mine = s;
            }
        }
        assertEquals("My BMW", mine.get("name").getAsString());
        assertTrue(mine.get("filters").toString().contains("BMW"));

        final SmartNotificationActivity prefs = start(SmartNotificationActivity.class, new Intent());
        final LinearLayout cards = prefs.findViewById(R.id.activity_smart_notification_ll);
        waitUntil(() -> cards.getChildCount() == 1);
        View card = cards.getChildAt(0);
        assertEquals("My BMW", ((TextView) card.findViewById(R.id.custom_smart_notif_card_title_tv)).getText().toString());
        card.performClick();
        // Clicking a card opens an activity for result with request code 101.
        assertEquals(101, shadowOf(prefs).getNextStartedActivityForResult().requestCode);

        // mine is reassigned in the loop, so a final copy is needed for the lambdas below to
        // capture it.
        final JsonObject stored = mine;
        ((SwitchCompat) card.findViewById(R.id.custom_smart_notif_card_enable_switch)).setChecked(false);
        // Turning the switch off must set the stored record's status to inactive.
        waitUntil(() -> "inactive".equals(stored.get("status").getAsString()));
        settle();
        cards.getChildAt(0).findViewById(R.id.custom_smart_notif_card_delete_iv).performClick();
        waitUntil(() -> !saved.contains(stored));
        waitUntil(() -> cards.getChildCount() == 0);
    }
}
