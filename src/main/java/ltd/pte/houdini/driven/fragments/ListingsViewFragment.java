/*
 * Shows listings in a vertical list and appends further pages as the user scrolls. onCreateView
 * sends no request itself; rows arrive through getUserListings, which records a user ID for later
 * pages, or getListings, which fetches general listings. The scroll listener chooses between the
 * two by whether a user ID is recorded, and sets isLoading before the call, which also makes
 * getUserListings ask for the page after currentPage. Each success callback clears isLoading,
 * takes the page and total-page counts from the response, and appends only listings whose IDs are
 * new.
 */
package ltd.pte.houdini.driven.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;

import ltd.pte.houdini.driven.MApplication;
import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.adapters.ListingsRVAdapter;
import ltd.pte.houdini.driven.custom.DrivenFragment;
import ltd.pte.houdini.driven.handlers.CallbackHandler;
import ltd.pte.houdini.driven.handlers.ListingHandler;
import ltd.pte.houdini.driven.misc.MSharedPreferences;
import ltd.pte.houdini.driven.models.pojo.Listing;
import ltd.pte.houdini.driven.models.responses.ErrorResponse;
import ltd.pte.houdini.driven.models.responses.ListingsResponse;
import ltd.pte.houdini.driven.models.view.ListingItem;

/**
 * Listing View Fragment
 *
 */

public class ListingsViewFragment extends DrivenFragment {
  public static final String TAG = "ListingsViewFragment";

  private ArrayList<ListingItem> listingsDisplayItems;
  private RecyclerView listingsRV;
  private ListingsRVAdapter listingsRVAdapter;
  private LinearLayoutManager listingsRVLayoutManager;

