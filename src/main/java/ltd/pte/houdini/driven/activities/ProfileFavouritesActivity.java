/*
 * Shows a paged, pull-to-refresh list of favourite listings for the user id held by MApplication.
 * onCreate connects the RecyclerView to an adapter over the shared favourites list, shows the
 * loading view and requests the first page. The scroll listener asks for the next page as the end
 * of the list nears, and the refresh listener empties the list and starts again from page one.
 * getFavourites keeps one request outstanding at a time, merges each page while skipping listing
 * ids already seen, and uses requestGeneration to drop answers that arrive after a refresh.
 */
package ltd.pte.houdini.driven.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import ltd.pte.houdini.driven.adapters.ProfileFavouritesRVAdapter;
import ltd.pte.houdini.driven.custom.DrivenActivity;
import ltd.pte.houdini.driven.flavor.Constants;
import ltd.pte.houdini.driven.handlers.CallbackHandler;
import ltd.pte.houdini.driven.handlers.ListingHandler;
import ltd.pte.houdini.driven.misc.ProgressUtil;
import ltd.pte.houdini.driven.models.pojo.Listing;
import ltd.pte.houdini.driven.models.responses.ErrorResponse;
import ltd.pte.houdini.driven.models.responses.ListingsResponse;
import ltd.pte.houdini.driven.models.view.ListingItem;

public class ProfileFavouritesActivity extends DrivenActivity {

