/*
 * Shows the logged-in user's activity logs as a paged list that loads more rows as the user
 * scrolls. onCreateView resets the paging fields and collections, gives the adapter the display
 * list, and asks for the first page. A scroll listener asks for the next page when the end of the
 * list is near and more pages remain. loadLatestActivities uses isLoading so that only one request
 * runs at a time. Its callbacks add logs not seen before, matched by id, to the shared list and
 * switch the progress layout. Swipe-to-refresh detaches and reattaches the fragment, which
 * rebuilds the view and starts again from page one.
 */
package ltd.pte.houdini.driven.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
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
import java.util.HashMap;

import ltd.pte.houdini.driven.MApplication;
import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.adapters.ActivityLogsRVAdapter;
import ltd.pte.houdini.driven.custom.DrivenFragment;
import ltd.pte.houdini.driven.flavor.Constants;
import ltd.pte.houdini.driven.handlers.ActivityLogsHandler;
import ltd.pte.houdini.driven.handlers.CallbackHandler;
import ltd.pte.houdini.driven.misc.ProgressUtil;
import ltd.pte.houdini.driven.models.pojo.ActivityLog;
import ltd.pte.houdini.driven.models.responses.ActivityLogResponse;
import ltd.pte.houdini.driven.models.responses.ErrorResponse;
import ltd.pte.houdini.driven.models.view.ActivityLogListItem;

public class MainActivityLogsFragment extends DrivenFragment{

    public static final String TAG = MainActivityLogsFragment.class.getSimpleName();
    private SwipeRefreshLayout mySwipeRefreshLayout;
    private ProgressLinearLayout progressActivity;

    private LinearLayoutManager recycleViewLayoutManager;
    private ActivityLogsRVAdapter rvAdapter;
    private RecyclerView activitiesRV;
    /**
     * The next page starts loading once the last visible position is within this many rows of the
     * item count.
     */
    private static final int THRESHOLD_TO_LOAD = 5; //number of threshold before load

    /**
     * Keyed by log id, so a log returned again by a later page adds no second row.
     */
    private HashMap<String, ActivityLog> activityLogsHash;
    /**
     * This same list instance is handed to the adapter, and callbacks compare against it to drop
     * responses meant for an earlier view.
     */
    private ArrayList<ActivityLogListItem> activitiesDisplayItems;

    //Paging variables
    private int currentPage = 0;
    /**
     * Stays -1 until the first successful response, so the scroll test currentPage < totalPage (0
     * < -1) is false and no next page is asked for before the page count is known.
     */
    private int totalPage = -1;
    private int currentTotal = 0;
    private int lastVisibleItem = 0;
    /**
     * True while a request is outstanding; loadLatestActivities returns at once while it is set,
     * and only the callbacks clear it.
     */
    private boolean isLoading = false;

