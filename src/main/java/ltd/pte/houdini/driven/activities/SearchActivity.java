/*
 * Shows a searchable, paged list of listings in a two-column grid, with screens for sorting and
 * filtering, pull-to-refresh and loading of further pages on scroll. The query is held in
 * filterBys, sortBys, extraText and categoryId. Results build up in listingItems, and
 * listingIdsSet removes repeated ids. currentPage and totalPage decide whether scrolling fetches
 * another page. onCreate builds the views and then calls initFromIntent, which reads the query,
 * resets state and loads page 1. Results from the sort and filter screens come back through
 * onActivityResult, replace part of the query and restart from page 1. pullToRefreshCounter makes
 * responses to an older query be ignored.
 */
package ltd.pte.houdini.driven.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vlonjatg.progressactivity.ProgressFrameLayout;

import io.reactivex.annotations.Nullable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

import ltd.pte.houdini.driven.MApplication;
import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.adapters.DrivenRecyclerViewAdapter;
import ltd.pte.houdini.driven.adapters.GridListingsRVAdapter;
import ltd.pte.houdini.driven.adapters.ListingsRVAdapter;
import ltd.pte.houdini.driven.custom.DrivenActivity;
import ltd.pte.houdini.driven.flavor.Constants;
import ltd.pte.houdini.driven.handlers.AnalyticsExternalHandler;
import ltd.pte.houdini.driven.handlers.AnalyticsType;
import ltd.pte.houdini.driven.handlers.CallbackHandler;
import ltd.pte.houdini.driven.handlers.ListingHandler;
import ltd.pte.houdini.driven.misc.ProgressUtil;
import ltd.pte.houdini.driven.misc.Utility;
import ltd.pte.houdini.driven.models.pojo.Listing;
import ltd.pte.houdini.driven.models.realm.CategoryRealm;
import ltd.pte.houdini.driven.models.responses.ErrorResponse;
import ltd.pte.houdini.driven.models.responses.ListingsResponse;
import ltd.pte.houdini.driven.models.utility.FilterBy;
import ltd.pte.houdini.driven.models.utility.FilterBys;
import ltd.pte.houdini.driven.models.utility.SortBys;
import ltd.pte.houdini.driven.models.view.ListingItem;

/**
 * Ties the toolbar title, the sort and filter summary rows and the grid to one search query, and
 * rebuilds the results whenever that query changes.
 */
public class SearchActivity extends DrivenActivity {

    /**
     * Labels for the sort summary row, chosen from the field name and order of the first sort
     * entry in initFromIntent and loadForSortByActivityResult.
     */
    public static final String SORT_BY_POSTED_MOST_RECENT = "Posted Most Recent";
    public static final String SORT_BY_POSTED_LEAST_RECENT = "Posted Least Recent";

    public static final String SORT_BY_HIGHEST_PRICE = "Price High to Low";
    public static final String SORT_BY_LOWEST_PRICE = "Price Low to High";

    public static final String SORT_BY_HIGHEST_DEPRE = "Depreciation High to Low";
    public static final String SORT_BY_LOWEST_DEPRE = "Depreciation Low to High";

    /**
     * Shared static filter that loadListings appends to the filters of each request, so the user's
     * filterBys sent to the filter screen does not include it.
     */
    public static final FilterBy listingStateFilter = new FilterBy("state", "7", "eq");

    /**
     * Text for the filter summary row: APPLIED when a filter, a category or a non-null extraText
     * is set, NONE otherwise.
     */
    private static final String APPLIED = "Applied";
    private static final String NONE = "None";

    /**
     * The scroll listener loads the next page once the last visible position is within this many
     * items of the end. With 20 items it loads when the last visible position is 15 or more, since
     * 20 > 15 + 5 is false.
     */
    private static final int THRESHOLD_TO_LOAD = 5;

