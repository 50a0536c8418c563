/*
 * Lets the user pick a car make from a row of featured makes, or type to get an autocomplete list
 * of matching makes and models. Typing shows the list in place of the featured row. Once the
 * shared search data is ready, typing also runs a background search over two tries held by
 * SearchAutoCompleteFragment, looks each found key up in that fragment's maps, and swaps the
 * results into two static lists that the adapter displays. The readiness flag is copied once at
 * the end of onCreate, so if the data is not ready then, typing only switches the views. Reset and
 * the featured makes finish with RESULT_OK, and Back finishes without a result.
 */
package ltd.pte.houdini.driven.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import ltd.pte.houdini.driven.MApplication;
import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.adapters.AutoCompleteRVAdapter;
import ltd.pte.houdini.driven.custom.DrivenActivity;
import ltd.pte.houdini.driven.fragments.SearchAutoCompleteFragment;
import ltd.pte.houdini.driven.misc.SkippingTrie;
import ltd.pte.houdini.driven.misc.Utility;
import ltd.pte.houdini.driven.models.pojo.CarMake;
import ltd.pte.houdini.driven.models.pojo.CarModel;
import ltd.pte.houdini.driven.models.view.CarMakeModelListItem;
import ltd.pte.houdini.driven.models.view.CustomFontEditText;
import ltd.pte.houdini.driven.models.view.CustomFontTextView;

public class SearchFilterMakeModelActivity extends DrivenActivity {
    public static final String TAG = "SearchFilterMakeModelActivity";

    /**
     * Static, and given as this exact object to the adapter; its contents are replaced in place
     * and the field is never reassigned, so the adapter keeps seeing it. Model matches go here.
     */
    private static final ArrayList<CarMakeModelListItem> carMakeModelListItems = new ArrayList<>();
    /**
     * Make matches go here, under the same in-place rule as the model list.
     */
    private static final ArrayList<CarMakeModelListItem> carMakeListItems = new ArrayList<>();

    private AutoCompleteRVAdapter rvAdapter;

    /**
     * Latest text typed; the background search reads it when it runs, not when it is started.
     */
    private String searchTerm;
    private String carMake;
    private String carModel;
    /**
     * Taken from the fragment's static fields when the activity is created; this activity only
     * reads these maps and tries.
     */
    private HashMap<String, CarMake> carMakeMap = SearchAutoCompleteFragment.carMakeMap;
    private HashMap<String, CarModel> carMakeModelMap = SearchAutoCompleteFragment.carMakeModelMap;
    private SkippingTrie carMakeTrie = SearchAutoCompleteFragment.carMakeTrie;
    private SkippingTrie carModelTrie = SearchAutoCompleteFragment.carModelTrie;

    private CustomFontEditText searchET;
    private CustomFontTextView noItemLayout;
    private RecyclerView autoCompleteRV;
    private LinearLayout featuredMakesLL;

