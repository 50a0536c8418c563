/*
 * Shows a paged, pull-to-refresh list of the user's offered listings, requested ten at a time with
 * the JWT kept in shared preferences. onCreate connects the RecyclerView to an adapter over the
 * shared offerings list, shows the loading view and requests the first page. Scrolling near the
 * end asks for the next page, and a refresh empties the list and starts again from page one.
 * getOfferings keeps one request outstanding, appends rows whose ids are new, and uses
 * requestGeneration to ignore answers that arrive after a refresh.
 */
package ltd.pte.houdini.driven.activities;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.vlonjatg.progressactivity.ProgressLinearLayout;

import java.util.ArrayList;
import java.util.HashSet;

import ltd.pte.houdini.driven.MApplication;
import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.adapters.ListingsRVAdapter;
import ltd.pte.houdini.driven.custom.DrivenActivity;
import ltd.pte.houdini.driven.flavor.Constants;
import ltd.pte.houdini.driven.handlers.CallbackHandler;
import ltd.pte.houdini.driven.handlers.ListingHandler;
import ltd.pte.houdini.driven.misc.MSharedPreferences;
import ltd.pte.houdini.driven.misc.ProgressUtil;
import ltd.pte.houdini.driven.models.pojo.Listing;
import ltd.pte.houdini.driven.models.responses.ErrorResponse;
import ltd.pte.houdini.driven.models.responses.ListingsResponse;
import ltd.pte.houdini.driven.models.view.ListingItem;

public class ProfileOfferingsActivity extends DrivenActivity{