    // UI
    private RecyclerView listingsRV;
    private SwipeRefreshLayout mySwipeRefreshLayout;
    private TextView selectedSortBy;
    private TextView selectedFilterBy;
    private TextView toolbarTitle;
    /**
     * Switched between content, empty and error states through ProgressUtil.
     */
    public ProgressFrameLayout progressActivity;

    // Search Filters
    private int categoryId = 0;
    /**
     * Null and empty differ here: any non-null value marks filters as applied, but the title shows
     * the text only when it is non-empty.
     */
    @Nullable private String extraText;
    private FilterBys filterBys;
    private SortBys sortBys;

    // Others
    private String TAG = SearchActivity.class.getSimpleName();
    private DrivenRecyclerViewAdapter listingsRvAdapter;
    /**
     * listingIdsSet holds the id of each item in listingItems so that overlapping pages add no
     * duplicates. The two must be cleared together, as hardReset does.
     */
    private ArrayList<ListingItem> listingItems; private HashSet<Long> listingIdsSet;
    /**
     * Total match count from the latest successful response, shown in brackets in the toolbar
     * title.
     */
    private int searchCount;
    /**
     * Read once when the activity is constructed, and looked up by categoryId in
     * getTitleFromSearch.
     */
    private Map<Integer, CategoryRealm> categoryMap = CategoryRealm.getActiveCategoriesMap();
    /**
     * Kept so that a new error toast cancels the one still on screen instead of queueing behind
     * it.
     */
    private Toast mToast = null;

    // Load Parameters
    private int currentPage = 0; private int totalPage = -1;
    /**
     * Generation number: each load captures it, and a response whose captured value no longer
     * matches is dropped.
     */
    private int pullToRefreshCounter = 0; // to handle pull to refresh completions

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // must be at the top
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        progressActivity = (ProgressFrameLayout) findViewById(R.id.progress_search);
        // Result state is created here, before any listener or load can touch it.
        searchCount = 0;
        listingItems = new ArrayList<>();
        listingIdsSet = new HashSet<>();

        LinearLayout sortbyLL = (LinearLayout) findViewById(R.id.activity_listings_view_advanced_options_sort_by_ll);
        LinearLayout filterbyLL = (LinearLayout) findViewById(R.id.activity_listings_view_advanced_options_filter_ll);

