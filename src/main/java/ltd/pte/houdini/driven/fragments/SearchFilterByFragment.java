/*
 * Builds a search filter panel with two range seekbars (selling price and depreciation), a
 * dealer/private toggle pair, and eight car category toggles. The category toggles are shown only
 * when the host activity is a SearchActivity. onCreateView resets the fields to defaults, and the
 * view listeners then change them. The host reads the result back through constructFilterBys,
 * which turns price, depreciation and seller type into FilterBy entries, and getCarCategories,
 * which returns the chosen category ids. Each toggle's selected state lives in its view
 * background, and the Boolean fields mirror it; both read methods unbox those fields, so they must
 * run after onCreateView.
 */
package ltd.pte.houdini.driven.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;

import java.util.ArrayList;
import java.util.HashMap;

import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.activities.SearchActivity;
import ltd.pte.houdini.driven.custom.DrivenFragment;
import ltd.pte.houdini.driven.models.utility.FilterBy;
import ltd.pte.houdini.driven.models.utility.FilterBys;
import ltd.pte.houdini.driven.models.view.CustomFontEditText;
import ltd.pte.houdini.driven.models.view.CustomFontTextView;

public class SearchFilterByFragment extends DrivenFragment
{
    /**
     * Tag for the debug logs written when the categories layout is shown or hidden.
     */
    private String TAG = SearchFilterByFragment.class.getSimpleName();

    /**
     * Default bounds for selling price: the starting values of the price fields, and the values
     * restored by reset.
     */
    private static final Long SELLING_PRICE_MIN = 0L, SELLING_PRICE_MAX = 200000L;
    /**
     * Default bounds for depreciation, used the same way as the selling price bounds.
     */
    private static final Long DEPRE_MIN = 0L, DEPRE_MAX = 20000L;

    /* Views */
    private CrystalRangeSeekbar sellingPriceSB;
    /**
     * Each seekbar reports its current range to the matching min and max edit texts while the user
     * drags.
     */
    private CrystalRangeSeekbar depreSB;

    /**
     * Filled from the price seekbar callback; constructFilterBys takes its values from the seekbar
     * fields, not from these edit texts.
     */
    private CustomFontEditText sellingPriceMinTV;
    private CustomFontEditText sellingPriceMaxTV;
    private CustomFontEditText depreMinTV;
    private CustomFontEditText depreMaxTV;

    /**
     * Container for the eight category image views; it is hidden when categories are not active.
     */
    private LinearLayout categoriesLayout;
    private CustomFontTextView isDealerTV;
    private CustomFontTextView isPrivateTV;
    private ImageView popularCarIV;
    private ImageView economicCarIV;
    private ImageView familyCarIV;
    private ImageView lowDepreciationIV;
    private ImageView sportsCarIV;
    private ImageView commercialCarIV;
    private ImageView directOwnerCarIV;
    private ImageView COECarIV;

    /**
     * Target of the programmatic click that ends a reset.
     */
    private CustomFontTextView applyTV;

    /* Params */
    private Long minSellingPrice;
    private Long maxSellingPrice;
    private Long minDepre;
    private Long maxDepre;
    /**
     * Three-way seller filter: null means no filter, true means dealers only, false means private
     * sellers only. It is non-null whenever isFilterByDealer is true, and constructFilterBys
     * relies on this when it calls toString.
     */
    private Boolean isDealer = null;
    /**
     * Becomes true only after a seekbar reports a final value, so a range the user never touched
     * adds no filter, even at its default bounds.
     */
    private Boolean isFilterBySellingPrice;
    private Boolean isFilterByDepre;
    private Boolean isFilterByDealer;
    /**
     * Set once per view creation from the host type. When false, the categories layout is gone and
     * getCarCategories ignores every isCat flag.
     */
    private boolean isCategoryActive;
    /**
     * Each category flag mirrors the background of its image view, and getCarCategories turns it
     * into one id.
     */
    private Boolean isCatPopular;
    private Boolean isCatEconomic;
    private Boolean isCatFamily;
    private Boolean isCatLowDepre;
    private Boolean isCatSports;
    private Boolean isCatCommercial;
    private Boolean isCatDirect;
    private Boolean isCatCOE;

