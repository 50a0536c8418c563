/*
 * Builds a home screen with three parts: an auto-advancing banner carousel with dot indicators, a
 * grid of up to eight categories, and a two-column grid of listings that loads more pages as the
 * user scrolls. The banner and category views sit in one header layout, and a merge adapter places
 * that header at position 0 of the listings RecyclerView. A java.util.Timer ticks on a background
 * thread and posts each tick to a main-thread Handler, which advances the pager. Page-change
 * callbacks set flags that make the next tick skip. Listing requests share the isLoading,
 * currentPage and totalPage fields. Pull-to-refresh increments a counter so that callbacks from
 * older requests are dropped.
 */
package ltd.pte.houdini.driven.fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.vlonjatg.progressactivity.ProgressLinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ltd.pte.houdini.driven.MApplication;
import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.activities.SearchActivity;
import ltd.pte.houdini.driven.adapters.CategoryGridItemAdapter;
import ltd.pte.houdini.driven.adapters.GridListingsRVAdapter;
import ltd.pte.houdini.driven.adapters.RVMergeAdapter;
import ltd.pte.houdini.driven.adapters.ViewPagerBannersAdapter;
import ltd.pte.houdini.driven.custom.DrivenFragment;
import ltd.pte.houdini.driven.custom.ExpandableGridView;
import ltd.pte.houdini.driven.flavor.Constants;
import ltd.pte.houdini.driven.handlers.BannerHandler;
import ltd.pte.houdini.driven.handlers.CallbackHandler;
import ltd.pte.houdini.driven.handlers.ListingHandler;
import ltd.pte.houdini.driven.misc.ProgressUtil;
import ltd.pte.houdini.driven.misc.Utility;
import ltd.pte.houdini.driven.models.pojo.Banner;
import ltd.pte.houdini.driven.models.pojo.BannerField;
import ltd.pte.houdini.driven.models.pojo.Listing;
import ltd.pte.houdini.driven.models.realm.CategoryRealm;
import ltd.pte.houdini.driven.models.responses.BannersResponse;
import ltd.pte.houdini.driven.models.responses.ErrorResponse;
import ltd.pte.houdini.driven.models.responses.ListingsResponse;
import ltd.pte.houdini.driven.models.utility.FilterBy;
import ltd.pte.houdini.driven.models.utility.FilterBys;
import ltd.pte.houdini.driven.models.view.BannerItem;
import ltd.pte.houdini.driven.models.view.CategoryGridItem;
import ltd.pte.houdini.driven.models.view.ListingItem;

public class HomeDiscoverFragment extends DrivenFragment {

    /**
     * public refs
     */
    public  ProgressLinearLayout                            progressActivity;
    /**
     * Used as the log tag and also passed as the request tag to BannerHandler and ListingHandler.
     */
    public static final String TAG = "HomeDiscoverFragment";

    /**
     * A next page is requested once the last visible position comes within this many of the item
     * count. With 22 items and position 17 visible, 22 <= 17 + 5 triggers a load.
     */
    private static final int THRESHOLD_TO_LOAD = 5;
    /**
     * Holds the page number from the last successful response. It stays 0 until the first one
     * arrives.
     */
    private int currentPage = 0;
    /**
     * A value of -1 means the page count is unknown, so the scroll test currentPage < totalPage
     * fails until a response sets it.
     */
    private int totalPage = -1;
    private int currentTotal = 0;
    private int lastVisibleItem = 0;

    /**
     * Boolean flag that keeps track of whether we're currently loading more items.
     */
    private boolean isLoading = false;
    /**
     * Kept so that a new failure toast can cancel the previous one instead of queueing behind it.
     */
    private Toast mToast = null;
    /**
     * Categories
     */
    private ArrayList<CategoryGridItem>                     categoryGridItems;
    private CategoryGridItemAdapter                         categoryGridItemAdapter;
    private ExpandableGridView                              categoryGridView;

    /**
     * Banners
     */
    private ViewPager                                       bannersVP;
    private ViewPagerBannersAdapter                         bannersVPAdapter;
    private LinearLayout                                    bannersViewPagerIndicator;
    /**
     * Stays null until a banner response succeeds, so the timer tick and setupTopBannerVP both
     * check for null first.
     */
    private ArrayList<Banner>                               banners;