    public static final String TAG = "ProfileOfferingsActivity";
    private ArrayList<ListingItem> offerings;
    private ListingsRVAdapter adapter;
    private RecyclerView offeringsRecyclerView;
    private LinearLayoutManager layoutManager;
    public ProgressLinearLayout progressActivity;
    private Toast mToast;
    /**
     * Ids already added to offerings; a listing returned again on a later page is skipped.
     */
    private HashSet<Long> listingIDset;
    private boolean isLoading=false;
    /**
     * Incremented by each refresh; callbacks whose captured value no longer matches return early
     * and leave the cleared list untouched.
     */
    private int requestGeneration = 0;
    private int currentPage = 0;
    /**
     * -1 before any response, so the scroll check currentPage < totalPage fails and no next page
     * is requested until one arrives.
     */
    private int totalPage = -1;
    private int currentTotal = 0;
    /**
     * Last adapter position on screen, refreshed on every scroll event and compared against the
     * item count.
     */
    private int lastVisibleItem = 0;
    private static final int THRESHOLD_TO_LOAD = 5;
    private  SwipeRefreshLayout mySwipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile_offerings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Offering");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_common_back);
        offeringsRecyclerView = (RecyclerView) findViewById(R.id.activity_profile_offerings_rv);
        offerings = new ArrayList<ListingItem>();
        listingIDset = new HashSet<Long>();
        // The adapter and the activity share the offerings list instance, so rows appended here
        // appear once the adapter is notified.
        adapter = new ListingsRVAdapter(getApplicationContext(), offerings,getSupportFragmentManager());
        layoutManager = new LinearLayoutManager(getApplicationContext());
        offeringsRecyclerView.setAdapter(adapter);
        offeringsRecyclerView.setLayoutManager(layoutManager);
        isLoading = false;
        progressActivity = (ProgressLinearLayout) findViewById(R.id.activity_profile_offerings);
        ProgressUtil.showLoading(progressActivity);
        getOfferings(false);
        offeringsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                currentTotal = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // With 10 rows, last visible position 5 and page 1 of 4, 10 <= 5 + 5 holds, so
                // page 2 is requested.
                if ((currentTotal <= (lastVisibleItem + THRESHOLD_TO_LOAD)) && (currentPage < totalPage)) {
                    getOfferings(true);
                }
            }
        });
        mySwipeRefreshLayout = (SwipeRefreshLayout) this.findViewById(
                R.id.activity_profile_offerings_swipeRefresh);
        mySwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Clearing the id set as well lets the first page's listings be added
                        // again.
                        offerings.clear();
                        listingIDset.clear();
                        resetPagination();
                        adapter.notifyDataSetChanged();
                        // The new generation makes any in-flight callback return early, and
                        // resetting isLoading lets the new request through the guard even if the
                        // old one never answered.
                        requestGeneration++;
                        isLoading = false;
                        getOfferings(false);
                        // The pull spinner is hidden immediately; progress is shown through the
                        // adapter's loading state instead.
                        mySwipeRefreshLayout.setRefreshing(false);
                    }
                }
        );

    }

    public void getOfferings(Boolean isOnScroll){
        // Only one request is awaited at a time; repeated scroll events would otherwise fetch the
        // same page twice.
        if (isLoading) {
            return;
        }
        isLoading = true;
        final int generation = requestGeneration;
        if(isOnScroll) {
            // Posted so the adapter is changed after the current scroll pass rather than during
            // the onScrolled callback.
            offeringsRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.setIsLoading(true);
                }
            });
        }else{
            adapter.setIsLoading(true);
        }
        // Asks for the page after currentPage, ten listings per page.
        ListingHandler.getInstance().getUserOfferedListings(MSharedPreferences.getInstance(getApplicationContext()).getString("spk_user_jwt"),TAG, currentPage + 1,10,new CallbackHandler<ListingsResponse>() {
            @Override
            public void onSuccess(ListingsResponse responsePojo, ErrorResponse error) {
                if (generation != requestGeneration) {
                    return;
                }
                Log.d(TAG,"Offerings: " + responsePojo.toString());
                isLoading = false;
                adapter.setIsLoading(false,false);
                ProgressUtil.showContent(progressActivity);
                // Paging fields are taken from the response before the status is checked, so they
                // change even when status is not 1.
                currentPage = responsePojo.getPage();
                // With a total of 23 and a page size of 10, 23 / 10.0 = 2.3 rounds up to 3 pages.
                totalPage = (int) Math.ceil(responsePojo.getTotalCount() / (double) responsePojo.getPageSize());
                currentTotal = responsePojo.getTotalCount();
                if(responsePojo.getStatus() == 1) {
                    // Each new listing is appended and announced with notifyItemInserted at its
                    // index; ids already in listingIDset are skipped.
                    for(int i=0 ; i< responsePojo.getListings().length; i++){
                        if(!listingIDset.contains(responsePojo.getListings()[i].getId())){
                            listingIDset.add(responsePojo.getListings()[i].getId());
                            Listing listing = responsePojo.getListings()[i];
                            ListingItem listingItem = new ListingItem(listing);
                            Log.d(TAG,"offering "+listingItem.toString());
                            offerings.add(listingItem);
                            adapter.notifyItemInserted(offerings.size() - 1);
                        }
                    }
                }else{
                    ProgressUtil.showError(ProfileOfferingsActivity.this,progressActivity);
                }
                if(adapter!=null) {
                    // With nothing held after this response, the empty view replaces the content
                    // or error view set above.
                    if (offerings.size() <= 0) {
                        ProgressUtil.showEmpty(ProgressUtil.OFFERS_TITLE,ProgressUtil.OFFERS_EMPTY,ProfileOfferingsActivity.this,progressActivity);
                    }
                    // isLoading was cleared above, so the adapter receives false together with the
                    // full list.
                    adapter.refreshAdapter(isLoading,offerings);
                }
            }

            @Override
            public void onFailure(ErrorResponse errorResponsePojo) {
                if (generation != requestGeneration) {
                    return;
                }
                Log.e(TAG, errorResponsePojo.toString());
                isLoading = false;
                adapter.setIsLoading(false);
                // A failed next-page load keeps the existing rows visible; a first load or a
                // refresh shows the error view.
                if(isOnScroll){
                    ProgressUtil.showContent(progressActivity);
                }else{
                    ProgressUtil.showError(ProfileOfferingsActivity.this,progressActivity);
                }
                // Any earlier toast is cancelled so only the newest error message shows.
                if (mToast != null) {
                    mToast.cancel();
                }
                // The text comes from a map keyed by the HTTP status code of the failed call.
                mToast = Toast.makeText(MApplication.getAppContext(), Constants.TOAST_ERROR_MESSAGE.get(errorResponsePojo.getHTTPStatusCode()), Toast.LENGTH_SHORT);
                mToast.show();
                if (offerings != null) adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow set in onCreate behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Restores the state before any load; totalPage -1 keeps scroll loading off until the next
     * response.
     */
    private void resetPagination(){
        currentPage = 0 ;
        totalPage = -1;
        currentTotal = 0;
    }
}