    /**
     * The argument bundle is empty, and no arguments are read here, so all state comes from the
     * defaults set in onCreateView.
     */
    public static SearchFilterByFragment newInstance() {
        SearchFilterByFragment fragment = new SearchFilterByFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_search_filter_by, container, false);

        // These defaults are set again on every view creation, so choices made before the view was
        // recreated are lost.
        minSellingPrice = SELLING_PRICE_MIN;
        maxSellingPrice = SELLING_PRICE_MAX;
        minDepre = DEPRE_MIN;
        maxDepre = DEPRE_MAX;
        isDealer = null;

        // All three filter switches start off, so an untouched panel makes constructFilterBys
        // return an empty FilterBys.
        isFilterBySellingPrice = false;
        isFilterByDepre = false;
        isFilterByDealer = false;

        // instanceof is already false for null; the null check only makes that case explicit.
        if(getActivity() != null && getActivity() instanceof SearchActivity)
            isCategoryActive = true;
        else
            isCategoryActive = false;

        // The category flags must be set before any click or getCarCategories call, because both
        // unbox them.
        isCatLowDepre = false;
        isCatSports = false;
        isCatFamily = false;
        isCatEconomic = false;
        isCatDirect = false;
        isCatPopular = false;
        isCatCommercial = false;
        isCatCOE = false;

        HashMap<Integer, Boolean> catGenre = new HashMap<>();
        catGenre.put(1, isCatPopular); // popular cars
        catGenre.put(12, isCatCOE); // COE cars
        catGenre.put(10, isCatCommercial); // commercial
        catGenre.put(5, isCatEconomic); // economical
        catGenre.put(13, isCatDirect); // direct owner
        catGenre.put(9, isCatFamily); // family cars
        catGenre.put(8, isCatSports); // sports
        catGenre.put(4, isCatLowDepre); // low depreciation

        //Init Views
        sellingPriceSB = (CrystalRangeSeekbar) rootView.findViewById(R.id.fragment_search_filter_by_price_seekbar);
        sellingPriceSB.setDataType(2).apply();

        // Both seekbars are configured the same way before their listeners are attached.
        depreSB = (CrystalRangeSeekbar) rootView.findViewById(R.id.fragment_search_filter_by_depreciation_seekbar);
        depreSB.setDataType(2).apply();

        sellingPriceMinTV = (CustomFontEditText) rootView.findViewById(R.id.fragment_search_filter_by_price_min_et);
        sellingPriceMaxTV = (CustomFontEditText) rootView.findViewById(R.id.fragment_search_filter_by_price_max_et);
        depreMinTV = (CustomFontEditText) rootView.findViewById(R.id.fragment_search_filter_by_depreciation_min_et);
        depreMaxTV = (CustomFontEditText) rootView.findViewById(R.id.fragment_search_filter_by_depreciation_max_et);

        // The categories layout and its image views are looked up even when categories end up
        // hidden, because reset touches every image view.
        categoriesLayout = (LinearLayout) rootView.findViewById(R.id.filter_by_categories_ll);
        popularCarIV = (ImageView) rootView.findViewById(R.id.filter_by_categories_popular_iv);
        economicCarIV = (ImageView) rootView.findViewById(R.id.filter_by_categories_economic_iv);
        familyCarIV = (ImageView) rootView.findViewById(R.id.filter_by_categories_family_iv);
        lowDepreciationIV = (ImageView) rootView.findViewById(R.id.filter_by_categories_low_depre_iv);
        sportsCarIV = (ImageView) rootView.findViewById(R.id.filter_by_categories_sports_iv);
        commercialCarIV = (ImageView) rootView.findViewById(R.id.filter_by_categories_commercial_iv);
        directOwnerCarIV = (ImageView) rootView.findViewById(R.id.filter_by_categories_direct_owners_iv);
        COECarIV = (ImageView) rootView.findViewById(R.id.filter_by_categories_coe_iv);

        isDealerTV = (CustomFontTextView) rootView.findViewById(R.id.fragment_search_filter_by_dealer_tv);
        isPrivateTV = (CustomFontTextView) rootView.findViewById(R.id.fragment_search_filter_by_private_tv);
        CustomFontTextView resetTV = (CustomFontTextView) rootView.findViewById(R.id.fragment_search_filter_by_reset_tv);
        applyTV = (CustomFontTextView) rootView.findViewById(R.id.fragment_search_filter_by_apply_tv);