    /**
     * Searches start only when this equals STATE_READY; it is set from the fragment's state at the
     * end of onCreate.
     */
    private int state = SearchAutoCompleteFragment.STATE_NOT_READY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_filter_make_model);

        featuredMakesLL = (LinearLayout) findViewById(R.id.activity_search_filter_make_model_featured_ll);
        LinearLayout honda = (LinearLayout) findViewById(R.id.activity_search_filter_make_model_featured_honda_ll);
        LinearLayout nissan = (LinearLayout) findViewById(R.id.activity_search_filter_make_model_featured_nissan_ll);
        LinearLayout bmw = (LinearLayout) findViewById(R.id.activity_search_filter_make_model_featured_bmw_ll);
        LinearLayout mercedes = (LinearLayout) findViewById(R.id.activity_search_filter_make_model_featured_mercedes_ll);
        LinearLayout toyota = (LinearLayout) findViewById(R.id.activity_search_filter_make_model_featured_toyota_ll);
        // Every featured row gets the same kind of listener, which returns the make stored as that
        // row's view tag.
        honda.setOnClickListener(new CarMakeOnClickListener());
        nissan.setOnClickListener(new CarMakeOnClickListener());
        bmw.setOnClickListener(new CarMakeOnClickListener());
        mercedes.setOnClickListener(new CarMakeOnClickListener());
        toyota.setOnClickListener(new CarMakeOnClickListener());


        searchET = (CustomFontEditText) findViewById(R.id.activity_search_filter_make_model_et);
        searchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only edits made while the field has focus update the views and start a search.
                if (getCurrentFocus() == searchET) {
                    onSearchChanged(String.valueOf(s));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        });

        noItemLayout = (CustomFontTextView) findViewById(R.id.activity_search_filter_make_model_autocomplete_no_item_tv);

        final LinearLayoutManager rvLayoutManager = new LinearLayoutManager(this);

        autoCompleteRV = (RecyclerView) findViewById(R.id.activity_search_filter_make_model_autocomplete_rv);
        // The lists are static, so they are cleared before the adapter is built; otherwise results
        // kept from an earlier instance of this screen would show.
        carMakeModelListItems.clear();
        carMakeListItems.clear();
        rvAdapter = new AutoCompleteRVAdapter(this,carMakeListItems,carMakeModelListItems);
        autoCompleteRV.setLayoutManager(rvLayoutManager);
        autoCompleteRV.setAdapter(rvAdapter);

        autoCompleteRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Makes the keyboard hide only once per drag: the flag is set on the first DRAGGING
            // event and cleared when scrolling goes IDLE.
            boolean isKeyboardDismissedByScroll = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch(newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        if(!isKeyboardDismissedByScroll) {
                            Utility.hideKeyboard(MApplication.getAppContext(), recyclerView);
                            isKeyboardDismissedByScroll = !isKeyboardDismissedByScroll;
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        isKeyboardDismissedByScroll = false;
                        break;
                }
            }
        });
        initToolbar();
        // Copied only here, after the views are set up; later changes to the fragment's state are
        // not seen by this activity.
        state = SearchAutoCompleteFragment.state;
    }

    private void initToolbar() {
        ImageButton btnBack = (ImageButton) findViewById(R.id.activity_search_filter_custom_toolbar_back_button);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        CustomFontTextView tvTitle = (CustomFontTextView) findViewById(R.id.activity_search_filter_custom_toolbar_title_tv);
        tvTitle.setText("Make & Model");
        CustomFontTextView tvReset = (CustomFontTextView) findViewById(R.id.filter_reset);
        tvReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result carries no extras, so the caller gets RESULT_OK with an empty intent.
                carMake = null;
                carModel = null;
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void onSearchChanged(String searchTerm) {
        // A blank or whitespace-only term shows the featured makes and hides the list; for
        // example, "  " counts as blank, but " bm" shows the list.
        if(searchTerm == null || searchTerm.trim().length() <= 0) {
            featuredMakesLL.setVisibility(View.VISIBLE);
            autoCompleteRV.setVisibility(View.GONE);
        } else {
            featuredMakesLL.setVisibility(View.GONE);
            autoCompleteRV.setVisibility(View.VISIBLE);
        }

        // Stored even when not ready, so the field always holds the latest text.
        this.searchTerm = searchTerm;
        if(state == SearchAutoCompleteFragment.STATE_READY) {
            updateData();
        }
    }

    /**
     * Starts one AsyncTask for each text change. Each task fills its own two lists off the UI
     * thread and touches the shared lists and views only in onPostExecute, which runs on the UI
     * thread.
     */
    private void updateData(){
        new AsyncTask<Void, Void, Void>() {
            private final ArrayList<CarMakeModelListItem> makeItems = new ArrayList<>();
            private final ArrayList<CarMakeModelListItem> modelItems = new ArrayList<>();

            @Override
            protected Void doInBackground(Void... params) {
                // Both tries are searched with the same term, and the keys are then ordered by
                // comparators that also take the term.
                ArrayList<String> makeKeys = carMakeTrie.search(searchTerm);
                ArrayList<String> modelKeys = carModelTrie.search(searchTerm);
                Collections.sort(makeKeys, SearchAutoCompleteFragment.getMakeComparator(searchTerm));
                Collections.sort(modelKeys, SearchAutoCompleteFragment.getModelComparator(searchTerm));

                for (String carMakeKey : makeKeys) {
                    CarMake carMake = carMakeMap.get(carMakeKey);
                    // Keys with no entry in the map are skipped rather than shown.
                    if(carMake != null) {
                        // A make item passes the make name both as its first argument and as its
                        // make, with null for the model; the listing count is passed as text.
                        CarMakeModelListItem carMakeListItem = new CarMakeModelListItem(carMake.getName(), String.valueOf(carMake.getListingCount()), carMake.getName(), null);
                        carMakeListItem.setIndicesMatched(searchTerm);
                        makeItems.add(carMakeListItem);
                    }
                }
                for (String carModelKey : modelKeys) {
                    CarModel carModel = carMakeModelMap.get(carModelKey);
                    if(carModel != null) {
                        CarMakeModelListItem carModelListItem = new CarMakeModelListItem(carModel.getCarMakeModel(), String.valueOf(carModel.getListingCount()), carModel.getCarMake(), carModel.getCarModel());
                        // The item is given the search term for setIndicesMatched.
                        carModelListItem.setIndicesMatched(searchTerm);
                        modelItems.add(carModelListItem);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Contents are swapped only here, so the adapter never sees a half-filled list;
                // notifyDataSetChanged below then redraws it.
                carMakeModelListItems.clear();
                carMakeListItems.clear();
                carMakeListItems.addAll(makeItems);
                carMakeModelListItems.addAll(modelItems);
                // The "no item" message shows only when both makes and models came back empty.
                if(carMakeModelListItems.size() <= 0 && carMakeListItems.size() <= 0) {
                    if (noItemLayout != null) {
                        noItemLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(noItemLayout != null) {
                        noItemLayout.setVisibility(View.GONE);
                    }
                }
                rvAdapter.notifyDataSetChanged();
            }
        }.execute();
    }

    private class CarMakeOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The make is the row's tag turned into text; a row with no tag gives the string
            // "null". The model extra is put as null.
            carMake = String.valueOf(v.getTag());
            carModel = null;
            Intent intent = new Intent();
            intent.putExtra("intent_search_car_make", carMake);
            intent.putExtra("intent_search_car_model", carModel);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