    private SwipeRefreshLayout mySwipeRefreshLayout;
    /**
     * Request generation number. loadListings captures it and its callbacks compare against it, so
     * responses from before a refresh are ignored.
     */
    int pullToRefreshCounter = 0;
    /**
     * Index into banners that is advanced by the timer and overwritten by page selection and
     * indicator taps.
     */
    int currentBannerPage = 0;
    Timer bannerTimer;
    /**
     * When set, the next timer tick clears it instead of advancing, which gives one skipped period
     * after any pager scroll.
     */
    Boolean bannerRecentlyMoved = false;
    /**
     * True only while the pager reports state 1, which is ViewPager.SCROLL_STATE_DRAGGING.
     */
    Boolean bannerIsMoving = false;
    final long BANNER_DELAY_MS = 500;  //delay in milliseconds before task is to be executed
    final long BANNER_PERIOD_MS = 3000; // time in milliseconds between successive task executions.

    /**
     * Listings
     */
    private ArrayList<ListingItem>                          listingItems;
    /**
     * Ids already present in listingItems, so that a listing returned again on a later page is not
     * shown twice.
     */
    private HashSet<Long>                                   listingIdsSet;
    private GridListingsRVAdapter                           listingsRvAdapter;

    private RecyclerView                                    mainRv;

    public HomeDiscoverFragment() {
    }