    private ArrayList<ListingItem> favourites;
    private ProfileFavouritesRVAdapter adapter;
    private RecyclerView favouritesRecyclerView;
    public ProgressLinearLayout progressActivity;
    private LinearLayoutManager layoutManager;
    private Toast mToast;
    /**
     * Ids of listings already in favourites, so a listing returned again by a later page is not
     * added twice.
     */
    private HashSet<Long> listingIDset;
    private boolean isLoading = false;
    /**
     * Bumped on each refresh. Each request keeps the value it started with, and its callbacks
     * return early on a mismatch, so a page from before the refresh never lands in the cleared
     * list.
     */
    private int requestGeneration = 0;
    /**
     * Page number from the last successful response; 0 means none yet, so the next request asks
     * for page 1.
     */
    private int currentPage = 0;
    /**
     * Stays -1 until a response arrives, which keeps currentPage < totalPage false and so blocks
     * scroll loading before the first page is in.
     */
    private int totalPage = -1;
    private int currentTotal = 0;
    private int lastVisibleItem = 0;
    private static final int THRESHOLD_TO_LOAD = 5;
    private SwipeRefreshLayout mySwipeRefreshLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile_favourites);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_common_back);
        getSupportActionBar().setTitle("Liked");
        favouritesRecyclerView = (RecyclerView) findViewById(R.id.activity_profile_favourites_rv);
        favourites = new ArrayList<ListingItem>();
        listingIDset = new HashSet<Long>();
        adapter = new ProfileFavouritesRVAdapter(getApplicationContext(), favourites);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        favouritesRecyclerView.setAdapter(adapter);
        favouritesRecyclerView.setLayoutManager(layoutManager);
        isLoading = false;
        progressActivity = (ProgressLinearLayout) findViewById(R.id.activity_profile_favourites);
        ProgressUtil.showLoading(progressActivity);
        getFavourites(false);
        favouritesRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                currentTotal = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Loads when the last visible row is within THRESHOLD_TO_LOAD of the end and more
                // pages exist. With 100 rows, last visible position 96 and page 1 of 3, 100 <= 101
                // holds, so page 2 is requested.
                if ((currentTotal <= (lastVisibleItem + THRESHOLD_TO_LOAD)) && (currentPage < totalPage)) {
                    getFavourites(true);
                }
            }
        });
        mySwipeRefreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.activity_profile_favourites_swipeRefresh);
        mySwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The id set is emptied along with the list, otherwise every listing on
                        // the new first page would be skipped as a duplicate.
                        favourites.clear();
                        listingIDset.clear();
                        resetPagination();
                        adapter.notifyDataSetChanged();
                        // The new generation makes any request still in flight return early, and
                        // clearing isLoading lets the new request pass the guard in getFavourites.
                        requestGeneration++;
                        isLoading = false;
                        getFavourites(false);
                        mySwipeRefreshLayout.setRefreshing(false);
                    }
                }
        );
    }

    public void getFavourites(boolean isOnScroll){
        // Only one request is awaited at a time; repeated scroll events would otherwise send
        // overlapping requests.
        if (isLoading) {
            return;
        }

        isLoading = true;
        final int generation = requestGeneration;
        if(isOnScroll) {
            // onScrolled runs while RecyclerView is scrolling, so the adapter change is posted to
            // run after that pass instead of inside it.
            favouritesRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.setIsLoading(true);
                }
            });
        }else{
            adapter.setIsLoading(true);
        }
        // Asks for the page after currentPage with up to 100 items. The paging fields are then
        // taken from the response.
        ListingHandler.getInstance().getFavouriteDetailedListings(Long.parseLong(MApplication.getLoginUserId()), MApplication.getLoginUserJWT(),TAG, currentPage + 1,100,new CallbackHandler<ListingsResponse>() {
            @Override
            public void onSuccess(ListingsResponse responsePojo, ErrorResponse error) {
                if (generation != requestGeneration) {
                    return;
                }
                isLoading = false;
                adapter.setIsLoading(false, false);
                ProgressUtil.showContent(progressActivity);
                if(responsePojo.getStatus() == 1) {
                    // Paging fields change only when status is 1; otherwise they keep their old
                    // values.
                    currentPage = responsePojo.getPage();
                    // For a total of 230 and a page size of 100, 230 / 100.0 = 2.3 rounds up to 3
                    // pages.
                    totalPage = (int) Math.ceil(responsePojo.getTotalCount() / (double) responsePojo.getPageSize());
                    currentTotal = responsePojo.getTotalCount();
                    for(int i=0 ; i< responsePojo.getListings().length; i++){
                        if(!listingIDset.contains(responsePojo.getListings()[i].getId())){
                            listingIDset.add(responsePojo.getListings()[i].getId());
                            Listing listing = responsePojo.getListings()[i];
                            ListingItem listingItem = new ListingItem(listing);
                            favourites.add(listingItem);
                        }
                    }
                }else{
                    ProgressUtil.showError(ProfileFavouritesActivity.this,progressActivity);
                }
                if(adapter!=null) {
                    // When the list is still empty, the empty view replaces whatever was set
                    // above, the error view included.
                    if (favourites.size() <= 0) {
                        ProgressUtil.showEmpty(ProgressUtil.FAVOURITES_TITLE, ProgressUtil.FAVOURITES_EMPTY, ProfileFavouritesActivity.this, progressActivity);
                    }
                    // isLoading is already false here, so the adapter is told that loading has
                    // ended along with the current list.
                    adapter.refreshAdapter(isLoading,favourites);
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
                // A failed scroll load keeps the rows already shown; only a first load or a
                // refresh falls back to the error view.
                if(isOnScroll){
                    ProgressUtil.showContent(progressActivity);
                }else{
                    ProgressUtil.showError(ProfileFavouritesActivity.this,progressActivity);
                }
                // The previous toast is cancelled so repeated failures do not queue messages.
                if (mToast != null) {
                    mToast.cancel();
                }
                // The message is looked up by the HTTP status code of the failed call.
                mToast = Toast.makeText(MApplication.getAppContext(), Constants.TOAST_ERROR_MESSAGE.get(errorResponsePojo.getHTTPStatusCode()), Toast.LENGTH_SHORT);
                mToast.show();
                if (favourites != null) adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the up arrow set in onCreate and acts as back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns paging to its initial state, in which scroll loading stays off until a new response
     * arrives.
     */
    private void resetPagination(){
        currentPage = 0 ;
        totalPage = -1;
        currentTotal = 0;
    }
}
