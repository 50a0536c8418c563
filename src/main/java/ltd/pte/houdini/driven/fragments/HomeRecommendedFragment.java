/*
 * Shows recommended listings in a two-column grid that loads further pages as the user scrolls and
 * rebuilds itself on pull-to-refresh. onCreateView resets the paging fields, builds the adapter
 * over recommendedListingItems and requests page 1. The scroll listener asks for the next page
 * once the end is near, and getRecommendations sends a request only when no other is pending. The
 * shared getRecommendedHandler appends unseen listings, updates currentPage and totalPage from the
 * response, and switches the progress layout between loading, content, empty and error states. A
 * refresh detaches and reattaches the fragment so onCreateView runs again with fresh state.
 */
package ltd.pte.houdini.driven.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.vlonjatg.progressactivity.ProgressLinearLayout;

import java.util.ArrayList;
import java.util.HashSet;

import ltd.pte.houdini.driven.MApplication;
import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.adapters.GridListingsRVAdapter;
import ltd.pte.houdini.driven.custom.DrivenFragment;
import ltd.pte.houdini.driven.flavor.Constants;
import ltd.pte.houdini.driven.handlers.AnalyticsHandler;
import ltd.pte.houdini.driven.handlers.CallbackHandler;
import ltd.pte.houdini.driven.misc.ProgressUtil;
import ltd.pte.houdini.driven.misc.Utility;
import ltd.pte.houdini.driven.models.pojo.Listing;
import ltd.pte.houdini.driven.models.responses.ErrorResponse;
import ltd.pte.houdini.driven.models.responses.RecommendationResponse;
import ltd.pte.houdini.driven.models.view.ListingItem;

/**
 * Recommended Fragment
 *
 */
public class HomeRecommendedFragment extends DrivenFragment {

  /**
   * Used both as the request tag passed to AnalyticsHandler and as the log tag.
   */
  public static final String TAG = "HomeRecommendedFragment";

  // Fragment Data
  private HashSet<Long> listingIDset;

  // UI Data
  private ArrayList<ListingItem> recommendedListingItems;
  /**
   * Reads recommendedListingItems directly, so items added to that list must be followed by a
   * notify call on this adapter.
   */
  private GridListingsRVAdapter recommendedListingsRVAdapter;

  // others view
  private ProgressLinearLayout progressActivity;
  private GridLayoutManager recycleViewLayoutManager;
  private Dialog loadingDialg;

  // fetch data, paging helper
  private static final int PAGE_SIZE = 10;
  /**
   * Holds the last page the server reported; onCreateView overwrites this initial value with 1
   * before the first request.
   */
  private int currentPage = 0;
  /**
   * Stays -1 until the first non-empty success, so the check currentPage < totalPage fails and no
   * load-more happens before then.
   */
  private int totalPage = -1;
  private static final int THRESHOLD_TO_LOAD = 5;
  private int currentTotal = 0;
  private int lastVisibleItem = 0;
  /**
   * Becomes true on the first scroll callback and decides in onFailure whether the list stays
   * visible or the full error view replaces it.
   */
  private boolean isScroll;
  /**
   * Set by getRecommendations and cleared by both callbacks; while true, further load requests are
   * dropped.
   */
  private boolean isLoading = false;

  // refresh view
  private SwipeRefreshLayout mySwipeRefreshLayout;

  // Toast
  private Toast mToast = null;

