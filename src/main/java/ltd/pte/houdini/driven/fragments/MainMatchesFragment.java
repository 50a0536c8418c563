/*
 * Shows the logged-in user's smart listings in a paged RecyclerView, requested ten at a time and
 * sorted by createdat descending. onCreateView resets the list and loads page 1, a scroll listener
 * asks for the next page as the end comes near, and a swipe rebuilds the view by detaching and
 * re-attaching the fragment. Each response adds only listings whose id hasn't been seen yet,
 * updates the page counters from the server's numbers, and moves the progress layout between
 * loading, content, empty and error. The isLoading flag allows one request at a time, and a
 * captured list reference lets a response for a replaced list be dropped.
 */
package ltd.pte.houdini.driven.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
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
import ltd.pte.houdini.driven.adapters.ListingsRVAdapter;
import ltd.pte.houdini.driven.custom.DrivenFragment;
import ltd.pte.houdini.driven.flavor.Constants;
import ltd.pte.houdini.driven.handlers.CallbackHandler;
import ltd.pte.houdini.driven.handlers.UserHandler;
import ltd.pte.houdini.driven.misc.ProgressUtil;
import ltd.pte.houdini.driven.models.pojo.Listing;
import ltd.pte.houdini.driven.models.responses.ErrorResponse;
import ltd.pte.houdini.driven.models.responses.ListingsResponse;
import ltd.pte.houdini.driven.models.utility.SortBy;
import ltd.pte.houdini.driven.models.utility.SortBys;
import ltd.pte.houdini.driven.models.view.ListingItem;

public class MainMatchesFragment extends DrivenFragment {
    public static final String TAG = "MainMatchesFragment";
    private static final int THRESHOLD_TO_LOAD = 5; // The minimum number of items to have below your current scroll position before loading more.

    /**
     * Holds the ids of listings already added, so a listing returned again on a later page is
     * skipped; the set and the list grow together.
     */
    private HashSet<Long> listingIDset;
    private ArrayList<ListingItem> listings;
    private RecyclerView matchesRecyclerView;
    private ListingsRVAdapter rvAdapter;

    // Paging
    private int currentPage = 0;
    /**
     * Stays -1 until the first successful response, so currentPage < totalPage is false and
     * scrolling loads nothing before page 1 arrives.
     */
    private int totalPage = -1;
    private int currentTotal = 0;
    private int lastVisibleItem = 0;
    /**
     * True while a request is pending; getSmartListings returns at once while it is set, and both
     * callbacks clear it.
     */
    private boolean isLoading = false;