    /**
     * LifeCycle Methods.
     */

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_discover, container, false);

        progressActivity = (ProgressLinearLayout)rootView.findViewById(R.id.fragment_home_discover_layout);
        // The loading state remains until a listings or banners callback calls showContent or
        // showError.
        ProgressUtil.showLoading(progressActivity);

        bannersVP = (ViewPager) rootView.findViewById(R.id.fragment_main_browse_banner_vp);
        bannersViewPagerIndicator = (LinearLayout) rootView.findViewById(R.id.fragment_home_discover_banners_indicator_ll);

        ArrayList<BannerItem> bannerItems = new ArrayList<>();
        // A single empty item lets the pager have an adapter before any banner data exists.
        bannerItems.add(new BannerItem());

        bannersVPAdapter = new ViewPagerBannersAdapter(MApplication.getAppContext(), bannerItems);
        bannersVP.setAdapter(bannersVPAdapter);

        // hidden until the banners are loaded
        bannersVP.setVisibility(View.GONE);

        // onCreateView runs on the main thread, so this Handler lets the Timer's background thread
        // hand pager changes to the UI thread.
        final Handler bannerHandler = new Handler();
        // Create runnable for posting
        final Runnable bannerUpdate = new Runnable() {
            public void run() {
                // Auto-advance is held off while the user is dragging the pager.
                if (bannerIsMoving) {
                    return;
                }
                if (bannerRecentlyMoved) {
                    // if it's recently moved then we'll do nothing this time and set it false so next time will move
                    bannerRecentlyMoved = false;
                    return;
                }
                if (banners != null) {
                    // With 3 banners, page 2 becomes 3, which reaches the size and wraps to 0.
                    currentBannerPage++;
                    if (currentBannerPage >= banners.size()) {
                        currentBannerPage = 0;
                    }
                    bannersVP.setCurrentItem(currentBannerPage, true);
                }
            }
        };
        // A previous timer is cancelled before it is replaced, so a recreated view never runs two
        // tickers.
        if (bannerTimer != null) {
            bannerTimer.cancel();
        }
        bannerTimer = new Timer();
        // The first tick comes after 500 ms and later ticks follow every 3000 ms.
        bannerTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                bannerHandler.post(bannerUpdate);
            }
        }, BANNER_DELAY_MS, BANNER_PERIOD_MS);

        bannersVP.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // This fires on every scroll frame, including animated moves started by
                // setCurrentItem, so the next tick is skipped.
                bannerRecentlyMoved = true;
            }

            @Override
            public void onPageSelected(int position) {
                synchronized (bannersVPAdapter) {
                    // The adapter maps the pager position to a banner index, and that index is
                    // used both as the current page and as the dot to highlight.
                    int actualPosition = bannersVPAdapter.getActualPosition(position);
                    currentBannerPage = actualPosition;
                    try {
                        if (bannersViewPagerIndicator.getChildCount() > 0) {
                            for (int i = 0; i < bannersViewPagerIndicator.getChildCount(); i++) {
                                // The cast relies on the indicator layout holding only the
                                // ImageViews added by enableBannerViewPagerIndicator. Any
                                // exception is printed rather than thrown.
                                ImageView child = (ImageView) bannersViewPagerIndicator.getChildAt(i);
                                if (i == actualPosition) {
                                    child.setImageResource(R.drawable.custom_circular_indicator_selected);
                                } else {
                                    child.setImageResource(R.drawable.custom_circular_indicator_unselected);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Idle and settling both clear the moving flag, and every state change also marks
                // a recent move.
                bannerIsMoving = state == 1 ? true : false;
                bannerRecentlyMoved = true;
            }
        });

        /**
         *  Banners API Call
         */
        BannerHandler.getInstance().getBanners(TAG, getBannersHandler);

        /**
         *  Category Grid Setup
         */

        categoryGridView = (ExpandableGridView)rootView.findViewById(R.id.fragment_main_browse_categories_gv);
        categoryGridView.setExpanded(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // View.setNestedScrollingEnabled exists from API 21 onward, hence the version check.
            // It stops the grid from scrolling inside the RecyclerView header.
            categoryGridView.setNestedScrollingEnabled(false);
        }

        // Must run before the adapter is built, because it fills categoryGridItems, which is read
        // on the next line.
        getAllGridItems();
        categoryGridItemAdapter = new CategoryGridItemAdapter(getContext(), gridItemCallback, categoryGridItems.toArray(new CategoryGridItem[categoryGridItems.size()]));
        categoryGridView.setAdapter(categoryGridItemAdapter);
        categoryGridItemAdapter.notifyDataSetChanged();


        /**
         *  Listings nested recycler init
         */
        listingItems = new ArrayList<>();
        listingIdsSet = new HashSet<>();
        // The adapter keeps this list instance, so later code must mutate listingItems in place
        // and not replace it.
        listingsRvAdapter = new GridListingsRVAdapter(getContext(), this, listingItems, getFragmentManager());

        NestedScrollView discoverListingNestedScrollView = (NestedScrollView)rootView.findViewById(R.id.fragment_home_discover_sv);

        /**
         *  Listings API Call
         */
        currentPage = 0;
        totalPage = -1;
        currentTotal = 0;
        lastVisibleItem =  0;
        // This call runs before mainRv is assigned. It is valid because with isScroll false,
        // loadListings never touches mainRv.
        loadListings(1, false);

        mainRv = (RecyclerView)rootView.findViewById(R.id.fragment_home_discover_main_rv);

        mainRv.setHasFixedSize(true);
        mainRv.setItemViewCacheSize(20);
        mainRv.setDrawingCacheEnabled(true);
        mainRv.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        LinearLayout discoverTopLLLayout = (LinearLayout) rootView.findViewById(R.id.fragment_home_discover_main_container);

        RVMergeAdapter mergeAdapter = new RVMergeAdapter();
        // Emptying the scroll view detaches the top container, so the merge adapter can host it as
        // the RecyclerView header without it having two parents.
        discoverListingNestedScrollView.removeAllViews();
        mergeAdapter.addView(discoverTopLLLayout);
        // The header occupies merged position 0, so listing click positions are shifted by one.
        listingsRvAdapter.setOnClickOffset(1);
        mergeAdapter.addAdapter(listingsRvAdapter);
        mainRv.setAdapter(mergeAdapter);

        final GridLayoutManager mainGridLayoutManager = new GridLayoutManager(getContext(), 2);
        mainGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The header at position 0 always spans both columns.
                if(position == 0) {
                    return 2;
                }
                // Merged positions are shifted back by one into the listings adapter. View type 0
                // takes one column, so two fit per row, and every other type fills a full row.
                int viewType = listingsRvAdapter.getItemViewType(position - 1);
                switch(viewType) {
                    case 0:
                        return 1;
                    case 1:
                        return 2;
                    default:
                        return 2;
                }
            }
        });
        mainRv.setLayoutManager(mainGridLayoutManager);
        // Spacing is 10 dp converted to pixels with the current display metrics, across a 2-column
        // grid.
        mainRv.addItemDecoration(new Utility.GridSpacingItemDecoration(2,
            Utility.dpToPx(getResources().getDisplayMetrics(), 10), true, 1));

        mainRv.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // With 30 items, last visible 26, currentPage 2 and totalPage 4, 30 <= 31 holds,
                // so page 3 is requested.
                currentTotal = mainGridLayoutManager.getItemCount();
                lastVisibleItem = mainGridLayoutManager.findLastVisibleItemPosition();
                if (!isLoading && currentTotal <= lastVisibleItem + THRESHOLD_TO_LOAD && currentPage < totalPage) {
                    // End has been reached so request next page
                    loadListings(currentPage + 1, true);
                }
            }
        });

        mySwipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.home_discover_swiperefresh);
        mySwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // hardReset empties the list and bumps the generation. The notify shows
                        // the empty list, and page 1 is then reloaded. The swipe spinner stops at
                        // once because the progress layout shows loading instead.
                        ProgressUtil.showLoading(progressActivity);
                        hardReset();
                        listingsRvAdapter.notifyDataSetChanged();
                        loadListings(1, false);
                        mySwipeRefreshLayout.setRefreshing(false);
                    }
                }

        );

        return rootView;
    }

    /**
     * Clears isLoading so the following loadListings is not refused while an older request is
     * still in flight. That older request's callback then sees a different counter and returns.
     */
    private void hardReset() {
        pullToRefreshCounter++;
        isLoading = false;
        listingsRvAdapter.setIsLoading(false, false);
        listingItems.clear();
        listingIdsSet.clear();
        currentPage = 0;
        totalPage = -1;
        currentTotal = 0;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clears a refresh spinner that may still be showing when the fragment becomes visible
        // again.
        mySwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Runs only from the banner success callback, after banners has been assigned.
     */
    private void enableBannerView() {
        Log.d(TAG, "Enable banner view");
        bannersVP.setVisibility(View.VISIBLE);
        /*
        Set custom adapter for banner
         */
        setupTopBannerVP();
    }

    /**
     * Each banner becomes a BannerItem with its ref type and id, the URL of its first image, a
     * title taken from the field named "name", and all of its fields. If there are no banners, one
     * empty item is used.
     */
    private void setupTopBannerVP() {
        ArrayList<BannerItem> bannerItems = new ArrayList<>();
        if(banners != null) {
            for (Banner bannerDO : banners) {
                BannerItem bannerItem = new BannerItem();
                bannerItem.setRefType(bannerDO.getRefType());
                bannerItem.setRefId(bannerDO.getRefId());
                // A banner with no images keeps an item with no image URL instead of failing on
                // index 0.
                if (bannerDO.getImageRefs().length>0) {
                    bannerItem.setImageURL(bannerDO.getImageRefs()[0].getImageURL());
                }

                for (int j = 0; j < bannerDO.getFields().length; j++) {
                    BannerField bannerField = bannerDO.getFields()[j];
                    switch (bannerField.getfName()){
                        case "name":
                            bannerItem.setTitle(bannerField.getfValue());
                            break;
                    }
                }
                bannerItem.setFields(bannerDO.getFields());
                bannerItems.add(bannerItem);
            }
        }
        if (bannerItems.size() == 0) {
            //stub with no results
            bannerItems.add(new BannerItem());
        }
        // getActivity is null when the fragment is detached. In that case the existing adapter is
        // set again and the new items are discarded.
        if(getActivity()!=null) {
            bannersVPAdapter = new ViewPagerBannersAdapter(getActivity().getApplicationContext(), bannerItems);
        }
        bannersVP.setAdapter(bannersVPAdapter);
    }

    /**
     * Category Grid View handling
     */

    /**
     * Category click callback
     */
    private CategoryGridItemAdapter.CategoryGridItemClickCallback gridItemCallback = new CategoryGridItemAdapter.CategoryGridItemClickCallback() {
        @Override
        public void onCategoryItemClicked(String categoryId) {
            Intent intent = new Intent(HomeDiscoverFragment.this.getActivity().getApplicationContext(), SearchActivity.class);
            // Integer.valueOf needs a numeric string. Ids built in getAllGridItems come from
            // String.valueOf of the category id.
            intent.putExtra("intent_category", Integer.valueOf(categoryId));

            // The name extra is added from the first matching item. If no item matches, the intent
            // carries only the id.
            for (CategoryGridItem gridItem : categoryGridItems) {
                if (gridItem.getCategoryId().equals(categoryId)) {
                    intent.putExtra("intent_category_name", gridItem.getCategoryName());
                    break;
                }
            }
            HomeDiscoverFragment.this.getActivity().startActivity(intent);
        }
    };

    /**
     * To update grid items with correct data.
     * @param  categoryGridItems
     */
    public void setCategoryGridItems(ArrayList<CategoryGridItem> categoryGridItems){
        // The field is replaced even with null. A new adapter is built only for a non-null list
        // and attached only once the grid view exists.
        this.categoryGridItems=categoryGridItems;
        if(categoryGridItems != null) {
            categoryGridItemAdapter = new CategoryGridItemAdapter(getActivity(), gridItemCallback, categoryGridItems.toArray(new CategoryGridItem[categoryGridItems.size()]));
            if(categoryGridView != null) {
                categoryGridView.setAdapter(categoryGridItemAdapter);
                categoryGridItemAdapter.notifyDataSetChanged();
            }
        }
        Log.d(TAG, "setting category items "+(categoryGridItems != null ? categoryGridItems.size() : 0));
    }

    /**
     * Fetch Category grid items.
     */
    private void getAllGridItems() {
        List<CategoryRealm> categoryRealms = CategoryRealm.getActiveCategories();
        // Removing index 8 repeatedly keeps the first eight. A list of 11 loses its last three in
        // three passes.
        while (categoryRealms.size()>8) {
            categoryRealms.remove(8);
        }
        categoryGridItems = new ArrayList<>();
        for (CategoryRealm categoryRealm : categoryRealms) {
            CategoryGridItem item = new CategoryGridItem();;
            item.setCategoryId(String.valueOf(categoryRealm.getId()));
            item.setCategoryName(categoryRealm.getName());
            item.setImageURL(categoryRealm.getImageURL());
            item.setImagePlaceHolderRes(R.drawable.image_placeholder);
            categoryGridItems.add(item);
        }
    }

    /**
     * Returns early when detached, because the ImageViews need a Context.
     */
    private void enableBannerViewPagerIndicator() {
        if(getContext()==null){
            return;
        }
        // No dots are built for zero or one banner. Otherwise there is one dot per banner with the
        // first marked selected, matching the pager's initial page.
        if (banners.size()>1) {
            bannersViewPagerIndicator.removeAllViews();
            for (int i = 0; i < banners.size(); i++) {
                ImageView indicatorImageView = new ImageView(getContext());
                if (i == 0) {
                    indicatorImageView.setImageResource(R.drawable.custom_circular_indicator_selected);
                } else {
                    indicatorImageView.setImageResource(R.drawable.custom_circular_indicator_unselected);
                }
                indicatorImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                int s_dimen = (int) getActivity().getResources().getDimension(R.dimen.icon_s_dimen);
                int padding  = (int) getActivity().getResources().getDimension(R.dimen.horizontal_seperator_s);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(s_dimen, s_dimen);
                indicatorImageView.setPadding(padding, padding, padding, padding);
                indicatorImageView.setLayoutParams(layoutParams);
                // A final copy of the loop index lets each click listener jump to its own banner.
                final int position = i;
                indicatorImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        currentBannerPage = position;
                        bannersVP.setCurrentItem(position, true);
                    }
                });
                bannersViewPagerIndicator.addView(indicatorImageView);
            }
        }
    }

    /**
     * Call back handlers
     */
    private final CallbackHandler<BannersResponse>getBannersHandler = new CallbackHandler<BannersResponse>() {
        @Override
        public void onSuccess(final BannersResponse response, final ErrorResponse error) {
            // Status 1 marks success. Banners are sorted by their own ordering, then the pager
            // adapter is rebuilt before the dots are added.
            if (response.getStatus() == 1) {
                banners = new ArrayList<>(Arrays.asList(response.getBanners()));
                Collections.sort(banners);
                enableBannerView();
                enableBannerViewPagerIndicator();
            } else {
                ProgressUtil.showError(getContext(), HomeDiscoverFragment.this, progressActivity);
                Log.e(TAG, response.getMessage());
            }
        }

        @Override
        public void onFailure(final ErrorResponse error) {
            Log.e(TAG,error.getMessage());
            ProgressUtil.showError(getContext(),HomeDiscoverFragment.this,progressActivity);
            // The toast text is looked up by HTTP status code in the Constants map.
            Toast.makeText(MApplication.getAppContext(), Constants.TOAST_ERROR_MESSAGE.get(error.getHTTPStatusCode()), Toast.LENGTH_SHORT).show();

        }
    };

    /**
     * Only one request runs at a time. The captured counter ties this request's callbacks to the
     * current generation.
     */
    private void loadListings(int pageNumber, Boolean isScroll) {
        if (isLoading) return;
        final int currentPullToRefreshCounter = pullToRefreshCounter;
        isLoading = true;
        if (isScroll) {
            // From a scroll callback, the adapter change is posted to run after the callback,
            // because RecyclerView rejects adapter updates during a scroll.
            mainRv.post(new Runnable() {
                @Override
                public void run() {
                    listingsRvAdapter.setIsLoading(true);
                }
            });
        } else {
            listingsRvAdapter.setIsLoading(true);
        }
        FilterBys extraFilter = new FilterBys();
        extraFilter.addFilter(new FilterBy("state", String.valueOf(7), "eq"));
        // Requests the given page at 10 items per page, with one fixed equality filter on state.
        ListingHandler.getInstance().getListings(TAG, pageNumber, 10, extraFilter, null, null, new CallbackHandler<ListingsResponse>() {
            @Override
            public void onSuccess(final ListingsResponse response, ErrorResponse error) {
                // The request began before a refresh, so its result is dropped and the refreshed
                // state is left untouched.
                if (currentPullToRefreshCounter != pullToRefreshCounter) {
                    return;
                }
                isLoading = false;
                listingsRvAdapter.setIsLoading(false ,false);
                if(response.getStatus() == 1) {
                    ProgressUtil.showContent(progressActivity);
                    // Items are appended after the existing ones, so the insert range starts at
                    // the old size.
                    int insertPosition = listingItems.size();
                    int addedItemCount = 0;
                    currentPage = response.getPage();
                    // The page count is rounded up, so a total of 45 at size 10 gives ceil(4.5) =
                    // 5 pages.
                    totalPage = (int) Math.ceil(response.getTotalCount() / (double) response.getPageSize());
                    for (int i = 0; i < response.getListings().length; i++) {
                        // Listings whose ids have already been seen are skipped, and
                        // addedItemCount counts only the new ones.
                        if (!listingIdsSet.contains(response.getListings()[i].getId())) {
                            Listing listing = response.getListings()[i];
                            ListingItem listingItem = new ListingItem(listing);
                            listingItems.add(listingItem);
                            listingIdsSet.add(response.getListings()[i].getId());
                            addedItemCount++;
                        }
                    }
                    listingsRvAdapter.refreshAdapter(isLoading, listingItems, insertPosition, addedItemCount);
                } else {
                    Log.e(TAG, response.getMessage());
                    listingsRvAdapter.refreshAdapter(isLoading, listingItems);
                    // A failed scroll load keeps the loaded content visible. A failed first load
                    // shows the error view instead.
                    if (isScroll) {
                        ProgressUtil.showContent(progressActivity);
                    } else {
                        ProgressUtil.showError(getContext(), HomeDiscoverFragment.this, progressActivity);
                    }
                }
            }

            @Override
            public void onFailure(ErrorResponse error) {
                if (currentPullToRefreshCounter != pullToRefreshCounter) {
                    return;
                }
                Log.e(TAG, error.toString());
                isLoading = false;
                listingsRvAdapter.setIsLoading(false);
                if (isScroll) {
                    ProgressUtil.showContent(progressActivity);
                } else {
                    ProgressUtil.showError(getContext(), HomeDiscoverFragment.this, progressActivity);
                }
                // Cancelling the previous toast stops repeated failures from queueing several
                // toasts.
                if (mToast != null) {
                    mToast.cancel();
                }
                mToast = Toast.makeText(MApplication.getAppContext(), Constants.TOAST_ERROR_MESSAGE.get(error.getHTTPStatusCode()), Toast.LENGTH_SHORT);
                mToast.show();
            }
        });
    }

    public void scrollToLatest() {
        // Position 4 in the merged adapter, where position 0 is the header.
        mainRv.scrollToPosition(4);
    }

    @Override
    public void onDestroyView() {
        // Stops the ticks once the views are gone. onCreateView creates a fresh timer when the
        // view is rebuilt.
        if (bannerTimer != null) {
            bannerTimer.cancel();
            bannerTimer = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "null");
    }
}