    /**
     * Kept so that a new error toast cancels the one still showing instead of queueing behind it.
     */
    private Toast mToast = null;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_activity_logs, container, false);

        // A fresh map and list on every view creation, so the reference captured by an older
        // request no longer matches and its callbacks are ignored.
        activityLogsHash = new HashMap<>();

        activitiesRV = view.findViewById(R.id.fragment_main_activity_logs_rv);
        recycleViewLayoutManager = new LinearLayoutManager(getActivity());
        activitiesRV.setLayoutManager(recycleViewLayoutManager);

        isLoading = false;

        progressActivity = view.findViewById(R.id.fragment_main_activity_logs);
        ProgressUtil.showLoading(progressActivity);

        activitiesDisplayItems = new ArrayList<>();

        // The fields outlive the view across detach/attach, so paging has to restart here.
        currentPage = 0;
        totalPage = -1;
        currentTotal = 0;
        lastVisibleItem = 0;

        rvAdapter = new ActivityLogsRVAdapter(getActivity(), activitiesDisplayItems);
        activitiesRV.setAdapter(rvAdapter);

        // First load with isOnScroll false, so the loader row is set at once and a failure shows
        // the error state rather than the content.
        loadLatestActivities(false);

        activitiesRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                currentTotal = recycleViewLayoutManager.getItemCount();
                lastVisibleItem = recycleViewLayoutManager.findLastVisibleItemPosition();
                // Example: 20 items with position 15 last visible gives 20 <= 15 + 5, so with
                // currentPage 2 and totalPage 3, page 3 is requested. Further scroll events do
                // nothing while isLoading is set.
                if (currentTotal <= lastVisibleItem + THRESHOLD_TO_LOAD && currentPage < totalPage) {
                    loadLatestActivities(true);
                }
            }
        });

        mySwipeRefreshLayout = view.findViewById(R.id.fragment_main_activity_logs_swipeRefresh);
        mySwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refresh();
                    }
                }
        );

        return view;
    }

    /**
     * Detaching and then attaching makes the fragment manager destroy and rebuild the view, so
     * onCreateView runs again, clears the data and reloads from page one.
     */
    private void refresh() {
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().detach(this).attach(this).commit();
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // Makes sure the pull-to-refresh spinner is hidden whenever the fragment starts.
        mySwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Requests page currentPage + 1 with 10 rows per page, using the login user id and token.
     * isOnScroll decides how the loader row is shown and what a failure shows.
     */
    private void loadLatestActivities(final boolean isOnScroll) {
        if (this.isLoading) {
            return;
        }

        this.isLoading = true;
        //increment one more loader since we are pulling data from the server
        if (isOnScroll) {
            // During a scroll callback the adapter change is posted to run later, because
            // RecyclerView does not allow adapter updates inside its scroll callbacks.
            activitiesRV.post(new Runnable() {
                public void run() {
                    rvAdapter.setIsLoading(true);
                }
            });
        } else {
            rvAdapter.setIsLoading(true);
        }

        // Captures the list this request belongs to, so the callbacks can tell whether the view
        // was rebuilt since the request was sent.
        final ArrayList<ActivityLogListItem> requestItems = activitiesDisplayItems;
        try {
            ActivityLogsHandler.getInstance().getActivityLogs(
                    MApplication.getLoginUserId(),
                    currentPage + 1,
                    10,
                    "1960-01-01 00:00:00",
                    MApplication.getLoginUserJWT(),
                    TAG,
                    new CallbackHandler<ActivityLogResponse>() {
                        @Override
                        public void onSuccess(ActivityLogResponse response, ErrorResponse error) {
                            // A rebuilt view has a new list, so a stale response returns here and
                            // leaves the new view's isLoading and rows as they are.
                            if (requestItems != activitiesDisplayItems) {
                                return;
                            }
                            isLoading = false;
                            rvAdapter.setIsLoading(false, false);

                            if (response.getStatus() == 1) {
                                //Hide the loadings
                                ProgressUtil.showContent(progressActivity);

                                currentPage = response.getPage();
                                // Pages are rounded up; for example, totalCount 23 and pageSize 10
                                // give ceil(2.3) = 3 pages.
                                totalPage = (int) Math.ceil(1.0 * response.getTotalCount() / response.getPageSize());

                                for (int i = 0; i < response.getActivityLogs().length; i++) {
                                    // Only logs whose id is not yet in the map become rows, so
                                    // rows keep the server order, page after page.
                                    if (activityLogsHash.get(response.getActivityLogs()[i].getId()) == null) {
                                        activityLogsHash.put(
                                                response.getActivityLogs()[i].getId(), response.getActivityLogs()[i]);

                                        ActivityLogListItem item = new ActivityLogListItem();
                                        ActivityLog log = response.getActivityLogs()[i];
                                        item.setRelations(log.getRelations());
                                        item.setActivityType(log.getLogType());
                                        item.setDescription(log.getContent());
                                        item.setDisplayTime(log.getCreatedAt());
                                        activitiesDisplayItems.add(item);
                                    }
                                }

                                // The empty state is shown only when no rows are displayed at all.
                                if (activitiesDisplayItems.isEmpty()) {
                                    ProgressUtil.showEmpty(ProgressUtil.ACTIVITY_TITLE, ProgressUtil.ACTIVITY_EMPTY, getContext(), progressActivity);
                                }
                                // isLoading is already false here, so the adapter is refreshed
                                // without the loader row.
                                rvAdapter.refreshAdapter(isLoading, activitiesDisplayItems);
                            } else {
                                // A status other than 1 shows the empty state and a toast, even
                                // when rows from earlier pages are on screen.
                                Log.e(TAG, response.getMessage());
                                ProgressUtil.showEmpty(ProgressUtil.ACTIVITY_TITLE, ProgressUtil.ACTIVITY_EMPTY, getContext(), progressActivity);
                                Toast.makeText(MApplication.getAppContext(), "Unable to get activity logs.", Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onFailure(ErrorResponse response) {
                            // Same stale-request check as in onSuccess.
                            if (requestItems != activitiesDisplayItems) {
                                return;
                            }
                            isLoading = false;
                            rvAdapter.setIsLoading(false);

                            // A failed next-page load keeps the rows already loaded visible; only
                            // a failed first load shows the error view.
                            if (isOnScroll) {
                                ProgressUtil.showContent(progressActivity);
                            } else {
                                ProgressUtil.showError(getContext(), MainActivityLogsFragment.this, progressActivity);
                            }

                            Log.e(TAG, response.getMessage());

                            if (mToast != null)
                                mToast.cancel();

                            // The message text is looked up by the HTTP status code of the
                            // failure.
                            mToast = Toast.makeText(MApplication.getAppContext(),
                                    Constants.TOAST_ERROR_MESSAGE.get(response.getHTTPStatusCode()),
                                    Toast.LENGTH_SHORT);
                            mToast.show();
                        }
                    });
        } catch (Exception e) {
            // Reached when issuing the request throws, rather than when the server answers; the
            // empty state and a toast are shown.
            ProgressUtil.showEmpty(ProgressUtil.ACTIVITY_TITLE, ProgressUtil.ACTIVITY_EMPTY, getContext(), progressActivity);
            Toast.makeText(getActivity(), "Unable to get listings", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
}
