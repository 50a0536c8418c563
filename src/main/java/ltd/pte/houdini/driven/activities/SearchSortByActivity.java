/*
 * Offers six fixed sort orders: by posting time, price or depreciation, each in both directions.
 * Each choice is wrapped as a SortBys holding one SortBy made of a field name and a direction, and
 * passed to launchSearchOrReturn. That method either opens SearchActivity with the sort and closes
 * this screen, or returns the sort to the caller as the activity result, depending on a flag from
 * the launching intent.
 */
package ltd.pte.houdini.driven.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import java.util.ArrayList;

import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.custom.DrivenActivity;
import ltd.pte.houdini.driven.models.utility.FilterBys;
import ltd.pte.houdini.driven.models.utility.SortBy;
import ltd.pte.houdini.driven.models.utility.SortBys;
import ltd.pte.houdini.driven.models.view.CustomFontTextView;

public class SearchSortByActivity extends DrivenActivity {
    /**
     * The initial true is always overwritten in onCreate, where a missing extra gives false, so by
     * default the choice is returned as a result.
     */
    private boolean shouldLaunchSearch = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_sort_by);

        shouldLaunchSearch = getIntent().getBooleanExtra("intent_search_should_launch_search", false);

        ImageButton btnBack = (ImageButton) findViewById(R.id.activity_search_filter_custom_toolbar_back_button);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        CustomFontTextView tvTitle = (CustomFontTextView) findViewById(R.id.activity_search_filter_custom_toolbar_title_tv);
        tvTitle.setText("Sort");
        CustomFontTextView tvReset = (CustomFontTextView) findViewById(R.id.filter_reset);
        // Reset is hidden because any choice on this screen finishes it at once.
        tvReset.setVisibility(View.GONE);

        CustomFontTextView mostRecentTV = (CustomFontTextView) findViewById(R.id.activity_search_sortby_posted_most_recent_tv);
        CustomFontTextView leastRecentTV = (CustomFontTextView) findViewById(R.id.activity_search_sortby_posted_least_recent_tv);
        CustomFontTextView lowToHighPriceTV = (CustomFontTextView) findViewById(R.id.activity_search_sortby_price_low_to_high_tv);
        CustomFontTextView highToLowPriceTV = (CustomFontTextView) findViewById(R.id.activity_search_sortby_price_high_to_low_tv);
        CustomFontTextView lowToHighDepreciationTV = (CustomFontTextView) findViewById(R.id.activity_search_sortby_depreciation_low_to_high_tv);
        CustomFontTextView highToLowDepreciationTV = (CustomFontTextView) findViewById(R.id.activity_search_sortby_depreciation_high_to_low_tv);

        mostRecentTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sorts descending on "postedat"; the other five listeners differ only in field
                // name and direction.
                SortBy sortBy = new SortBy("postedat","desc");
                ArrayList<SortBy> sortByArrayList = new ArrayList<>();
                sortByArrayList.add(sortBy);
                // Each SortBys holds a list with just this one entry.
                SortBys sortBys = new SortBys(sortByArrayList);

                launchSearchOrReturn(sortBys);
            }
        });

        leastRecentTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SortBy sortBy = new SortBy("postedat","asc");
                ArrayList<SortBy> sortByArrayList = new ArrayList<>();
                sortByArrayList.add(sortBy);
                SortBys sortBys = new SortBys(sortByArrayList);

                launchSearchOrReturn(sortBys);
            }
        });

        highToLowPriceTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SortBy sortBy = new SortBy("sellingprice","desc");
                ArrayList<SortBy> sortByArrayList = new ArrayList<>();
                sortByArrayList.add(sortBy);
                SortBys sortBys = new SortBys(sortByArrayList);

                launchSearchOrReturn(sortBys);
            }
        });

        lowToHighPriceTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SortBy sortBy = new SortBy("sellingprice","asc");
                ArrayList<SortBy> sortByArrayList = new ArrayList<>();
                sortByArrayList.add(sortBy);
                SortBys sortBys = new SortBys(sortByArrayList);

                launchSearchOrReturn(sortBys);
            }
        });

        highToLowDepreciationTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SortBy sortBy = new SortBy("depreciation","desc");
                ArrayList<SortBy> sortByArrayList = new ArrayList<>();
                sortByArrayList.add(sortBy);
                SortBys sortBys = new SortBys(sortByArrayList);

                launchSearchOrReturn(sortBys);
            }
        });

        lowToHighDepreciationTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SortBy sortBy = new SortBy("depreciation","asc");
                ArrayList<SortBy> sortByArrayList = new ArrayList<>();
                sortByArrayList.add(sortBy);
                SortBys sortBys = new SortBys(sortByArrayList);

                launchSearchOrReturn(sortBys);
            }
        });
    }

    /**
     * Both paths finish this activity, so it never stays open after a choice.
     */
    private void launchSearchOrReturn(SortBys sortBys) {
        if(shouldLaunchSearch) {
            Intent intent = new Intent(this, SearchActivity.class);
            intent.putExtra("intent_search_filters_sortbys", sortBys);
            // The new SearchActivity gets the chosen sort and a newly constructed FilterBys; no
            // filters from the caller are passed on.
            intent.putExtra("intent_search_filters_filterbys", new FilterBys());
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent();
            // Only the sort goes back, under the same key the search launch uses, and the caller
            // gets RESULT_OK.
            intent.putExtra("intent_search_filters_sortbys", sortBys);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
