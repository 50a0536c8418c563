/*
 * Shows car make and model suggestions as one RecyclerView with up to two sections, each led by a
 * header row. getItemCount and getItemViewType agree on the layout: Makes header, make rows,
 * Models header, model rows, with a section and its header left out when its list is null or
 * empty. onCreateViewHolder builds an empty subclass of the shared ViewHolder for each view type,
 * and onBindViewHolder dispatches on that subclass to the matching bind method, which turns the
 * adapter position back into a list index. Tapping an item either starts a search in MainActivity
 * or returns the chosen make and model as a result from SearchFilterMakeModelActivity.
 */
package ltd.pte.houdini.driven.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.activities.MainActivity;
import ltd.pte.houdini.driven.activities.SearchFilterMakeModelActivity;
import ltd.pte.houdini.driven.models.view.CarMakeModelListItem;

public class AutoCompleteRVAdapter extends DrivenRecyclerViewAdapter<AutoCompleteRVAdapter.ViewHolder> {

    public static final String TAG = AutoCompleteRVAdapter.class.getSimpleName();
    private Context context;

    /**
     * View-type codes; both header types share one layout and both item types share another,
     * differing only in the holder class created.
     */
    private static final int CAR_MAKE_LIST_HEADER_VIEW = 1;
    private static final int CAR_MAKE_LIST_ITEM_VIEW = 2;
    private static final int CAR_MODEL_LIST_HEADER_VIEW = 3;
    private static final int CAR_MODEL_LIST_ITEM_VIEW = 4;

    private List<CarMakeModelListItem> carMakeModels = new ArrayList<>();
    private List<CarMakeModelListItem> carMakes = new ArrayList<>();
    private LayoutInflater inflater;

