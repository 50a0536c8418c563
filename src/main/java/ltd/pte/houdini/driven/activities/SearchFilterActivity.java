/*
 * Builds the filters of a car search from several sources and either returns them, launches a
 * search, or saves them on the server. onCreate takes the starting filters from
 * intent_saved_search when it has any, otherwise from intent_search_filters_filterbys. It unpacks
 * them into fields and text boxes and hands price, depreciation and dealer to a
 * SearchFilterByFragment. Picker screens update the fields through onActivityResult, and
 * updateLabels redraws the labels after each change. Apply calls collectFilterBys, which rebuilds
 * one FilterBys from the fields, the fragment and the kept fragment filters. apply then returns
 * it, starts SearchActivity, or sends it to saveSearch.
 */
package ltd.pte.houdini.driven.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Arrays;

import ltd.pte.houdini.driven.MApplication;
import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.custom.DrivenActivity;
import ltd.pte.houdini.driven.fragments.SearchFilterByFragment;
import ltd.pte.houdini.driven.handlers.CallbackHandler;
import ltd.pte.houdini.driven.handlers.UserHandler;
import ltd.pte.houdini.driven.misc.Utility;
import ltd.pte.houdini.driven.models.pojo.SavedSearch;
import ltd.pte.houdini.driven.models.realm.CategoryRealm;
import ltd.pte.houdini.driven.models.responses.ErrorResponse;
import ltd.pte.houdini.driven.models.responses.SavedSearchResponse;
import ltd.pte.houdini.driven.models.utility.FilterBy;
import ltd.pte.houdini.driven.models.utility.FilterBys;
import ltd.pte.houdini.driven.models.view.CustomFontTextView;

/**
 * The filters of a search: make / model (SearchFilterMakeModelActivity, rc 1005), category
 * (SearchFilterCategoryActivity, rc 1004), posted after (SearchFilterPostedAtActivity, rc 1009),
 * registration years and keywords here, and price, depreciation and dealer in
 * SearchFilterByFragment. Apply returns them (intent_search_filters_filterbys,
 * intent_search_extra_text, intent_category), opens SearchActivity with them
 * (intent_search_should_launch_search), or saves them as a match preference
 * (intent_search_should_save_search, with intent_saved_search when editing one).
 */
public class SearchFilterActivity extends DrivenActivity {
    // Filters of SearchFilterByFragment; the fragment's values replace these when it has any.
    private static final String[] FRAGMENT_FILTERS = {"sellingprice", "depreciation", "isdealer"};

    /**
     * The starting filters; after onCreate only the ones named in FRAGMENT_FILTERS are still read
     * from here, by collectFilterBys.
     */
    private FilterBys filterBys;
    /**
     * Zero means no category, and the label then reads All.
     */
    private int categoryId;
    private String carMake;
    private String carModel;
    /**
     * Null means any time; the picker's All answer is turned into null in onActivityResult.
     */
    private String postedAt;
    private boolean shouldLaunchSearch;
    private boolean shouldSaveSearch;
    /**
     * Non-null when an existing match preference is being edited; saveSearch then updates it
     * rather than creating a new one.
     */
    private SavedSearch savedSearch;

