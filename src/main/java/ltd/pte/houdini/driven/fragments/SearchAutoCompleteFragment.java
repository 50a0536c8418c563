/*
 * Keeps car makes and make-model combinations in static maps, list items and tries, and shows the
 * entries that match a search term in a RecyclerView. Loading takes two steps. First,
 * initCarMakeModels stores the maps and fills the name-sorted item lists. Then initTrie builds one
 * trie per map and marks the state ready. After that, each onSearchChanged runs both trie searches
 * on a background thread, ranks the hits with the make and model comparators, and swaps them into
 * the same two lists the adapter was given. All of this state is static, so every instance of the
 * fragment shares it.
 */
package ltd.pte.houdini.driven.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.adapters.AutoCompleteRVAdapter;
import ltd.pte.houdini.driven.custom.DrivenFragment;
import ltd.pte.houdini.driven.misc.SkippingTrie;
import ltd.pte.houdini.driven.misc.Utility;
import ltd.pte.houdini.driven.models.pojo.CarMake;
import ltd.pte.houdini.driven.models.pojo.CarModel;
import ltd.pte.houdini.driven.models.view.CarMakeModelListItem;

public class SearchAutoCompleteFragment extends DrivenFragment {
    public static final String TAG = "SearchAutoCompleteFragment";

    /**
     * The search looks up each string returned by carMakeTrie here, and those strings come from
     * getName of the values, so a hit whose name differs from its key is dropped by the null
     * check.
     */
    public static HashMap<String, CarMake> carMakeMap = new HashMap<>();
    /**
     * Looked up by the getCarMakeModel strings that carModelTrie returns, so keys must equal those
     * strings for a model hit to be shown.
     */
    public static HashMap<String, CarModel> carMakeModelMap = new HashMap<>();

    /**
     * The tries start empty, so nothing matches before initTrie; onSearchChanged also skips
     * searching until state is STATE_READY.
     */
    public static SkippingTrie carMakeTrie = new SkippingTrie(new String[0]);
    public static SkippingTrie carModelTrie = new SkippingTrie(new String[0]);

    public static int STATE_NOT_READY = 0;
    public static int STATE_READY = 1;
    /**
     * Only initTrie sets this to STATE_READY; onSearchChanged and isReady read it.
     */
    public static int state = STATE_NOT_READY;

    /**
     * These list objects are handed to the adapter in onCreateView and are later cleared and
     * refilled in place rather than reassigned, which is why they can be final.
     */
    private static final ArrayList<CarMakeModelListItem> carMakeModelListItems = new ArrayList<>();
    private static final ArrayList<CarMakeModelListItem> carMakeListItems = new ArrayList<>();

    private AutoCompleteRVAdapter rvAdapter;

    private TextView noItemLayout;
    private String searchTerm;

    public static SearchAutoCompleteFragment newInstance() {
        return new SearchAutoCompleteFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search_autocomplete, container, false);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        noItemLayout = (TextView) v.findViewById(R.id.fragment_search_autocomplete_no_item_tv);
        RecyclerView rv = (RecyclerView) v.findViewById(R.id.fragment_search_autocomplete_rv);

        rvAdapter = new AutoCompleteRVAdapter(getContext(), carMakeListItems, carMakeModelListItems);