    /**
     * Either list may be null; counting and typing treat null the same as empty.
     */
    public AutoCompleteRVAdapter(Context context, List<CarMakeModelListItem> carMakes, List<CarMakeModelListItem> carMakeModels) {
        this.carMakeModels = carMakeModels;
        this.carMakes = carMakes;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == CAR_MAKE_LIST_HEADER_VIEW) {
            View headerView = inflater.inflate(R.layout.list_item_autocomplete_header, parent, false);
            return new CarMakeHeaderViewHolder(headerView);
        } else if (viewType == CAR_MAKE_LIST_ITEM_VIEW) {
            View makeItemView = inflater.inflate(R.layout.list_item_autocomplete_item, parent, false);
            return new CarMakeItemViewHolder(makeItemView);
        } else if (viewType == CAR_MODEL_LIST_HEADER_VIEW) {
            View headerView = inflater.inflate(R.layout.list_item_autocomplete_header, parent, false);
            return new CarModelHeaderViewHolder(headerView);
        } else {
            View modelItemView = inflater.inflate(R.layout.list_item_autocomplete_item, parent, false);
            return new CarModelItemViewHolder(modelItemView);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        try {
            // Dispatch goes by holder subclass rather than asking getItemViewType again; any
            // failure, including the fallthrough exception, is logged with Log.e and leaves the
            // row unbound.
            if (holder instanceof CarMakeHeaderViewHolder) {

                ((CarMakeHeaderViewHolder) holder).bindViewCarMakeHeader();

            } else if (holder instanceof CarMakeItemViewHolder) {

                ((CarMakeItemViewHolder) holder).bindViewCarMakeList(position);

            } else if (holder instanceof CarModelHeaderViewHolder) {

                ((CarModelHeaderViewHolder) holder).bindViewCarModelHeader();

            } else if (holder instanceof CarModelItemViewHolder) {

                ((CarModelItemViewHolder) holder).bindViewCarModelList(position);

            } else {
                throw new Exception("Invalid viewholder.");
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    public int getItemCount() {

        int makeModelSize = 0;
        int makeSize = 0;

        if (carMakes == null && carMakeModels == null) {
            return 0;
        } else {

            if (carMakeModels != null) {
                makeModelSize = carMakeModels.size();
            }
            if (carMakes != null) {
                makeSize = carMakes.size();
            }

            // Each non-empty list adds its size plus one header: 3 makes and 2 models give 3 + 2 +
            // 2 = 7 rows, 2 models alone give 3, and two empty lists give 0.
            if (makeModelSize > 0 && makeSize > 0) {
                return makeModelSize + makeSize + 2;
            } else if (makeModelSize > 0 && makeSize == 0) {
                return makeModelSize + 1;
            } else if (makeModelSize == 0 && makeSize > 0) {
                return makeSize + 1;
            } else {
                return 0;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {

        if (carMakeModels == null && carMakes == null) {
            return super.getItemViewType(position);

        } else {

            int makeModelSize = 0;
            int makeSize = 0;

            if (carMakeModels != null) {
                makeModelSize = carMakeModels.size();
            }
            if (carMakes != null) {
                makeSize = carMakes.size();
            }

            // With both sections and 3 makes: position 0 is the Makes header, 1 to 3 are makes, 4
            // (makeSize + 1) is the Models header, and 5 onward are models.
            if (makeModelSize > 0 && makeSize > 0) {
                if (position == 0) {
                    return CAR_MAKE_LIST_HEADER_VIEW;
                }
                if (position == (makeSize + 1)) {
                    return CAR_MODEL_LIST_HEADER_VIEW;
                }
                if (position > (makeSize + 1)) {
                    return CAR_MODEL_LIST_ITEM_VIEW;
                } else {
                    return CAR_MAKE_LIST_ITEM_VIEW;
                }
            } else if (makeModelSize > 0 && makeSize == 0) {
                if (position == 0) {
                    return CAR_MODEL_LIST_HEADER_VIEW;
                }
                return CAR_MODEL_LIST_ITEM_VIEW;
            } else if (makeModelSize == 0 && makeSize > 0) {

                if (position == 0) {
                    return CAR_MAKE_LIST_HEADER_VIEW;
                }
                return CAR_MAKE_LIST_ITEM_VIEW;
            }

            // Only reached when both lists are empty, where getItemCount returns 0 and no position
            // exists.
            return super.getItemViewType(position);
        }

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {

        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Inner rather than static so its bind methods can read the adapter's lists and context. Each
     * make/model pair of text fields is looked up with one shared id, so both fields of a pair
     * refer to the same view in the inflated layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private View v;
        private TextView carMakeHeaderTV, carModelHeaderTV;
        private TextView carMakeItemTV, carModelItemTV;

        public ViewHolder(View v) {

            super(v);

            this.v = v;

            carMakeItemTV = (TextView) v.findViewById(R.id.list_item_autocomplete_item_tv);
            carModelItemTV = (TextView) v.findViewById(R.id.list_item_autocomplete_item_tv);

            carMakeHeaderTV = (TextView) v.findViewById(R.id.list_item_autocomplete_header_tv);
            carModelHeaderTV = (TextView) v.findViewById(R.id.list_item_autocomplete_header_tv);

        }

        public void bindViewCarModelHeader() {

            carModelHeaderTV.setText("Models");

        }

        /**
         * Reverses the position mapping: without makes the model index is position - 1; with makes
         * it skips the make rows and both headers, so with 3 makes position 5 becomes 5 - 3 - 2 =
         * 0.
         */
        public void bindViewCarModelList(final int position) {

            int pos = 0;

            if (carMakes == null) {
                pos = position - 1;
            } else if (carMakes.size() == 0) {
                pos = position - 1;
            } else {
                pos = position - carMakes.size() - 2;
            }

            final int dataPos = pos;

            String count = carMakeModels.get(pos).getCount();

            String itemString = carMakeModels.get(pos).getName() + " (" + count + ")";

            boldMatchingCharacters(carModelItemTV, itemString, carMakeModels.get(pos).getIndicesMatched());

            // The click uses the index fixed at bind time; model rows send both make and model
            // taken from the item's own getCarMake and getCarModel.
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    String carModel = carMakeModels.get(dataPos).getCarModel();
                    String carMake = carMakeModels.get(dataPos).getCarMake();

                    // The two context checks are independent; with any other context the tap does
                    // nothing.
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).startSearchActivity(carMake, carModel, null);
                    }
                    // The result extras carry the selection back to whatever started this
                    // activity, which then closes.
                    if (context instanceof SearchFilterMakeModelActivity) {
                        Intent intent = new Intent();
                        intent.putExtra("intent_search_car_make", carMake);
                        intent.putExtra("intent_search_car_model", carModel);
                        ((SearchFilterMakeModelActivity) context).setResult(Activity.RESULT_OK, intent);
                        ((SearchFilterMakeModelActivity) context).finish();
                    }
                }
            });

        }

        public void bindViewCarMakeHeader() {

            carMakeHeaderTV.setText("Makes");
        }

        /**
         * Make rows always follow the Makes header at position 0, so the index is simply position
         * - 1 whether or not models are present.
         */
        public void bindViewCarMakeList(final int position) {

            int pos = position - 1;

            final int dataPos = pos;

            String count = carMakes.get(pos).getCount();

            String itemString = carMakes.get(pos).getName() + " (" + count + ")";

            boldMatchingCharacters(carMakeItemTV, itemString, carMakes.get(dataPos).getIndicesMatched());

            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Make rows pass the item's name as the make and leave the model null, both to
                    // the search and in the result.
                    String carMake = carMakes.get(dataPos).getName();

                    if (context instanceof MainActivity) {
                        ((MainActivity) context).startSearchActivity(carMake, null, null);
                    }
                    if (context instanceof SearchFilterMakeModelActivity) {
                        Intent intent = new Intent();
                        intent.putExtra("intent_search_car_make", carMake);
                        intent.putExtra("intent_search_car_model", (String) null);
                        ((SearchFilterMakeModelActivity) context).setResult(Activity.RESULT_OK, intent);
                        ((SearchFilterMakeModelActivity) context).finish();
                    }
                }
            });

        }
    }

    /**
     * The four subclasses add no behaviour; their class alone tells onBindViewHolder which bind
     * method to run.
     */
    private class CarMakeHeaderViewHolder extends ViewHolder {

        public CarMakeHeaderViewHolder(View v) {

            super(v);

        }

    }

    private class CarMakeItemViewHolder extends ViewHolder {

        public CarMakeItemViewHolder(View v) {

            super(v);

        }

    }

    private class CarModelHeaderViewHolder extends ViewHolder {

        public CarModelHeaderViewHolder(View v) {

            super(v);

        }
    }

    private class CarModelItemViewHolder extends ViewHolder {

        public CarModelItemViewHolder(View v) {

            super(v);

        }
    }

    /**
     * Each matched index bolds exactly one character, from i to i + 1, in the label built as name
     * + " (" + count + ")"; indices 0 and 1 on "Alpha (4)" bold "Al". An index outside the label
     * makes setSpan throw, which the catch in onBindViewHolder logs.
     */
    private void boldMatchingCharacters(TextView itemTextView, String itemString, ArrayList<Integer> indices) {

        SpannableString spannableString = new SpannableString(itemString);

        for (Integer i : indices) {
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), i, i + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        itemTextView.setText(spannableString);
    }

}