        //Initialize attributes
        if(isCategoryActive)
            activateCategories();
        else
            deactivateCategories();

        //Listeners
        sellingPriceSB.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {

                // A field that has focus is left alone, so dragging the thumbs does not overwrite
                // text the user is typing.
                if (!sellingPriceMinTV.isFocused())
                    sellingPriceMinTV.setText(String.valueOf(minValue));

                if (!sellingPriceMaxTV.isFocused())
                    sellingPriceMaxTV.setText(String.valueOf(maxValue));
            }
        });
        // This callback runs when a drag ends. For example, a release at 10000 and 50000 stores
        // those bounds and turns the price filter on. The casts require the seekbar to report Long
        // values; any other Number type throws ClassCastException.
        sellingPriceSB.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {
            @Override
            public void finalValue(Number minValue, Number maxValue) {
                minSellingPrice = (Long) minValue;
                maxSellingPrice = (Long) maxValue;
                isFilterBySellingPrice = true;
            }
        });

        depreSB.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                // Unlike the price listener, both depreciation fields are overwritten on every
                // change, even while focused.
                depreMinTV.setText(String.valueOf(minValue));
                depreMaxTV.setText(String.valueOf(maxValue));
            }
        });
        // Same final-value rule as price: releasing the thumbs stores the bounds and turns the
        // depreciation filter on.
        depreSB.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {
            @Override
            public void finalValue(Number minValue, Number maxValue) {
                minDepre = (Long) minValue;
                maxDepre = (Long) maxValue;
                isFilterByDepre = true;
                Log.d("CRS=>", String.valueOf(minValue) + " : " + String.valueOf(maxValue));
            }
        });

        // The selected state is read back from the background, so the flag and the view stay in
        // step only while the select and unselect helpers are the only code that changes it.
        popularCarIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isCategorySelected(popularCarIV))
                {
                    setCategoryUnselected(popularCarIV);
                    isCatPopular = false;
                }
                else
                {
                    setCategorySelected(popularCarIV);
                    isCatPopular = true;
                }
            }
        });

        // Same toggle pattern as popular: the current background decides whether a click selects
        // or unselects, and the flag follows.
        economicCarIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isCategorySelected(economicCarIV))
                {
                    setCategoryUnselected(economicCarIV);
                    isCatEconomic = false;
                }
                else
                {
                    setCategorySelected(economicCarIV);
                    isCatEconomic = true;
                }
            }
        });

        // Same toggle pattern, for the family flag.
        familyCarIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isCategorySelected(familyCarIV))
                {
                    setCategoryUnselected(familyCarIV);
                    isCatFamily = false;
                }
                else
                {
                    setCategorySelected(familyCarIV);
                    isCatFamily = true;
                }
            }
        });

        // Same toggle pattern, for the low depreciation flag.
        lowDepreciationIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isCategorySelected(lowDepreciationIV))
                {
                    setCategoryUnselected(lowDepreciationIV);
                    isCatLowDepre = false;
                }
                else
                {
                    setCategorySelected(lowDepreciationIV);
                    isCatLowDepre = true;
                }
            }
        });

        // Same toggle pattern, for the sports flag.
        sportsCarIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isCategorySelected(sportsCarIV))
                {
                    setCategoryUnselected(sportsCarIV);
                    isCatSports = false;
                }
                else
                {
                    setCategorySelected(sportsCarIV);
                    isCatSports = true;
                }
            }
        });

        // Same toggle pattern, for the commercial flag.
        commercialCarIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isCategorySelected(commercialCarIV))
                {
                    setCategoryUnselected(commercialCarIV);
                    isCatCommercial = false;
                }
                else
                {
                    setCategorySelected(commercialCarIV);
                    isCatCommercial = true;
                }
            }
        });

        // Same toggle pattern, for the direct owner flag.
        directOwnerCarIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isCategorySelected(directOwnerCarIV))
                {
                    setCategoryUnselected(directOwnerCarIV);
                    isCatDirect = false;
                }
                else
                {
                    setCategorySelected(directOwnerCarIV);
                    isCatDirect = true;
                }
            }
        });

        // Same toggle pattern, for the COE flag.
        COECarIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isCategorySelected(COECarIV))
                {
                    setCategoryUnselected(COECarIV);
                    isCatCOE = false;
                }
                else
                {
                    setCategorySelected(COECarIV);
                    isCatCOE = true;
                }
            }
        });

        // The dealer and private buttons behave like an optional radio pair. Tapping dealer while
        // private is selected switches the filter to isDealer true; tapping dealer again clears
        // the filter.
        isDealerTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if(isDealerSelected())
                {
                    setIsDealerUnselected();
                    // Because selecting either button unselects the other, the filter is cleared
                    // only when neither button is left selected.
                    if(!isPrivateSelected())
                    {
                        isDealer = null;
                        isFilterByDealer = false;
                    }
                }
                else
                {
                    // The other button is unselected first, so at most one of the pair shows as
                    // selected at a time.
                    setIsDealerSelected();
                    setIsPrivateUnselected();
                    isFilterByDealer = true;
                    isDealer = true;
                }
            }
        });

        // Mirror of the dealer handler, except that selecting private sets isDealer to false
        // rather than true.
        isPrivateTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if(isPrivateSelected())
                {
                    setIsPrivateUnselected();
                    if(!isDealerSelected())
                    {
                        isDealer = null;
                        isFilterByDealer = false;
                    }
                }
                else
                {
                    setIsPrivateSelected();
                    setIsDealerUnselected();
                    isFilterByDealer = true;
                    isDealer = false;
                }
            }
        });

        resetTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The seekbars go back to their default bounds. The stored bounds and filter
                // switches are reset separately below, so neither depends on the seekbar
                // callbacks.
                sellingPriceSB.setMinStartValue(SELLING_PRICE_MIN).setMaxStartValue(SELLING_PRICE_MAX).apply();
                depreSB.setMinStartValue(DEPRE_MIN).setMaxStartValue((DEPRE_MAX)).apply();
                // Every toggle background is set back to unselected, so the selection checks agree
                // with the flags cleared below.
                setIsDealerUnselected();
                setIsPrivateUnselected();
                setCategoryUnselected(popularCarIV);
                setCategoryUnselected(economicCarIV);
                setCategoryUnselected(familyCarIV);
                setCategoryUnselected(lowDepreciationIV);
                setCategoryUnselected(sportsCarIV);
                setCategoryUnselected(commercialCarIV);
                setCategoryUnselected(directOwnerCarIV);
                setCategoryUnselected(COECarIV);

                // Field defaults match those set in onCreateView, so after a reset
                // constructFilterBys returns no filters and getCarCategories returns an empty
                // array.
                minSellingPrice = SELLING_PRICE_MIN;
                maxSellingPrice = SELLING_PRICE_MAX;
                minDepre = DEPRE_MIN;
                maxDepre = DEPRE_MAX;
                isDealer = null;
                isFilterBySellingPrice = false;
                isFilterByDepre = false;
                isFilterByDealer = false;

                isCatCOE = false;
                isCatCommercial = false;
                isCatDirect = false;
                isCatEconomic = false;
                isCatFamily = false;
                isCatPopular = false;
                isCatSports = false;
                isCatLowDepre = false;

                // This runs only after every field is cleared, so the apply listener sees the
                // reset state.
                applyTV.callOnClick();
            }
        });

        applyTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        return rootView;
    }

    /**
     * Adds filters in a fixed order: price, then depreciation, then seller type. Each range
     * contributes a gte entry and an lte entry. For example, a price drag ending at 10000 and
     * 50000, with nothing else set, gives sellingprice gte 10000 and sellingprice lte 50000.
     */
    public FilterBys constructFilterBys()
    {
        FilterBys filterBys = new FilterBys(new ArrayList<FilterBy>());

        if(isFilterBySellingPrice)
        {
            FilterBy min = new FilterBy("sellingprice",minSellingPrice.toString(),"gte");
            FilterBy max = new FilterBy("sellingprice",maxSellingPrice.toString(),"lte");
            filterBys.addFilter(min);
            filterBys.addFilter(max);
        }

        if(isFilterByDepre)
        {
            FilterBy min = new FilterBy("depreciation",minDepre.toString(),"gte");
            FilterBy max = new FilterBy("depreciation",maxDepre.toString(),"lte");
            filterBys.addFilter(min);
            filterBys.addFilter(max);
        }

        if(isFilterByDealer)
        {
            // isDealer is non-null here, because every path that sets isFilterByDealer to true
            // also sets isDealer to true or false.
            FilterBy isDealer = new FilterBy("isdealer",this.isDealer.toString(),"eq");
            filterBys.addFilter(isDealer);
        }

        return filterBys;
    }

    /**
     * Returns the ids of the selected categories, in the fixed order of the checks below, not in
     * the order the user clicked them. For example, selecting sports and then popular gives [1,
     * 8].
     */
    public int[] getCarCategories()
    {
        ArrayList<Integer> categories = new ArrayList<>();

        // When categories are inactive, the result is empty even if some flags were set.
        if(isCategoryActive)
        {
            if(isCatPopular)
                categories.add(1);
            if(isCatCOE)
                categories.add(12);
            if(isCatCommercial)
                categories.add(10);
            if(isCatEconomic)
                categories.add(5);
            if(isCatDirect)
                categories.add(13);
            if(isCatLowDepre)
                categories.add(4);
            if(isCatFamily)
                categories.add(9);
            if(isCatSports)
                categories.add(8);
        }
        // Copies the list into a primitive array; with nothing selected, the result has length 0
        // rather than null.
        int[] arr = new int[categories.size()];
        for(int i=0; i< categories.size(); i++)
        {
            arr[i] = categories.get(i);
        }
        return arr;
    }


    /**
     * Compares the drawable constant state of the current background with that of the selected
     * resource; a background set from any other resource counts as unselected.
     */
    private boolean isDealerSelected()
    {
        return isDealerTV.getBackground().getConstantState().equals(getResources().getDrawable(R.drawable.filter_by_dealer_selected_border).getConstantState());
    }
    /**
     * Private uses the same selected drawable as dealer, so the two checks differ only in which
     * view they read.
     */
    private boolean isPrivateSelected()
    {
        return isPrivateTV.getBackground().getConstantState().equals(getResources().getDrawable(R.drawable.filter_by_dealer_selected_border).getConstantState());
    }
    /**
     * Same constant-state comparison as the dealer check, against the category selected drawable.
     */
    private boolean isCategorySelected(ImageView view)
    {
        return (view.getBackground().getConstantState().equals(getResources().getDrawable(R.drawable.filter_by_categories_selected).getConstantState()));
    }

    /**
     * The selected style pairs the selected border with the accent text color; the selection check
     * reads only the border.
     */
    private void setIsDealerSelected()
    {
        isDealerTV.setBackgroundResource(R.drawable.filter_by_dealer_selected_border);
        isDealerTV.setTextColor(getResources().getColor(R.color.accent));
    }
    /**
     * The unselected style pairs the plain border with white text.
     */
    private void setIsDealerUnselected()
    {
        isDealerTV.setBackgroundResource(R.drawable.filter_by_dealer_border);
        isDealerTV.setTextColor(getResources().getColor(R.color.mdtp_white));
    }
    /**
     * Same unselected style as dealer, applied to the private button.
     */
    private void setIsPrivateUnselected()
    {
        isPrivateTV.setBackgroundResource(R.drawable.filter_by_dealer_border);
        isPrivateTV.setTextColor(getResources().getColor(R.color.mdtp_white));
    }
    /**
     * Same selected style as dealer, applied to the private button.
     */
    private void setIsPrivateSelected()
    {
        isPrivateTV.setBackgroundResource(R.drawable.filter_by_dealer_selected_border);
        isPrivateTV.setTextColor(getResources().getColor(R.color.accent));
    }

    /**
     * Only the background changes, and that background is what isCategorySelected reads.
     */
    private void setCategorySelected(ImageView view)
    {
        view.setBackgroundResource(R.drawable.filter_by_categories_selected);
    }
    /**
     * Used by the click handlers and by reset, so it can run on views that are already unselected.
     */
    private void setCategoryUnselected(ImageView view)
    {
        view.setBackgroundResource(R.drawable.filter_by_categories_unselected);
    }

    /**
     * Makes the category toggles visible; getCarCategories reads their flags only while
     * isCategoryActive is true.
     */
    private void activateCategories()
    {
        categoriesLayout.setVisibility(View.VISIBLE);
        Log.d(TAG, "categories enableD");
    }

    /**
     * GONE also removes the layout's space, so the rest of the panel moves up when categories are
     * inactive.
     */
    private void deactivateCategories()
    {
        categoriesLayout.setVisibility(View.GONE);
        Log.d(TAG, "categories disabled");
    }
}