    private EditText name_et;
    private EditText extraText_et;
    private EditText regYearMin_et;
    private EditText regYearMax_et;
    private CustomFontTextView makeModel_tv;
    private CustomFontTextView category_tv;
    private CustomFontTextView postedAt_tv;
    private SearchFilterByFragment searchFilterByFragment;
    private MaterialDialog loadingDialg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_filter);

        Intent intent = getIntent();
        shouldLaunchSearch = intent.getBooleanExtra("intent_search_should_launch_search", false);
        shouldSaveSearch = intent.getBooleanExtra("intent_search_should_save_search", false);
        savedSearch = intent.getParcelableExtra("intent_saved_search");
        FilterBys given = intent.getParcelableExtra("intent_search_filters_filterbys");
        // A saved search's filters win over any filters passed on their own.
        if (savedSearch != null && savedSearch.getFilters() != null) {
            given = new FilterBys(new ArrayList<>(Arrays.asList(savedSearch.getFilters())));
        }
        // The screen works on a new FilterBys built from the given one, or an empty one when none
        // was given.
        filterBys = given != null ? new FilterBys(given) : new FilterBys();
        categoryId = intent.getIntExtra("intent_category", 0);

        name_et = (EditText) findViewById(R.id.activity_search_filter_name_et);
        extraText_et = (EditText) findViewById(R.id.activity_search_filter_extra_text_et);
        regYearMin_et = (EditText) findViewById(R.id.activity_search_filter_reg_year_min_et);
        regYearMax_et = (EditText) findViewById(R.id.activity_search_filter_reg_year_max_et);
        makeModel_tv = (CustomFontTextView) findViewById(R.id.activity_search_filter_make_model_tv);
        category_tv = (CustomFontTextView) findViewById(R.id.activity_search_filter_category_tv);
        postedAt_tv = (CustomFontTextView) findViewById(R.id.activity_search_filter_posted_at_tv);
        loadingDialg = Utility.buildLoadingDialog(this);

        name_et.setVisibility(shouldSaveSearch ? View.VISIBLE : View.GONE);
        if (savedSearch != null) {
            name_et.setText(savedSearch.getName());
        }
        extraText_et.setText(intent.getStringExtra("intent_search_extra_text"));
        // Keywords stored as a SEARCH_TEXT filter, as a saved search keeps them, replace
        // intent_search_extra_text. The filter is then dropped, since the text box holds them from
        // here on.
        if (filterBys.getFilterValue(FilterBy.SEARCH_TEXT, "eq") != null) {
            extraText_et.setText(filterBys.getFilterValue(FilterBy.SEARCH_TEXT, "eq"));
            filterBys.removeFilter(FilterBy.SEARCH_TEXT, "eq");
        }
        carMake = filterBys.getFilterValue("carmake", "eq");
        carModel = filterBys.getFilterValue("carmodel", "eq");
        postedAt = filterBys.getFilterValue("postedat", "gte");
        String regFrom = filterBys.getFilterValue("registrationdate", "gte");
        String regTo = filterBys.getFilterValue("registrationdate", "lte");
        if (regFrom != null) {
            // Assumes the stored date starts with a four-digit year; only those four characters
            // are shown and edited.
            regYearMin_et.setText(regFrom.substring(0, 4));
        }
        if (regTo != null) {
            regYearMax_et.setText(regTo.substring(0, 4));
        }
        // An intent_category from the caller wins; the carcategories filter is read only when none
        // was passed. parseInt expects its value to be a whole number.
        if (categoryId == 0 && filterBys.getFilterValue("carcategories", "eq") != null) {
            categoryId = Integer.parseInt(filterBys.getFilterValue("carcategories", "eq"));
        }
        updateLabels();

        searchFilterByFragment = SearchFilterByFragment.newInstance();
        // commitNow runs the transaction at once instead of scheduling it, so the fragment is
        // attached before any click can reach apply.
        getSupportFragmentManager().beginTransaction().replace(R.id.activity_search_filter_by_fl, searchFilterByFragment).commitNow();

        setOnClickListeners();
    }

    private void setOnClickListeners() {
        ((ImageButton) findViewById(R.id.activity_search_filter_custom_toolbar_back_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        makeModel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(SearchFilterActivity.this, SearchFilterMakeModelActivity.class), 1005);
            }
        });
        category_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchFilterActivity.this, SearchFilterCategoryActivity.class);
                intent.putExtra("intent_category", categoryId);
                startActivityForResult(intent, 1004);
            }
        });
        postedAt_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchFilterActivity.this, SearchFilterPostedAtActivity.class);
                intent.putExtra("intent_search_posted_at_filter", postedAt);
                startActivityForResult(intent, 1009);
            }
        });
        findViewById(R.id.activity_search_filter_reset_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset also puts in a fresh fragment, which is how the price, depreciation and
                // dealer fields are cleared.
                filterBys = new FilterBys();
                carMake = null;
                carModel = null;
                postedAt = null;
                categoryId = 0;
                extraText_et.setText("");
                regYearMin_et.setText("");
                regYearMax_et.setText("");
                searchFilterByFragment = SearchFilterByFragment.newInstance();
                getSupportFragmentManager().beginTransaction().replace(R.id.activity_search_filter_by_fl, searchFilterByFragment).commitNow();
                updateLabels();
            }
        });
        findViewById(R.id.activity_search_filter_apply_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apply();
            }
        });
    }

    private void updateLabels() {
        String makeModel = carMake == null ? "All makes" : carMake + (carModel == null ? "" : " " + carModel);
        makeModel_tv.setText("Make & Model: " + makeModel);
        String categoryName = "All";
        // A categoryId that matches no active category, including 0, leaves the label at All.
        for (CategoryRealm category : CategoryRealm.getActiveCategories()) {
            if (category.getId() == categoryId) {
                categoryName = category.getName();
            }
        }
        category_tv.setText("Category: " + categoryName);
        postedAt_tv.setText("Posted after: " + (postedAt == null ? "Any time" : postedAt));
    }

    /**
     * The filters as set on this screen; keywords go apart as the extra text.
     */
    private FilterBys collectFilterBys() {
        FilterBys result = new FilterBys();
        FilterBys fromFragment = searchFilterByFragment.constructFilterBys();
        // Of the starting filters, only fragment filters are carried over, and only for a field
        // the fragment does not set now. For example, with a starting sellingprice filter and a
        // fragment that sets only depreciation, the result gets that sellingprice filter plus the
        // fragment's depreciation one.
        for (FilterBy filterBy : filterBys.getFilterBys()) {
            if (Arrays.asList(FRAGMENT_FILTERS).contains(filterBy.getFName()) && !setsField(fromFragment, filterBy.getFName())) {
                result.addFilter(filterBy);
            }
        }
        for (FilterBy filterBy : fromFragment.getFilterBys()) {
            result.addFilter(filterBy);
        }
        if (carMake != null) {
            result.addFilter(new FilterBy("carmake", carMake, "eq"));
        }
        if (carModel != null) {
            result.addFilter(new FilterBy("carmodel", carModel, "eq"));
        }
        if (postedAt != null) {
            result.addFilter(new FilterBy("postedat", postedAt, "gte"));
        }
        // Only a full four-character year makes a filter. 2015 becomes registrationdate 2015 +
        // START_YEAR with gte, while an empty or shorter entry adds nothing.
        if (regYearMin_et.getText().length() == 4) {
            result.addFilter(new FilterBy("registrationdate", regYearMin_et.getText() + FilterBy.START_YEAR, "gte"));
        }
        if (regYearMax_et.getText().length() == 4) {
            result.addFilter(new FilterBy("registrationdate", regYearMax_et.getText() + FilterBy.END_YEAR, "lte"));
        }
        // A saved search keeps everything in its filters.
        if (shouldSaveSearch && categoryId > 0) {
            result.addFilter(new FilterBy(FilterBy.CAR_CATEGORIES, String.valueOf(categoryId), "eq"));
        }
        String extraText = extraText_et.getText().toString().trim();
        if (shouldSaveSearch && !extraText.isEmpty()) {
            result.addFilter(new FilterBy(FilterBy.SEARCH_TEXT, extraText, "eq"));
        }
        return result;
    }

    /**
     * True when any filter in filterBys has the given field name, whatever its operator or value.
     */
    private static boolean setsField(FilterBys filterBys, String name) {
        for (FilterBy filterBy : filterBys.getFilterBys()) {
            if (filterBy.getFName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    private void apply() {
        FilterBys result = collectFilterBys();
        // Read apart from collectFilterBys, which puts the keywords into the filters only when
        // saving.
        String extraText = extraText_et.getText().toString().trim();
        if (shouldSaveSearch) {
            saveSearch(result);
            return;
        }
        Intent intent = shouldLaunchSearch ? new Intent(this, SearchActivity.class) : new Intent();
        intent.putExtra("intent_search_filters_filterbys", result);
        // Blank keywords are sent as null rather than an empty string.
        intent.putExtra("intent_search_extra_text", TextUtils.isEmpty(extraText) ? null : extraText);
        intent.putExtra("intent_category", categoryId);
        if (shouldLaunchSearch) {
            // Either way the filter screen closes. When launching, the results screen replaces it
            // and no result is set for the caller.
            startActivity(intent);
        } else {
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * A new match preference, or the changed one given in intent_saved_search.
     */
    private void saveSearch(FilterBys result) {
        // A logged-out user is sent to LoginActivity while this screen stays open, so Apply can be
        // tapped again after logging in.
        if (!MApplication.isLoggedIn()) {
            Toast.makeText(MApplication.getAppContext(), "Please log in to save your search.", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        if (result.getFilterBys().isEmpty()) {
            Toast.makeText(MApplication.getAppContext(), "Please choose at least one filter.", Toast.LENGTH_SHORT).show();
            return;
        }
        // Editing works on a new SavedSearch built from the given one; its id is used below to
        // pick the record to update.
        SavedSearch search = savedSearch != null ? new SavedSearch(savedSearch) : new SavedSearch();
        String name = name_et.getText().toString().trim();
        // With no name typed, the filters' own toString becomes the name.
        search.setName(name.isEmpty() ? result.toString() : name);
        search.setFilters(result.getFilterBys().toArray(new FilterBy[0]));
        // Expects the stored login user id to be a number; parseLong throws on anything else.
        long userId = Long.parseLong(MApplication.getLoginUserId());
        CallbackHandler<SavedSearchResponse> callback = new CallbackHandler<SavedSearchResponse>() {
            @Override
            public void onSuccess(SavedSearchResponse response, ErrorResponse errorResponse) {
                loadingDialg.dismiss();
                // A status of 1 means saved. Any other status shows the server's message and keeps
                // the screen open for another try.
                if (response.getStatus() == 1) {
                    Toast.makeText(MApplication.getAppContext(), "Your match preference has been saved.", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(MApplication.getAppContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(ErrorResponse errorResponse) {
                loadingDialg.dismiss();
                Toast.makeText(MApplication.getAppContext(), "Unable to save your match preference.", Toast.LENGTH_SHORT).show();
            }
        };
        // Shown before the request and dismissed in both callbacks, so it closes on success,
        // rejection and failure alike.
        loadingDialg.show();
        if (savedSearch != null) {
            UserHandler.getInstance().updateSavedSearch(userId, savedSearch.getId(), search, MApplication.getLoginUserJWT(), TAG, callback);
        } else {
            UserHandler.getInstance().createSavedSearch(userId, search, MApplication.getLoginUserJWT(), TAG, callback);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or one with no data, changes nothing and keeps the current labels.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == 1005) {
            // Both are replaced together, so a make chosen without a model clears any earlier
            // model.
            carMake = data.getStringExtra("intent_search_car_make");
            carModel = data.getStringExtra("intent_search_car_model");
        } else if (requestCode == 1004) {
            categoryId = data.getIntExtra("intent_category", 0);
        } else if (requestCode == 1009) {
            postedAt = data.getStringExtra("intent_search_posted_at_filter");
            if ("All".equals(postedAt)) {
                postedAt = null;
            }
        }
        updateLabels();
    }
}