        rv.setLayoutManager(llm);
        rv.setAdapter(rvAdapter);
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Hides the keyboard once per drag. The flag is set on the first DRAGGING event and
            // cleared only at IDLE, so repeated DRAGGING events in one gesture do not call
            // hideKeyboard again, and SETTLING leaves the flag unchanged.
            boolean isKeyboardDismissedByScroll = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING: {
                        if (!isKeyboardDismissedByScroll) {
                            Utility.hideKeyboard(getContext(), recyclerView);
                            isKeyboardDismissedByScroll = !isKeyboardDismissedByScroll;
                        }
                        break;
                    }
                    case RecyclerView.SCROLL_STATE_IDLE: {
                        isKeyboardDismissedByScroll = false;
                        break;
                    }
                }
            }
        });
        return v;
    }

    /**
     * Stores the given maps, appends one item per model and one per make to the static lists, and
     * then sorts each list by name, ignoring case. The lists are added to without being cleared
     * first, so earlier items stay. Make items pass null as the model.
     */
    public static void initCarMakeModels(HashMap<String, CarMake> carMakeMap,
                                         HashMap<String, CarModel> carMakeModelMap) {

        SearchAutoCompleteFragment.carMakeMap = carMakeMap;
        SearchAutoCompleteFragment.carMakeModelMap = carMakeModelMap;

        for (CarModel carModel : SearchAutoCompleteFragment.carMakeModelMap.values()) {
            CarMakeModelListItem carMakeModelListItem
                    = new CarMakeModelListItem(carModel.getCarMakeModel(),
                    String.valueOf(carModel.getListingCount()),
                    carModel.getCarMake(), carModel.getCarModel());

            carMakeModelListItems.add(carMakeModelListItem);
        }

        for (CarMake carMake : SearchAutoCompleteFragment.carMakeMap.values()) {
            CarMakeModelListItem carMakeListItem = new CarMakeModelListItem(carMake.getName(),
                    String.valueOf(carMake.getListingCount()), carMake.getName(), null);

            carMakeListItems.add(carMakeListItem);
        }

        Collections.sort(carMakeModelListItems, new Comparator<CarMakeModelListItem>() {
            @Override
            public int compare(CarMakeModelListItem lhs, CarMakeModelListItem rhs) {

                return lhs.getName().compareToIgnoreCase(rhs.getName());
            }
        });

        Collections.sort(carMakeListItems, new Comparator<CarMakeModelListItem>() {
            @Override
            public int compare(CarMakeModelListItem lhs, CarMakeModelListItem rhs) {

                return lhs.getName().compareToIgnoreCase(rhs.getName());
            }
        });
    }

    /**
     * Builds both tries from the static maps, so it must run after initCarMakeModels to see the
     * loaded data. State turns ready only after both tries exist.
     */
    public static void initTrie() {
        // Initialize car model trie using car model map
        String[] carModelSet = new String[carMakeModelMap.size()];
        CarModel[] carModels = new CarModel[carMakeModelMap.size()];
        // toArray fills the given array when it is exactly the map's size, so the array and the
        // loop below share one length, in the map's iteration order.
        carModels = carMakeModelMap.values().toArray(carModels);
        for (int i = 0; i < carMakeModelMap.size(); i++) {
            carModelSet[i] = carModels[i].getCarMakeModel();
        }
        carModelTrie = new SkippingTrie(carModelSet);

        // Initialize car make trie using car make map
        String[] carMakeSet = new String[carMakeMap.size()];
        CarMake carMakes[] = new CarMake[carMakeMap.size()];
        carMakes = carMakeMap.values().toArray(carMakes);
        for (int i = 0; i < carMakeMap.size(); i++) {
            carMakeSet[i] = carMakes[i].getName();
        }
        carMakeTrie = new SkippingTrie(carMakeSet);
        state = STATE_READY;
    }

    /**
     * The term is always stored, but a search starts only once ready; terms received earlier are
     * not replayed when the state changes.
     */
    public void onSearchChanged(String searchTerm) {
        this.searchTerm = searchTerm;
        if (state == STATE_READY)
            updateData();
    }

    /**
     * Runs both trie searches off the main thread and builds the results there. onPostExecute
     * runs on the UI thread, where it refills the shared lists, toggles the empty-state text and
     * refreshes the adapter.
     */
    private void updateData() {
        new AsyncTask<Void, Void, Void>() {
            private final ArrayList<CarMakeModelListItem> makeResults = new ArrayList<>();
            private final ArrayList<CarMakeModelListItem> modelResults = new ArrayList<>();

            @Override
            protected Void doInBackground(Void... voids) {
                // Both searches and both sorts run here, off the UI thread, and write only to this
                // task's own result lists.
                ArrayList<String> carMakes = carMakeTrie.search(searchTerm);
                ArrayList<String> carModels = carModelTrie.search(searchTerm);

                // Each sort puts names that start with the term first, so prefix hits lead the
                // list.
                Collections.sort(carMakes, getMakeComparator(searchTerm));
                Collections.sort(carModels, getModelComparator(searchTerm));

                for (String carMake : carMakes) {
                    CarMake carMakeModel = carMakeMap.get(carMake);
                    if (carMakeModel != null) {
                        CarMakeModelListItem carMakeModelListItem
                                = new CarMakeModelListItem(carMakeModel.getName(),
                                String.valueOf(carMakeModel.getListingCount()),
                                carMakeModel.getName(), null);
                        carMakeModelListItem.setIndicesMatched(searchTerm);
                        makeResults.add(carMakeModelListItem);
                    }
                }

                for (String model : carModels) {
                    CarModel carMakeModel = carMakeModelMap.get(model);
                    if (carMakeModel != null) {
                        CarMakeModelListItem carMakeModelListItem
                                = new CarMakeModelListItem(carMakeModel.getCarMakeModel(),
                                String.valueOf(carMakeModel.getListingCount()),
                                carMakeModel.getCarMake(), carMakeModel.getCarModel());
                        carMakeModelListItem.setIndicesMatched(searchTerm);
                        modelResults.add(carMakeModelListItem);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The shared lists are replaced only here on the UI thread, right before
                // notifyDataSetChanged, so the adapter is refreshed once with the complete
                // results.
                carMakeModelListItems.clear();
                carMakeListItems.clear();
                carMakeListItems.addAll(makeResults);
                carMakeModelListItems.addAll(modelResults);
                if (carMakeModelListItems.size() > 0 || carMakeListItems.size() > 0) {
                    // noItemLayout and rvAdapter stay null until onCreateView runs; the checks
                    // skip the view updates, while the lists are still replaced.
                    if (noItemLayout != null) {
                        noItemLayout.setVisibility(View.GONE);
                    }
                } else {

                    if (noItemLayout != null) {
                        noItemLayout.setVisibility(View.VISIBLE);
                    }
                }
                if (rvAdapter != null) {
                    rvAdapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }

    // Decoupled comparator for car makes
    public static Comparator<String> getMakeComparator(final String searchTerm) {
        // Names starting with the term, ignoring case, come before names that do not; otherwise
        // the order is alphabetical, ignoring case. With term "ca", "cab" against "ace" returns
        // -1, so "cab" sorts first.
        return new Comparator<String>() {
            @Override
            public int compare(String make1, String make2) {
                String searchTermLowerCase = searchTerm.toLowerCase();

                String make1LowerCase = make1.toLowerCase();
                String make2LowerCase = make2.toLowerCase();

                boolean matches1 = make1LowerCase.startsWith(searchTermLowerCase);
                boolean matches2 = make2LowerCase.startsWith(searchTermLowerCase);

                // This condition is true exactly when one name matches the prefix and the other
                // does not.
                if (matches1 && !matches2 || matches2 && !matches1)
                    return matches1 ? -1 : 1;

                return make1.compareToIgnoreCase(make2);
            }
        };
    }

    // Decoupled comparator for car models
    public static Comparator<String> getModelComparator(final String searchTerm) {
        // Ranks prefix matches first like the make comparator, then breaks ties by the number of
        // spaces in the name, and only then alphabetically, ignoring case.
        return new Comparator<String>() {
            @Override
            public int compare(String model1, String model2) {
                String searchTermLowerCase = searchTerm.toLowerCase();
                String model1LowerCase = model1.toLowerCase();
                String model2LowerCase = model2.toLowerCase();

                boolean matches1 = model1LowerCase.startsWith(searchTermLowerCase);
                boolean matches2 = model2LowerCase.startsWith(searchTermLowerCase);

                if (matches1 && !matches2 || matches2 && !matches1)
                    return matches1 ? -1 : 1;

                // Among names with the same prefix result, fewer spaces come first. "A B" (1
                // space) against "A B C" (2 spaces) gives 1 - 2 = -1; equal counts fall back to
                // alphabetical order.
                int spaces1 = 0;
                int spaces2 = 0;

                for (int i = 0; i < model1.length(); i++) {
                    if (model1.charAt(i) == ' ')
                        spaces1++;
                }

                for (int i = 0; i < model2.length(); i++) {
                    if (model2.charAt(i) == ' ')
                        spaces2++;
                }

                if (spaces1 == spaces2)
                    return model1.compareToIgnoreCase(model2);
                else
                    return spaces1 - spaces2;
            }
        };
    }


    public HashMap<String, CarMake> getCarMakeMap() {
        return carMakeMap;
    }

    public HashMap<String, CarModel> getCarMakeModelMap() {
        return carMakeModelMap;
    }

    /**
     * An instance method over static state, so it returns true for every instance once initTrie
     * has run.
     */
    public boolean isReady() {
        return state == STATE_READY;
    }
}