    // UI
    private Toast mToast = null;
    private SwipeRefreshLayout mySwipeRefreshLayout;
    private ProgressLinearLayout progressActivity;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main_matches, container, false);

        matchesRecyclerView = v.findViewById(R.id.fragment_main_matches_rv);

        // A new list and id set are made each time the view is created; the callbacks compare
        // against this list reference to tell a current response from one sent before a refresh.
        listings = new ArrayList<>();
        listingIDset = new HashSet<>();

        rvAdapter = new ListingsRVAdapter(MApplication.getAppContext(), listings, getFragmentManager());

        final LinearLayoutManager layoutManager = new LinearLayoutManager(MApplication.getAppContext());

        matchesRecyclerView.setAdapter(rvAdapter);
        matchesRecyclerView.setLayoutManager(layoutManager);

        // Reset here because a refresh runs this method again on the same instance, and a dropped
        // stale response never clears the flag.
        isLoading = false;

        progressActivity = v.findViewById(R.id.fragment_main_matches);
        ProgressUtil.showLoading(progressActivity);

        currentPage = 1;
        getSmartListings(false);

        matchesRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                currentTotal = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // Example: with 10 items and the last visible at position 5, 10 <= 5 + 5 holds, so
                // page 2 is requested if totalPage is at least 2 and nothing is in flight.
                if (!isLoading && (currentTotal <= (lastVisibleItem + THRESHOLD_TO_LOAD)) && (currentPage < totalPage)) {
                    currentPage++;
                    getSmartListings(true);
                }
            }
        });

        // Refresh Layout
        mySwipeRefreshLayout = v.findViewById(R.id.fragment_main_matches_swipeRefresh);

        mySwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        MainMatchesFragment.this.refresh();
                    }
                });

        return v;
    }

    /**
     * Detaching and re-attaching destroys and re-creates the fragment's view, so onCreateView
     * starts over from page 1 with a new list; nothing happens when there is no fragment manager.
     */
    private void refresh() {
        if (getFragmentManager() != null) {
            getFragmentManager()
                    .beginTransaction()
                    .detach(this)
                    .attach(this)
                    .commit();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Turns off the swipe spinner each time the fragment starts.
        mySwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Requests the page held in currentPage for the logged-in user; isOnScroll marks a next-page
     * load, which on failure keeps the current content instead of showing the error view.
     */
    public void getSmartListings(final boolean isOnScroll) {
        if (isLoading) return;
        isLoading = true;
        // A refresh replaces the list, so a response for an older list is ignored.
        final ArrayList<ListingItem> requestListings = listings;

        // Inside a scroll callback the adapter change is posted to run later, because RecyclerView
        // does not allow adapter updates from within a scroll callback.
        if (isOnScroll) matchesRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                rvAdapter.setIsLoading(true);
            }
        });
        else rvAdapter.setIsLoading(true);

        SortBys sortBys = new SortBys(new SortBy("createdat", "desc"));

        // Long.parseLong throws NumberFormatException if the stored login id is null or not
        // numeric.
        Long userId = Long.parseLong(MApplication.getLoginUserId());

        UserHandler.getInstance().getSmartListings(userId, currentPage, 10, sortBys, MApplication.getLoginUserJWT(),
                TAG, new CallbackHandler<ListingsResponse>() {
                    @Override
                    public void onSuccess(final ListingsResponse response, ErrorResponse errorResponse) {
                        // A different list means onCreateView ran again after this request was
                        // sent; the response is dropped without touching the flag or the adapter.
                        if (requestListings != listings) {
                            return;
                        }
                        isLoading = false;
                        rvAdapter.setIsLoading(false, false);
                        // Only status 1 changes the list; any other status clears the loading row,
                        // and on a first load shows the error view.
                        if (response.getStatus() == 1) {
                            ProgressUtil.showContent(progressActivity);

                            currentPage = response.getPage();
                            // Pages are rounded up: 23 listings at 10 per page give ceil(2.3) = 3,
                            // so scroll loading stops once currentPage reaches 3.
                            totalPage = (int) Math.ceil((double) response.getTotalCount() / response.getPageSize());

                            if (response.getListings().length > 0) {
                                for (int i = 0; i < response.getListings().length; i++) {
                                    // Add listing if it is not seen before
                                    if (!listingIDset.contains(response.getListings()[i].getId())) {
                                        listingIDset.add(response.getListings()[i].getId());
                                        Listing listing = response.getListings()[i];

                                        ListingItem item = new ListingItem(listing);
                                        listings.add(item);
                                    }
                                }

                                // Empty here only when every returned id was already in the set
                                // and nothing had been added before.
                                if (listings.size() == 0) {
                                    ProgressUtil.showEmpty(ProgressUtil.MATCHES_TITLE, ProgressUtil.MATCHES_EMPTY, getContext(), progressActivity);
                                }

                                rvAdapter.refreshAdapter(isLoading, listings);
                            } else {
                                if (listings.size() == 0) {
                                    ProgressUtil.showEmpty(ProgressUtil.MATCHES_TITLE, ProgressUtil.MATCHES_EMPTY, getContext(), progressActivity);
                                }
                                // An empty page keeps whatever the list already holds and only
                                // logs the server's message.
                                Log.e(TAG, response.getMessage());
                            }
                        } else if (!isOnScroll) {
                            ProgressUtil.showError(getContext(), MainMatchesFragment.this, progressActivity);
                        }
                    }

                    @Override
                    public void onFailure(ErrorResponse errorResponse) {
                        if (requestListings != listings) {
                            return;
                        }
                        Log.e(TAG, errorResponse.getMessage());
                        // A failed next page keeps the loaded items visible; a failed first load
                        // shows the error view.
                        if (isOnScroll) ProgressUtil.showContent(progressActivity);
                        else ProgressUtil.showError(getContext(), MainMatchesFragment.this, progressActivity);
                        isLoading = false;
                        rvAdapter.setIsLoading(false);
                        Log.e(TAG, errorResponse.getMessage());

                        // Cancelling the previous toast stops repeated failures from queueing one
                        // message after another.
                        if (mToast != null) {
                            mToast.cancel();
                        }

                        // The message is looked up by the HTTP status code of the failure.
                        mToast = Toast.makeText(MApplication.getAppContext(), Constants.TOAST_ERROR_MESSAGE.get(errorResponse.getHTTPStatusCode()), Toast.LENGTH_SHORT);
                        mToast.show();
                    }
                });
    }
}
