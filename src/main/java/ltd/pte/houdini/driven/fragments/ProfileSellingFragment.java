/*
 * Shows the logged-in user's listings in a paged RecyclerView, ten per request, filtered by state
 * with the value "2,3,4,5,6,7". After each page, all loaded rows are re-sorted with
 * ListingItem.ListingOwnerComparator. onCreateView builds the list and adapter and starts the
 * first load; scrolling near the end asks for the next page while more remain. Swipe-to-refresh
 * detaches and reattaches the fragment so onCreateView rebuilds everything. The getListings
 * callbacks share isLoading, the page counters, the seen-id map and the list; they append new
 * rows, switch between content, empty and error views, and set the host activity's tab 0 title to
 * the server's total count.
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
import android.widget.TextView;
import android.widget.Toast;

import com.vlonjatg.progressactivity.ProgressLinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import ltd.pte.houdini.driven.MApplication;
import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.activities.ProfileSellingActivity;
import ltd.pte.houdini.driven.adapters.ProfileSellingRVAdapter;
import ltd.pte.houdini.driven.custom.DrivenFragment;
import ltd.pte.houdini.driven.flavor.Constants;
import ltd.pte.houdini.driven.handlers.CallbackHandler;
import ltd.pte.houdini.driven.handlers.ListingHandler;
import ltd.pte.houdini.driven.misc.ProgressUtil;
import ltd.pte.houdini.driven.models.pojo.Listing;
import ltd.pte.houdini.driven.models.responses.ErrorResponse;
import ltd.pte.houdini.driven.models.responses.ListingsResponse;
import ltd.pte.houdini.driven.models.utility.FilterBy;
import ltd.pte.houdini.driven.models.utility.FilterBys;
import ltd.pte.houdini.driven.models.utility.SortBys;
import ltd.pte.houdini.driven.models.view.ListingItem;

public class ProfileSellingFragment extends DrivenFragment {
    public static final String TAG = "ProfileSellingFragment";
    private RecyclerView recyclerView;
    private ArrayList<ListingItem> listings;
    private ProfileSellingRVAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Static, so it is built once when the class loads and shared by every instance.
     * constructSortBys returns null, so requests carry a null sort.
     */
    private static SortBys sortBys = constructSortBys();
    /**
     * Also static and shared by every instance; getListings only reads it.
     */
    private static FilterBys filterBys= constructFilterBys();
    /**
     * Keyed by listing id; a non-null entry means the listing already has a row, so a repeated id
     * from a later page is skipped.
     */
    private HashMap<Long, Boolean> sellingListingHash;
    private Toast mToast =  null;
    private boolean isLoading = false;
    private int currentPage = 0;
    /**
     * Stays -1 until a page arrives: 0 < -1 is false, so scrolling cannot request more before the
     * page count is known.
     */
    private int totalPage = -1;
    private int currentTotal = 0;
    private int lastVisibleItem = 0;
    private static final int THRESHOLD_TO_LOAD = 5;
    private ProgressLinearLayout progressActivity;
    private TextView noItemTextView;
    private SwipeRefreshLayout mySwipeRefreshLayout;

    @Override
    public View onCreateView( @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activity_profile_selling_selling, container, false);

        // Runs on every refresh, since reattaching calls onCreateView again, so the first request
        // asks for page 1.
        resetPagination();
        recyclerView = view.findViewById(R.id.fragment_activity_profile_selling_selling_rv);
        // A new list object per view; getListings compares against it to drop callbacks from
        // requests made before a refresh.
        listings = new ArrayList<>();
        adapter = new ProfileSellingRVAdapter(getContext(), listings);
        layoutManager = new LinearLayoutManager(getContext());
        noItemTextView = view.findViewById(R.id.fragment_activity_profile_selling_selling_no_item_tv);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        sellingListingHash = new HashMap<>();
        // Reset so the rebuilt view can load even if the old view's request has not returned.
        isLoading = false;

        progressActivity = view.findViewById(R.id.fragment_activity_profile_selling_selling);
        ProgressUtil.showLoading(progressActivity);

        getListings(false);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                currentTotal = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // Example: 12 rows with the last visible position 7 gives 12 <= 7 + 5, so the next
                // page loads while currentPage < totalPage; the isLoading check in getListings
                // turns repeated scroll events into one request.
                if (currentTotal <= lastVisibleItem + THRESHOLD_TO_LOAD && currentPage < totalPage) {
                    ProfileSellingFragment.this.getListings(true);
                }
            }
        });

        mySwipeRefreshLayout = view.findViewById(R.id.fragment_activity_profile_selling_selling_swipeRefresh);
        mySwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        return view;
    }

    /**
     * Rebuilds the fragment's view by detaching and reattaching it.
     */
    private void refresh() {
        // Without an attached fragment manager the swipe is ignored.
        if (null != getFragmentManager()) {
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
        // onStart follows onCreateView, so mySwipeRefreshLayout is already set here.
        mySwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Asks for page currentPage + 1 with ten items. isOnScroll marks a load made while rows are
     * already shown, so errors keep those rows instead of showing the empty or error view.
     */
    public void getListings(boolean isOnScroll) {
        if (isLoading) {
            return;
        }
        isLoading = true;
        // A refresh replaces the list, so a response for an older list is ignored.
        final ArrayList<ListingItem> requestListings = listings;

        if (isOnScroll) {
            // Deferred with post, so the adapter is not changed while RecyclerView is still inside
            // its scroll callback.
            recyclerView.post(new Runnable() {
                public void run() {
                    adapter.setIsLoading(true);
                }
            });
        } else {
            adapter.setIsLoading(true);
        }
        ListingHandler.getInstance().getUserListings(MApplication.getLoginUserId(), currentPage+1, 10, filterBys, sortBys, MApplication.getLoginUserJWT(), TAG, new CallbackHandler<ListingsResponse>() {
            @Override
            public void onSuccess(ListingsResponse response, ErrorResponse errController) {
                // Reference comparison: after a refresh, listings is a new list, so this callback
                // belongs to the discarded view and must not touch isLoading or the new rows.
                if (requestListings != listings) {
                    return;
                }
                isLoading = false;
                adapter.setIsLoading(false, false);
                if ( 1 == response.getStatus() ) {
                    ProgressUtil.showContent(progressActivity);

                    // Taken from the response rather than incremented, so the next request follows
                    // the page the server actually returned.
                    currentPage = response.getPage();
                    // Rounded up so a partial last page counts: 23 listings at page size 10 gives
                    // ceil(2.3) = 3 pages.
                    totalPage = (int) Math.ceil((double) response.getTotalCount() / (double) response.getPageSize());
                    for (int i = 0; i < response.getListings().length; i++) {
                        // Hidden for any listing in the page, even one skipped as already loaded.
                        noItemTextView.setVisibility(View.GONE);
                        if (sellingListingHash.get(response.getListings()[i].getId()) == null) {
                            sellingListingHash.put(response.getListings()[i].getId(), true);
                            Listing listing = response.getListings()[i];
                            ListingItem listingItem = new ListingItem(listing);
                            listings.add(listingItem);
                        }
                    }
                    // Sorts the whole list, not just the new page, so rows from earlier pages can
                    // move after each load.
                    Collections.sort(listings, ListingItem.ListingOwnerComparator);
                    // A page with no listings switches to the empty view only when no rows are
                    // loaded.
                    if (response.getListings().length == 0 && listings.isEmpty()) {
                        ProgressUtil.showEmpty(ProgressUtil.ACTIVE_TITLE, ProgressUtil.ACTIVE_EMPTY, getContext(), progressActivity);
                    }

                    adapter.refreshAdapter(isLoading, listings);
                    // The tab title shows the server's total, not the number of rows loaded.
                    updateTabLayoutTitleWithCount(response.getTotalCount());
                }  else {
                    Log.e(TAG, response.getMessage());

                    if (isOnScroll) {
                        ProgressUtil.showContent(progressActivity);
                    } else {
                        ProgressUtil.showEmpty(ProgressUtil.ACTIVE_TITLE, ProgressUtil.ACTIVE_EMPTY, getContext(), progressActivity);
                    }
                    Toast.makeText(MApplication.getAppContext(), "Unable to get activity logs.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(ErrorResponse errController) {
                if (requestListings != listings) {
                    return;
                }
                isLoading = false;
                adapter.setIsLoading(false);

                if(isOnScroll) {
                    ProgressUtil.showContent(progressActivity);
                } else {
                    ProgressUtil.showError(getContext(), ProfileSellingFragment.this, progressActivity);
                }

                Log.e(TAG, errController.getMessage());
                // Cancels the previous error toast so successive failures replace it instead of
                // queueing.
                if ( null != mToast ) {
                    mToast.cancel();
                }
                // The message is looked up by HTTP status code in Constants.TOAST_ERROR_MESSAGE.
                mToast = Toast.makeText(MApplication.getAppContext(), Constants.TOAST_ERROR_MESSAGE.get(errController.getHTTPStatusCode()), Toast.LENGTH_SHORT);
                mToast.show();
            }
        });
    }

    private void updateTabLayoutTitleWithCount(int count) {
        // The host must be ProfileSellingActivity for this cast; the count goes to tab 0.
        if ( null != getActivity() ) {
            ((ProfileSellingActivity)getActivity()).setTabLayoutTitle("Selling (" + count + ")", 0);
        }
    }

    /**
     * Called once, for the static filterBys: a single filter on state with the value "2,3,4,5,6,7"
     * and the operator "eq".
     */
    private static FilterBys constructFilterBys() {
        FilterBys filterBys = new FilterBys(new ArrayList<FilterBy>());
        FilterBy filterBy = new FilterBy("state", "2,3,4,5,6,7", "eq");
        filterBys.addFilter(filterBy);

        return filterBys;
    }

    private void resetPagination() {
        currentPage = 0;
        currentTotal = 0;
        totalPage = -1;
    }

    private static SortBys constructSortBys() {
        return null;
    }

}