        // Opens the sort screen with request code 1006, whose result loadForSortByActivityResult
        // applies.
        sortbyLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchActivity.this, SearchSortByActivity.class);
                SearchActivity.this.startActivityForResult(intent, 1006);
            }
        });

        // Sends the current query under the same keys that loadForSearchFilterActivityResult reads
        // back; the request code is 1007.
        filterbyLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchActivity.this, SearchFilterActivity.class);
                intent.putExtra("intent_search_filters_filterbys", filterBys);
                intent.putExtra("intent_category", categoryId);
                intent.putExtra("intent_search_extra_text", extraText);
                SearchActivity.this.startActivityForResult(intent, 1007);
            }
        });

        Toolbar searchToolbar = (Toolbar) findViewById(R.id.activity_search_toolbar);
        ImageButton closeButton = (ImageButton) findViewById(R.id.activity_search_toolbar_close_ib);
        ImageButton notificationButton = (ImageButton) findViewById(R.id.activity_search_toolbar_smart_notifications_ib);
        toolbarTitle = (TextView) findViewById(R.id.activity_search_toolbar_title_tv);

        // Runs before initFromIntent, so filterBys is still null, categoryId is 0 and searchCount
        // is 0. The title starts as " (0)" until the first response arrives.
        toolbarTitle.setText(getTitleFromSearch(true));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.this.finish();
            }
        });
        // Opens saveSearch, which needs a logged-in user.
        notificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSearch();
            }
        });

        setSupportActionBar(searchToolbar);

        // Listings RV intializations
        listingsRV = (RecyclerView) findViewById(R.id.activity_listings_view_rv);

        selectedSortBy = (TextView) findViewById(R.id.activity_listing_view_sort_by_selected_tv);
        selectedFilterBy = (TextView) findViewById(R.id.activity_listing_view_filter_by_selected_tv);

        // Typed as LinearLayoutManager, which GridLayoutManager extends, so that the scroll
        // listener can call findLastVisibleItemPosition. The 2 is the column count that
        // getSpanSize returns for full rows.
        final LinearLayoutManager listingsLayoutManager = new GridLayoutManager(this, 2);
        ((GridLayoutManager) listingsLayoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view type 0 fills one column, view type 1 the whole row
                switch (SearchActivity.this.listingsRvAdapter.getItemViewType(position)) {
                    case 0:
                        return 1;
                    case 1:
                        return 2;
                    default:
                        return -1;
                }
            }
        });

        // The adapter gets the same listingItems list that onSuccess fills, and refreshAdapter is
        // later passed that list again.
        listingsRvAdapter = new GridListingsRVAdapter(this, listingItems, getSupportFragmentManager());
        // Spacing of 10dp, converted to pixels for the screen density, between the 2 columns.
        Utility.GridSpacingItemDecoration itemDecoration = new Utility.GridSpacingItemDecoration(2,
                Utility.dpToPx(getResources().getDisplayMetrics(), 10), true, 0);
        listingsRV.addItemDecoration(itemDecoration);
        listingsRV.setItemAnimator(new DefaultItemAnimator());
        listingsRV.setLayoutManager(listingsLayoutManager);
        listingsRV.setAdapter(listingsRvAdapter);
        listingsRV.setHasFixedSize(true);
        listingsRV.setItemViewCacheSize(20);
        listingsRV.setDrawingCacheEnabled(true);
        listingsRV.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // Loads further pages as the user scrolls down near the end of the list.
        listingsRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (dy <= 0) { return; } // only care about scrolling down

                // Example: 40 items loaded and last visible position 36, so 40 > 41 is false. If
                // currentPage is 2 and totalPage is 4, page 3 is requested.
                if (listingsLayoutManager.getItemCount() > listingsLayoutManager.findLastVisibleItemPosition() + THRESHOLD_TO_LOAD
                        || currentPage >= totalPage) { return; } // load only near the end of the list and while more pages remain

                // isScroll is true, so a failure shows only a toast and leaves the loaded items on
                // screen. loadListings itself returns early while a load is running.
                SearchActivity.this.loadListings(currentPage + 1, true);
            }
        });
        listingsRvAdapter.notifyDataSetChanged();

        mySwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_search_advanced_options_fl);
        // hardReset raises the generation so in-flight responses are ignored, then the emptied
        // list is redrawn and page 1 is fetched. The spinner is hidden at once, without waiting
        // for the response.
        mySwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        SearchActivity.this.hardReset();
                        listingsRvAdapter.notifyDataSetChanged();
                        SearchActivity.this.loadListings(1, false);
                        mySwipeRefreshLayout.setRefreshing(false);
                    }
                }
        );

        // Must run after the views above exist, because it sets the summary text views and starts
        // the first load.
        initFromIntent();

    }

    /**
     * Opens the filter screen with the current query and a save flag, without waiting for a
     * result. A logged-out user gets a toast instead.
     */
    private void saveSearch() {
        if (!MApplication.isLoggedIn()) {
            Toast.makeText(MApplication.getAppContext(), "You need to be logged in to access this feature", Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(this, SearchFilterActivity.class);
        intent.putExtra("intent_search_filters_filterbys", filterBys);
        intent.putExtra("intent_category", categoryId);
        intent.putExtra("intent_search_extra_text", extraText);
        intent.putExtra("intent_search_should_save_search", true);
        startActivity(intent);
    }

    /**
     * Fetches one page of 10 listings for the current query and merges it into listingItems. It
     * returns at once while the adapter reports a load in progress, and isScroll selects how
     * failures are shown.
     */
    private void loadListings(int page, Boolean isScroll) {
        if (this.listingsRvAdapter.getIsLoading()) return;
        FilterBys finalFilters;

        finalFilters = new FilterBys(this.filterBys);
        finalFilters.addFilter(listingStateFilter);

        final int currentPullToRefreshCounter = pullToRefreshCounter; // unique identifier per pull to refresh

        // categoryId 0 means no category, which is sent as an empty array.
        int[] categoryIds = categoryId == 0 ? new int[0] : new int[] {categoryId};

        // The loading flag is set through the RecyclerView's message queue rather than straight
        // away.
        listingsRV.post(new Runnable() {
            @Override
            public void run() {
                listingsRvAdapter.setIsLoading(true);
            }
        });
        ProgressUtil.showContent(progressActivity);
        ListingHandler.getInstance().getListings(TAG, page, 10, finalFilters, sortBys, extraText, new CallbackHandler<ListingsResponse>() {
            @Override
            public void onSuccess(ListingsResponse response, ErrorResponse errorResponse) {
                if (currentPullToRefreshCounter != pullToRefreshCounter) return; // check if it is still relevant

                currentPage = response.getPage();
                // Ceiling of total over page size: a total of 25 with a page size of 10 gives 3
                // pages, and a total of 0 gives 0.
                totalPage = (int) Math.ceil((response.getTotalCount()/(double)response.getPageSize()));

                // Listings whose id is already in listingIdsSet are skipped, so a page that
                // overlaps an earlier one after the data shifts adds only new items.
                for (int i = 0; i < response.getListings().length; i ++) {
                    Listing listing = response.getListings()[i];
                    if (listingIdsSet.contains(listing.getId())) continue;
                    ListingItem listingItem = new ListingItem(listing);
                    listingItems.add(listingItem);
                    listingIdsSet.add(listing.getId());
                }
                searchCount = response.getTotalCount();
                toolbarTitle.setText(getTitleFromSearch(true));
                // Clearing the flag lets the next scroll or refresh start a load.
                listingsRvAdapter.setIsLoading(false);

                // The empty state appears only when this page is empty and nothing was loaded
                // before. An empty later page leaves the existing items visible.
                if (response.getListings().length == 0 && listingItems.isEmpty()) {
                    String emptyMessage = ProgressUtil.SEARCH_EMPTY_1 + getTitleFromSearch(false) + ProgressUtil.SEARCH_EMPTY_2;
                    ProgressUtil.showEmpty(emptyMessage, SearchActivity.this, progressActivity);
                }

                // Refresh list
                if (listingsRvAdapter instanceof GridListingsRVAdapter) {
                    ((GridListingsRVAdapter) listingsRvAdapter).refreshAdapter(false, listingItems);
                } else if (listingsRvAdapter instanceof ListingsRVAdapter) {
                    ((ListingsRVAdapter) listingsRvAdapter).refreshAdapter(false, listingItems);
                }

                // Analytics
                if (page == 1) {
                    // Logged for page 1 only, so scroll loads are not counted as new searches. The
                    // filters include the state filter because finalFilters is used.
                    String filters = "";
                    if (finalFilters != null) {
                        filters = finalFilters.getFilterBys().toString();
                    }
                    String sorters = "";
                    if (sortBys != null) {
                        sorters = sortBys.getSortBys().toString();
                    }
                    String flurryString = String.format("%s: %s | %s", getTitleFromSearch(false), filters, sorters);
                    AnalyticsExternalHandler.logCustomEvent(TAG, AnalyticsType.Search, "Search", "Search", flurryString, null);
                }

            }
            @Override
            public void onFailure(ErrorResponse response) {
                if (currentPullToRefreshCounter != pullToRefreshCounter) return; // check if it is still relevant

                // A failed scroll load keeps the current list and shows only the toast. A failed
                // first load shows the error state.
                if (!isScroll) {
                    ProgressUtil.showError(SearchActivity.this, progressActivity);
                }

                // Toast Implementation
                if(mToast != null) mToast.cancel();
                // The message is looked up in Constants.TOAST_ERROR_MESSAGE by the response's HTTP
                // status code.
                mToast = Toast.makeText(MApplication.getAppContext(), Constants.TOAST_ERROR_MESSAGE.get(response.getHTTPStatusCode()), Toast.LENGTH_SHORT);
                mToast.show();
                // Clearing the flag lets scrolling or pull-to-refresh retry.
                listingsRvAdapter.setIsLoading(false);
            }
        },categoryIds);
    }

    /**
     * Builds the title from make, model, quoted extra text and the category name, optionally
     * followed by the total count. Example: make M, model N, text x, category Cars, count 12 gives
     * Cars, M N "x"  (12), with two spaces because the quoted text ends with one.
     */
    private String getTitleFromSearch(Boolean shouldAddNumberAtTheEnd) {
        String title = "";
        if (filterBys != null) {
            String carmake = filterBys.getFilterValue("carmake", "eq");
            String carmodel = filterBys.getFilterValue("carmodel", "eq");
            if (carmake != null)
                title += carmake;
            if (carmodel != null) {
                title += (" " + carmodel);
            }
        }
        if (extraText != null && !extraText.equals("")) {
            title += (" \"" + extraText + "\" ");
        }
        if (categoryId != 0) {
            // The category name goes first; a comma is added only when other parts exist.
            title = categoryMap.get(categoryId).getName() + (title.length() > 0 ? (", "+title) : "");
        }
        if(shouldAddNumberAtTheEnd)
            return title + " (" + searchCount + ")";
        else
            return title;
    }

    /**
     * Drops all results and paging state and invalidates in-flight responses. It does not notify
     * the adapter, so each caller calls notifyDataSetChanged itself.
     */
    private void hardReset() {
        pullToRefreshCounter += 1; // increment by 1 to invalidate past ones
        listingsRvAdapter.setIsLoading(false, false);
        listingItems.clear();
        listingIdsSet.clear();
        currentPage = 0;
        totalPage = -1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The filter result is handled first and returns; the sort result uses request code 1006.
        // A cancelled screen or one without data leaves the query unchanged.
        if (requestCode == 1007 && data != null && resultCode == RESULT_OK) {
            loadForSearchFilterActivityResult(data);
            return;
        }
        if (requestCode == 1006 && data != null && resultCode == RESULT_OK) {
            loadForSortByActivityResult(data);
        }
    }

    /**
     * Reads the starting query from the launching intent, falling back to empty filters and
     * SortBys.SORT_BY_DEFAULT. It then sets both summary rows and loads page 1.
     */
    private void initFromIntent() {
        Intent intent = getIntent();

        filterBys = intent.getParcelableExtra("intent_search_filters_filterbys");
        if (filterBys == null) filterBys = new FilterBys();

        sortBys = intent.getParcelableExtra("intent_search_filters_sortbys");
        if (sortBys == null) sortBys = SortBys.SORT_BY_DEFAULT;

        extraText = intent.getStringExtra("intent_search_extra_text");
        categoryId = intent.getIntExtra("intent_category", 0);

        if (filterBys.getFilterBys().size() > 0 || categoryId > 0 || extraText != null) {
            selectedFilterBy.setText(APPLIED);
        } else {
            selectedFilterBy.setText(NONE);
        }

        // Only the first sort entry sets the label. A known field with an order other than asc or
        // desc leaves the label unchanged, and an unknown field shows the most-recent label.
        if (sortBys != null && sortBys.getSortBys() != null && sortBys.getSortBys().size() > 0 ) {
            String key = sortBys.getSortBys().get(0).getFName();
            String order =  sortBys.getSortBys().get(0).getSortOrder();
            switch (key) {
                case "sellingprice": {
                    if (order.equalsIgnoreCase("desc")) {
                        selectedSortBy.setText(SORT_BY_HIGHEST_PRICE);
                    } else if (order.equalsIgnoreCase("asc")) {
                        selectedSortBy.setText(SORT_BY_LOWEST_PRICE);
                    }
                    break;
                }
                case "depreciation": {
                    if (order.equalsIgnoreCase("desc")) {
                        selectedSortBy.setText(SORT_BY_HIGHEST_DEPRE);
                    } else if (order.equalsIgnoreCase("asc")) {
                        selectedSortBy.setText(SORT_BY_LOWEST_DEPRE);
                    }
                    break;
                }
                case "postedat": {
                    if (order.equalsIgnoreCase("desc")) {
                        selectedSortBy.setText(SORT_BY_POSTED_MOST_RECENT);
                    } else if (order.equalsIgnoreCase("asc")) {
                        selectedSortBy.setText(SORT_BY_POSTED_LEAST_RECENT);
                    }
                    break;
                }
                default: {
                    selectedSortBy.setText(SORT_BY_POSTED_MOST_RECENT);
                    break;
                }
            }
        }

        // The grid is emptied before page 1 is fetched, so results from the previous query do not
        // stay on screen.
        hardReset();
        listingsRvAdapter.notifyDataSetChanged();
        loadListings(1, false);
    }

    /**
     * Replaces filters, text and category with the values returned by the filter screen, using the
     * same keys it was launched with, then restarts from page 1.
     */
    private void loadForSearchFilterActivityResult(Intent data) {
        filterBys = (FilterBys) data.getParcelableExtra("intent_search_filters_filterbys");
        extraText = data.getStringExtra("intent_search_extra_text");
        categoryId = data.getIntExtra("intent_category", 0);

        if (filterBys.getFilterBys().size() > 0 || categoryId > 0 || extraText != null) {
            selectedFilterBy.setText(APPLIED);
        } else {
            selectedFilterBy.setText(NONE);
        }

        hardReset();
        listingsRvAdapter.notifyDataSetChanged();
        loadListings(1, false);
    }

    private void loadForSortByActivityResult(Intent data) {
        // This local shadows the field. The label changes only when it has at least one entry, but
        // the field takes the returned value as is at the end of the method.
        SortBys sortBys = data.getParcelableExtra("intent_search_filters_sortbys");
        if (sortBys != null && sortBys.getSortBys() != null && sortBys.getSortBys().size() > 0 ) {
            String key = sortBys.getSortBys().get(0).getFName();
            String order =  sortBys.getSortBys().get(0).getSortOrder();
            switch (key) {
                case "sellingprice": {
                    if (order.equalsIgnoreCase("desc")) {
                        selectedSortBy.setText(SORT_BY_HIGHEST_PRICE);
                    } else if (order.equalsIgnoreCase("asc")) {
                        selectedSortBy.setText(SORT_BY_LOWEST_PRICE);
                    }
                    break;
                }
                case "depreciation": {
                    if (order.equalsIgnoreCase("desc")) {
                        selectedSortBy.setText(SORT_BY_HIGHEST_DEPRE);
                    } else if (order.equalsIgnoreCase("asc")) {
                        selectedSortBy.setText(SORT_BY_LOWEST_DEPRE);
                    }
                    break;
                }
                case "postedat": {
                    if (order.equalsIgnoreCase("desc")) {
                        selectedSortBy.setText(SORT_BY_POSTED_MOST_RECENT);
                    } else if (order.equalsIgnoreCase("asc")) {
                        selectedSortBy.setText(SORT_BY_POSTED_LEAST_RECENT);
                    }
                    break;
                }
                default: {
                    selectedSortBy.setText(SORT_BY_POSTED_MOST_RECENT);
                    break;
                }
            }
        }
        // Assigned before the reload so that getListings and the analytics string use the new
        // sort.
        this.sortBys = sortBys;
        hardReset();
        listingsRvAdapter.notifyDataSetChanged();
        loadListings(1, false);
    }

}