  /**
   * IDs already shown; a listing arriving on a later page with a known ID is skipped.
   */
  private HashSet<Long> listingIDset;
  private static final int PAGE_SIZE = 10;
  private int currentPage = 1;
  /**
   * Stays -1 until a successful response, so scrolling triggers no load-more before the first page
   * has been received.
   */
  private int totalPage = -1;
  private static final int THRESHOLD_TO_LOAD = 5;
  private int currentTotal = 0;
  private int lastVisibleItem = 0;
  private boolean isLoading;
  /**
   * Null until getUserListings runs; once set, every load-more fetches that user's listings
   * instead of general ones.
   */
  private String listingsUserId;

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View v = inflater.inflate(R.layout.fragment_listings_view, container, false);
    // set up listing view (RV)
    listingsRV = (RecyclerView) v.findViewById(R.id.fragment_listings_view_rv);
    listingsRVLayoutManager = new LinearLayoutManager(getContext());
    listingsRV.setLayoutManager(listingsRVLayoutManager);
    listingsDisplayItems = new ArrayList<>();
    listingIDset = new HashSet<>();
    // The adapter reads listingsDisplayItems directly, so each append below is followed by a
    // notify call.
    listingsRVAdapter = new ListingsRVAdapter(getContext(), listingsDisplayItems, getFragmentManager());
    listingsRV.setAdapter(listingsRVAdapter);
    // attach load more listener
    listingsRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
      }

      @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Count and position come from the linear layout manager on every scroll callback.
        currentTotal = listingsRVLayoutManager.getItemCount();
        lastVisibleItem = listingsRVLayoutManager.findLastVisibleItemPosition();
        // Load-more checks isLoading here and sets it before calling getListings or
        // getUserListings, which do not check it themselves. Both callbacks of each clear it.
        // For example, 20 items with last visible position 15 triggers a load.
        if (!isLoading && currentTotal <= lastVisibleItem + THRESHOLD_TO_LOAD
            && currentPage < totalPage) {
          Log.d(TAG,
              "Page: " + currentPage + " | Total: " + currentTotal + " | Last: " + lastVisibleItem);
          isLoading = true;
          // A recorded user ID routes the next page to the user endpoint; otherwise general
          // listings are fetched.
          if (listingsUserId != null) {
            getUserListings(listingsUserId);
          } else {
            getListings();
          }
        }
      }
    });
    return v;
  }

  /**
   * get specific user listings
   *
   * @param userId userId
   */
  public void getUserListings(String userId) {
    // Stored so later scroll-triggered loads keep fetching the same user's listings.
    listingsUserId = userId;
    // The page depends on isLoading: true when called by the scroll listener, giving currentPage +
    // 1; false on a direct call, giving currentPage, so a first call with currentPage 1 fetches
    // page 1. The JWT is read from shared preferences.
    ListingHandler.getInstance()
        .getUserListings(userId, isLoading ? currentPage + 1 : currentPage, PAGE_SIZE, null, null,
            MSharedPreferences.getInstance(getContext()).getString("spk_user_jwt"), TAG,
            new CallbackHandler<ListingsResponse>() {

              @Override public void onSuccess(ListingsResponse response, ErrorResponse errorResponse) {
                // Cleared first so the next scroll can trigger another load even if parsing below
                // fails.
                isLoading = false;
                if (response.getStatus() == 1) {
                  currentPage = response.getPage();
                  // Example: totalCount 25 and pageSize 10 give ceil(2.5) = 3, so load-more stops
                  // once currentPage reaches 3.
                  totalPage =
                      (int) Math.ceil(response.getTotalCount() / (double) response.getPageSize());
                  for (int i = 0; i < response.getListings().length; i++) {
                    if (!listingIDset.contains(response.getListings()[i].getId())) {
                      listingIDset.add(response.getListings()[i].getId());
                      Listing listing = response.getListings()[i];
                      ListingItem item = new ListingItem(listing);
                      Log.d(TAG, "listing item " + item.toString());
                      listingsDisplayItems.add(item);
                      // Each new row is announced at the end of the list as it is added.
                      listingsRVAdapter.notifyItemInserted(listingsDisplayItems.size() - 1);
                    }
                  }
                } else {
                  Log.e(TAG, response.getMessage());
                }
                // Runs for every successful callback, including a status other than 1, forcing a
                // full rebind after the per-item inserts.
                if (listingsRV != null) {
                  int count = listingsDisplayItems.size();
                  listingsRVAdapter.notifyDataSetChanged();
                  Log.e(TAG, "count " + listingsRVAdapter.getItemCount());
                }
              }

              @Override public void onFailure(ErrorResponse errorResponse) {
                Log.e(TAG, errorResponse.toString());
                // Clearing the flag lets the next scroll retry the same page, since currentPage
                // was not changed.
                isLoading = false;
              }
            });
  }

  /**
   * Always requests the page after currentPage, whatever isLoading holds, and sends null where
   * getUserListings sends the JWT.
   */
  public void getListings() {
    ListingHandler.getInstance()
        .getListings(TAG, currentPage + 1, PAGE_SIZE, null, null,
            null, new CallbackHandler<ListingsResponse>() {

              @Override public void onSuccess(ListingsResponse response, ErrorResponse errorResponse) {
                isLoading = false;
                if (response.getStatus() == 1) {
                  currentPage = response.getPage();
                  totalPage =
                      (int) Math.ceil(response.getTotalCount() / (double) response.getPageSize());
                  for (int i = 0; i < response.getListings().length; i++) {
                    if (!listingIDset.contains(response.getListings()[i].getId())) {
                      listingIDset.add(response.getListings()[i].getId());
                      Listing listing = response.getListings()[i];
                      ListingItem item = new ListingItem(listing);
                      listingsDisplayItems.add(item);
                      listingsRVAdapter.notifyItemInserted(listingsDisplayItems.size() - 1);
                    }
                  }
                  // Full rebind after the per-item inserts, only when the status is 1.
                  listingsRVAdapter.notifyDataSetChanged();
                } else {
                  Log.e(TAG, response.getMessage());
                }
              }

              @Override public void onFailure(ErrorResponse errorResponse) {
                Log.e(TAG, errorResponse.toString());
                isLoading = false;
                // Unlike getUserListings, a failure here also shows the server message in a short
                // toast.
                Toast.makeText(MApplication.getAppContext(), errorResponse.getMessage(),
                    Toast.LENGTH_SHORT).show();
              }
            });
  }
}
