/*
 * Shows a featured search screen with five make tiles, each showing a listing count fetched when
 * the view is created, plus sort-by and filter shortcuts. A tile click reads the tapped view's tag
 * as the make name and hands it to the host activity's startSearchActivity. Each count comes from
 * its own listing request, whose success callback writes the total into that tile's text view. The
 * sort and filter shortcuts start their activities with a flag asking them to launch a search.
 */
package ltd.pte.houdini.driven.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import ltd.pte.houdini.driven.MApplication;
import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.activities.MainActivity;
import ltd.pte.houdini.driven.activities.SearchFilterActivity;
import ltd.pte.houdini.driven.activities.SearchSortByActivity;
import ltd.pte.houdini.driven.custom.DrivenFragment;
import ltd.pte.houdini.driven.flavor.Constants;
import ltd.pte.houdini.driven.handlers.CallbackHandler;
import ltd.pte.houdini.driven.handlers.ListingHandler;
import ltd.pte.houdini.driven.models.responses.ErrorResponse;
import ltd.pte.houdini.driven.models.responses.ListingsResponse;
import ltd.pte.houdini.driven.models.utility.FilterBy;
import ltd.pte.houdini.driven.models.utility.FilterBys;

public class SearchFeaturedFragment extends DrivenFragment {
    public static final String TAG = "SearchFeaturedFragment";

    public static final String SORT_BY_POSTED_MOST_RECENT = "Posted Most Recent";

    /**
     * Private and assigned only here, so the filter screen always receives 0.
     */
    private int categoryId = 0;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search_featured, container, false);

        LinearLayout hondaLl = (LinearLayout) v.findViewById(R.id.fragment_search_featured_honda_ll);
        LinearLayout nissanLl = (LinearLayout) v.findViewById(R.id.fragment_search_featured_nissan_ll);
        LinearLayout bmwLl = (LinearLayout) v.findViewById(R.id.fragment_search_featured_bmw_ll);
        LinearLayout mercedesLl = (LinearLayout) v.findViewById(R.id.fragment_search_featured_mercedes_ll);
        LinearLayout toyotaLl = (LinearLayout) v.findViewById(R.id.fragment_search_featured_toyota_ll);

        hondaLl.setOnClickListener(new CarMakeOnClickListener());
        nissanLl.setOnClickListener(new CarMakeOnClickListener());
        bmwLl.setOnClickListener(new CarMakeOnClickListener());
        mercedesLl.setOnClickListener(new CarMakeOnClickListener());
        toyotaLl.setOnClickListener(new CarMakeOnClickListener());

        TextView toyotaCountTv = (TextView) v.findViewById(R.id.fragment_search_featured_toyota_count_tv);
        TextView hondaCountTv = (TextView) v.findViewById(R.id.fragment_search_featured_honda_count_tv);
        TextView bmwCountTv = (TextView) v.findViewById(R.id.fragment_search_featured_bmw_count_tv);
        TextView nissanCountTv = (TextView) v.findViewById(R.id.fragment_search_featured_nissan_count_tv);
        TextView mercedesCountTv = (TextView) v.findViewById(R.id.fragment_search_featured_mercedes_count_tv);

        // Each call fires a separate request; responses can arrive in any order, and each fills in
        // only its own text view.
        updateCarMakeCount("Toyota", toyotaCountTv);
        updateCarMakeCount("Honda", hondaCountTv);
        updateCarMakeCount("BMW", bmwCountTv);
        updateCarMakeCount("Nissan", nissanCountTv);
        updateCarMakeCount("Mercedes", mercedesCountTv);

        LinearLayout advancedOptionsFilterLl = (LinearLayout) v.findViewById(R.id.fragment_search_featured_advanced_options_filter_ll);
        LinearLayout advancedOptionsSortByHl = (LinearLayout) v.findViewById(R.id.fragment_search_featured_advanced_options_sort_by_ll);

        advancedOptionsSortByHl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchSortByActivity.class);
                intent.putExtra("intent_search_should_launch_search", true);
                startActivity(intent);
            }
        });
        advancedOptionsFilterLl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A newly constructed FilterBys is sent on every click, so the filter screen does
                // not receive filters from an earlier visit.
                FilterBys filterBys = new FilterBys();

                Intent intent = new Intent(getActivity(), SearchFilterActivity.class);
                intent.putExtra("intent_search_filters_filterbys", filterBys);
                intent.putExtra("intent_category", categoryId);
                intent.putExtra("intent_search_should_launch_search", true);
                startActivity(intent);
            }
        });

        return v;
    }

    /**
     * Takes the make from the clicked view's tag, so each tile's tag must hold its make name;
     * String.valueOf turns a missing tag into the text "null". The cast requires the host to be
     * MainActivity, and the null check skips clicks while the fragment is detached.
     */
    private class CarMakeOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String carMake = String.valueOf(v.getTag());

            if (getActivity() != null) {
                ((MainActivity) getActivity()).startSearchActivity(carMake, null, null);
            }
        }
    }

    /**
     * Requests listings filtered by "state" equal to "7" and "carmake" equal to the given name,
     * and uses only the total count from the response. The other arguments are zeros, nulls and an
     * empty categories array.
     */
    private void updateCarMakeCount(String makeName, final TextView makeCountTV) {
        FilterBys filters = new FilterBys(new ArrayList<FilterBy>());

        filters.addFilter(new FilterBy("state", "7", "eq"));
        filters.addFilter(new FilterBy("carmake", makeName, "eq"));
        final int[] categories = {};
        ListingHandler.getInstance()
                .getListings(TAG, 0, 0, filters, null, null, new CallbackHandler<ListingsResponse>() {
                    @Override
                    public void onSuccess(ListingsResponse listingsResponse, ErrorResponse errorResponse) {

                        // Any status other than 1 is treated as an error: the message is logged
                        // and the count text keeps its previous value.
                        if (listingsResponse.getStatus() == 1) {
                            setCarMakeCount(makeCountTV, listingsResponse.getTotalCount());

                        } else {
                            Log.e(TAG, listingsResponse.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(ErrorResponse errorResponse) {
                        // The toast text is looked up by HTTP status code in
                        // Constants.TOAST_ERROR_MESSAGE and shown with the application context,
                        // not the fragment's.
                        Toast.makeText(MApplication.getAppContext(), Constants.TOAST_ERROR_MESSAGE.get(errorResponse.getHTTPStatusCode()), Toast.LENGTH_SHORT).show();

                    }
                }, categories);

    }

    /**
     * Shows the count in parentheses padded with spaces; for example, 42 becomes "( 42 )".
     */
    private void setCarMakeCount(TextView makeCountTV, int totalCount) {
        makeCountTV.setText(String.format("( %s )", totalCount));
    }
}