  @Nullable @Override public View onCreateView(@NonNull LayoutInflater inflater, @Nullable
      ViewGroup container, @Nullable Bundle savedInstanceState) {
    // init data
    isLoading = false;
    isScroll = false;
    // The fields are reset here because refresh() reuses this same instance and only recreates its
    // view.
    currentPage = 1;
    totalPage = -1;
    currentTotal = 0;
    lastVisibleItem = 0;
    // Inflate the layout for this fragment
    View v = inflater.inflate(R.layout.fragment_home_recommended, container, false);
    progressActivity = (ProgressLinearLayout) v.findViewById(R.id.fragment_home_recommended_layout);
    ProgressUtil.showLoading(progressActivity);
    loadingDialg = Utility.buildLoadingDialog(getContext());
    // A new set and list on every view creation, so a refresh discards both the shown items and
    // the dedupe history.
    this.listingIDset = new HashSet<>();
    this.recommendedListingItems = new ArrayList<>();
    recommendedListingsRVAdapter =
        new GridListingsRVAdapter(getContext(), recommendedListingItems, getFragmentManager());

    recycleViewLayoutManager = new GridLayoutManager(getContext(), 2);
    // View type 0 takes one of the two columns and type 1 spans the full width; any other type
    // gets a span of 0.
    recycleViewLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override public int getSpanSize(int position) {
        switch (recommendedListingsRVAdapter.getItemViewType(position)) {
          case 0:
            return 1;
          case 1:
            return 2;
          default:
            return 0;
        }
      }
    });
    recycleViewLayoutManager.setItemPrefetchEnabled(true);
    RecyclerView recommendedRecyclerView =
        (RecyclerView) v.findViewById(R.id.fragment_home_recommended_rv);
    recommendedRecyclerView.setLayoutManager(recycleViewLayoutManager);
    recommendedRecyclerView.setAdapter(recommendedListingsRVAdapter);
    int spanCount = 2;
    // Grid spacing is 10dp converted to pixels for the current display density.
    int spacing = Utility.dpToPx(getResources().getDisplayMetrics(), 10);
    boolean includeEdge = true;
    recommendedRecyclerView.addItemDecoration(new Utility.GridSpacingItemDecoration(spanCount, spacing, includeEdge, 0));
    recommendedRecyclerView.setHasFixedSize(true);
    recommendedRecyclerView.setItemViewCacheSize(20);
    recommendedRecyclerView.setDrawingCacheEnabled(true);
    recommendedRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
    // get response
    getRecommendations(currentPage);
    // add load more
    recommendedRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
      }

      @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        isScroll = true;
        // Item count comes from the layout manager, so it includes any extra rows the adapter
        // reports beyond the listings.
        currentTotal = recycleViewLayoutManager.getItemCount();
        lastVisibleItem = recycleViewLayoutManager.findLastVisibleItemPosition();
        // Example: with 10 items and last visible position 6, 10 <= 6 + 5 holds, so page
        // currentPage + 1 is requested if totalPage is larger.
        if (currentTotal <= lastVisibleItem + THRESHOLD_TO_LOAD
            && currentPage < totalPage) {
          getRecommendations(currentPage + 1);
        }
      }
    });
    // refresh layout
    mySwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.home_recommended_swiperefresh);
    mySwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override public void onRefresh() {
        refresh();
      }
    });
    return v;
  }

  /**
   * Detaching and reattaching destroys and recreates the view, which reruns onCreateView and
   * fetches page 1 again; nothing happens when no fragment manager is available.
   */
  private void refresh() {
    if (getFragmentManager() != null) {
      getFragmentManager().beginTransaction().detach(this).attach(this).commit();
    }
  }

  @Override public void onStart() {
    super.onStart();
    // Clears any refresh spinner still showing when the fragment starts, including after the
    // detach and attach in refresh().
    mySwipeRefreshLayout.setRefreshing(false);
  }

  /**
   * call the restfull api
   *
   * @param fetchPage page to fetch
   */
  private void getRecommendations(final int fetchPage) {
    // Scroll callbacks fire many times per gesture, so this guard keeps only one request in
    // flight.
    if (isLoading) return;
    isLoading = true;
    recommendedListingsRVAdapter.setIsLoading(true);
    // The page number and PAGE_SIZE are sent with the logged-in user's JWT; the result arrives in
    // getRecommendedHandler.
    AnalyticsHandler.getInstance()
        .getRecommendations(TAG, fetchPage, PAGE_SIZE, MApplication.getLoginUserJWT(),
            getRecommendedHandler);
  }

  /**
   * Get recommended on success and failure Response Handler
   */
  CallbackHandler<RecommendationResponse> getRecommendedHandler =
      new CallbackHandler<RecommendationResponse>() {

        @Override public void onSuccess(RecommendationResponse response,
            ErrorResponse errorResponse) {
          // hide loading if loading is shown
          if (loadingDialg != null && loadingDialg.isShowing()) {
            loadingDialg.dismiss();
          }
          // Cleared before refreshAdapter below, so the adapter receives false there.
          isLoading = false;
          recommendedListingsRVAdapter.setIsLoading(false);
          // A status other than 1 leaves the progress layout and refresh spinner untouched, so a
          // first-load loading view stays shown.
          if (response.getStatus() == 1) {
            ProgressUtil.showContent(progressActivity);
            if (response.getListings() != null && response.getListings().length > 0) {
              // The page is taken from the response, not from the requested fetchPage.
              currentPage = response.getPage();
              // Captured before any item is added so it marks where the new rows begin.
              int startPosition = recommendedListingsRVAdapter.getItemCount();
              // Example: totalCount 23 and pageSize 10 give ceil(2.3) = 3 pages.
              totalPage = (int) Math.ceil(response.getTotalCount() / (double) response.getPageSize
                  ());
              int addedCount = 0;
              // Only listings with an unseen ID are added, so addedCount can be smaller than the
              // array length, or zero if every ID was already shown.
              for (int i = 0; i < response.getListings().length; i++) {
                if (!listingIDset.contains(response.getListings()[i].getId())) {
                  listingIDset.add(response.getListings()[i].getId());
                  Listing listing = response.getListings()[i];
                  ListingItem recommendedItem = new ListingItem(listing);
                  recommendedListingItems.add(recommendedItem);
                  addedCount++;
                }
              }
              recommendedListingsRVAdapter.notifyItemRangeInserted(startPosition, addedCount);
              mySwipeRefreshLayout.setRefreshing(false);
              recommendedListingsRVAdapter.refreshAdapter(isLoading, recommendedListingItems);
            } else if (recommendedListingItems.isEmpty()) {
              ProgressUtil.showEmpty(ProgressUtil.RECOMMENDED_TITLE,
                  ProgressUtil.RECOMMENDED_EMPTY, getContext(), progressActivity);
            }
            mySwipeRefreshLayout.setRefreshing(false);
          }
        }

        @Override public void onFailure(ErrorResponse errorResponse) {
          isLoading = false;
          recommendedListingsRVAdapter.setIsLoading(false);
          // After the user has scrolled, a failure keeps the list visible; before any scroll, the
          // error view replaces the content.
          if (isScroll) {
            ProgressUtil.showContent(progressActivity);
          } else {
            ProgressUtil.showError(getContext(), HomeRecommendedFragment.this, progressActivity);
          }
          Log.e(TAG, errorResponse.getMessage());
          // Cancelling the previous toast keeps repeated failures from queueing several messages.
          if (mToast != null) {
            mToast.cancel();
          }
          // The message text is looked up by the HTTP status code of the failure.
          mToast = Toast.makeText(MApplication.getAppContext(),
              Constants.TOAST_ERROR_MESSAGE.get(errorResponse.getHTTPStatusCode()), Toast.LENGTH_SHORT);
          mToast.show();
        }
      };
}
