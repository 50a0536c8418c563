/*
 * Runs an interactive car-loan calculator that keeps a selling price, downpayment, loan term and
 * listing details, and ranks a set of loan packages by monthly instalment. Plus/minus taps and
 * typed text all go through one of three update methods, which clamp the value, recompute the loan
 * amount, rebuild the ranked list through calculate() and then refresh the views and warnings.
 * calculate() relies on filterLoanPackagesForInput() to choose one percentage rate per package
 * from its interest rate bundle, based on the PARF flag, the prorated OMV and the loan-to-price
 * ratio. Per-field focus flags are shared between the focus listeners, the text watchers and the
 * update methods, so a field the user is editing is never rewritten under the cursor.
 */
package ltd.pte.houdini.driven.custom;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import ltd.pte.houdini.driven.MApplication;
import ltd.pte.houdini.driven.adapters.LoanProviderLVAdapter;
import ltd.pte.houdini.driven.misc.Utility;
import ltd.pte.houdini.driven.models.pojo.InterestRateBundle;
import ltd.pte.houdini.driven.models.pojo.LoanDetails;
import ltd.pte.houdini.driven.models.pojo.LoanPackage;

/**
 * Owns no layout of its own: every view is passed into the constructor, which also wires all
 * listeners, so one instance drives one calculator screen for its whole life.
 */
public class LoanCalculatorWithProviders {

    private static final String TAG = "LoanCalculatorProvider";
    /**
     * Picks which interest rate bundle each package supplies: the with-PARF bundle when true, the
     * without-PARF bundle otherwise.
     */
    private boolean listingIsPARF = false;
    /**
     * Remaining years on the listing, used only to prorate the OMV over a ten-year base.
     */
    private double listingYearsLeft = 10;

    /**
     * True while the matching EditText has focus; text watchers only act when it is set, and
     * update methods skip rewriting the field when it is set.
     */
    private boolean isSellingPriceETFocused = false;
    private boolean isDownpaymentETFocused = false;
    private boolean isLoanPeriodETFocused = false;

    /**
     * Step sizes for the plus/minus icons: dollars for price and downpayment, months for the loan
     * period.
     */
    private double sellingPriceIncrementAmt = 100;
    private double sellingPriceDecrementAmt = 100;
    private double downpaymentIncrementAmt  = 100;
    private double downpaymentDecrementAmt  = 100;
    private int loanPeriodIncrementAmt = 1;
    private int loanPeriodDecrementAmt = 1;

    // Loan parameters
    private double sellingPrice;
    private double downpayment;
    /**
     * Always sellingPrice minus downpayment after any update; it goes negative when the
     * downpayment exceeds the price, as both are only floored at zero.
     */
    private double loanAmount;
    private int loanPeriod;
    private double ir;

    // Listing values
    private double listingOmv;
    /**
     * listingOmv * listingYearsLeft / 10, fixed at construction; e.g. an OMV of 30,000 with 5
     * years left gives 15,000.
     */
    private double listingProratedOmv;

    /**
     * Input packages in caller order; filterLoanPackagesForInput() walks this list once per
     * recalculation.
     */
    private List<LoanPackage> loanPackages;
    /**
     * Latest result of calculate(), sorted by ascending monthly instalment; replaced with a new
     * list on every update.
     */
    private List<Pair<LoanPackage, LoanDetails>> loanPackagesWithDetails;

    // Formatters
    private  DecimalFormat moneyFormatter;

    // Interactive views
    private EditText sellingPrice_et;
    private EditText ir_et;

    private EditText loanPeriod_et;
    private EditText downpayment_et;

    private ImageView sellingPricePlus_iv;
    private ImageView sellingPriceMinus_iv;

    private ImageView loanPeriodPlus_iv;
    private ImageView loanPeriodMinus_iv;

    private ImageView irPlus_iv;
    private ImageView irMinus_iv;

    private ImageView downpaymentPlus_iv;
    private ImageView downpaymentMinus_iv;

    private TextView cal_loanAmount_tv;

    private ListView loanProvidersLV;
    private LoanProviderLVAdapter loanProviderLVAdapter;

    LinearLayout warnings_ll;
    private TextView warnings_tv;

    /**
     * Initial values are shown as given, without the clamping the update methods apply, so the
     * starting loan period may lie outside 12 to 84 months until the user first changes it.
     */
    public LoanCalculatorWithProviders(Context context,
                                       EditText sellingPrice_et, EditText ir_et, EditText loanPeriod_et,
                                       EditText downpayment_et, ImageView sellingPricePlus_iv, ImageView sellingPriceMinus_iv,
                                       ImageView loanPeriodPlus_iv, ImageView loanPeriodMinus_iv, ImageView irPlus_iv,
                                       ImageView irMinus_iv, RelativeLayout hiddenLayout, ImageView downpaymentPlus_iv,
                                       ImageView downpaymentMinus_iv, RelativeLayout contentLayout,
                                       TextView cal_loanAmount_tv, LinearLayout warnings_ll,
                                       TextView warnings_tv, ListView loanProvidersLV,
                                       double sellingPrice, double ir, int loanPeriod, double downpayment,
                                       double listingOmv, boolean listingIsPARF, double listingYearsLeft,
                                       List<LoanPackage> loanPackages) {
        this.sellingPrice_et = sellingPrice_et;
        this.ir_et = ir_et;
        this.loanPeriod_et = loanPeriod_et;
        this.downpayment_et = downpayment_et;
        this.sellingPricePlus_iv = sellingPricePlus_iv;
        this.sellingPriceMinus_iv = sellingPriceMinus_iv;
        this.loanPeriodPlus_iv = loanPeriodPlus_iv;
        this.loanPeriodMinus_iv = loanPeriodMinus_iv;
        this.irPlus_iv = irPlus_iv;
        this.irMinus_iv = irMinus_iv;
        this.downpaymentPlus_iv = downpaymentPlus_iv;
        this.downpaymentMinus_iv = downpaymentMinus_iv;
        this.cal_loanAmount_tv = cal_loanAmount_tv;
        this.loanProvidersLV = loanProvidersLV;
        this.warnings_ll = warnings_ll;
        this.warnings_tv = warnings_tv;

        // Initialize input values
        this.loanAmount = sellingPrice - downpayment;
        // The loan amount above is computed from the parameters rather than the fields, so the
        // order against these assignments does not matter.
        this.sellingPrice = sellingPrice;
        this.ir = ir;
        this.loanPeriod = loanPeriod;
        this.downpayment = downpayment;

        // Initialize listing values
        this.listingIsPARF = listingIsPARF;
        this.listingOmv = listingOmv;
        this.listingYearsLeft = listingYearsLeft;
        // Divides by 10.0 so the result stays fractional; e.g. 25,000 OMV with 8.5 years left
        // gives 21,250, which counts as high OMV.
        this.listingProratedOmv = listingOmv * listingYearsLeft / 10.0;

        // Initialize loan packages
        this.loanPackages = loanPackages;

        // Must run before any setText below, since they all format through moneyFormatter.
        initMoneyFormatter();
        cal_loanAmount_tv.setText(this.moneyFormatter.format(loanAmount));
        this.sellingPrice_et.setText(this.moneyFormatter.format(this.sellingPrice));
        this.downpayment_et.setText(this.moneyFormatter.format(this.downpayment));
        this.ir_et.setText(String.format("%.2f", this.ir) + " %");
        // The rate field is display only: it shows the best package's rate and is set by
        // updateView(), never typed into.
        this.ir_et.setFocusable(false);
        this.loanPeriod_et.setText(String.valueOf(this.loanPeriod) + " months");
        contentLayout.setVisibility(View.VISIBLE);

        // Setup of event handlers for user interactions
        sellingPricePlus_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap goes through the same update path as typed input, so clamping and
                // recalculation stay in one place.
                updateSellingPrice(LoanCalculatorWithProviders.this.sellingPrice + sellingPriceIncrementAmt);
            }
        });

        sellingPriceMinus_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap below zero is floored to 0 inside updateSellingPrice, e.g. 50 minus 100
                // gives 0.
                updateSellingPrice(LoanCalculatorWithProviders.this.sellingPrice - sellingPriceDecrementAmt);
            }
        });

        // Hide the interest rate plus and minus icons
        irPlus_iv.setVisibility(View.GONE);
        irMinus_iv.setVisibility(View.GONE);

        // Hide the interestRate layout
        hiddenLayout.setVisibility(View.GONE);

        loanPeriodPlus_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The period is clamped inside updateLoanPeriod, so tapping plus at 84 months
                // stays at 84.
                updateLoanPeriod(LoanCalculatorWithProviders.this.loanPeriod + loanPeriodIncrementAmt);
            }
        });

        loanPeriodMinus_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateLoanPeriod(LoanCalculatorWithProviders.this.loanPeriod - loanPeriodDecrementAmt);
            }
        });

        downpaymentPlus_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDownpayment(LoanCalculatorWithProviders.this.downpayment + downpaymentIncrementAmt);
            }
        });

        downpaymentMinus_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDownpayment(LoanCalculatorWithProviders.this.downpayment - downpaymentDecrementAmt);
            }
        });


        /* While a field is focused its formatting is stripped so the user can edit the raw number. When focus
         * is lost the value is formatted again: a dollar value for sellingPrice and downpayment, while loanPeriod
         * is shown as an integer value with " months" appended at the end. */

        /** Listener for sellingPrice field **/
        sellingPrice_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The flag is raised before the stripped text is set, so the text watcher sees
                    // that setText and recalculates from the plain number, e.g. "$45,000" becomes
                    // "45000".
                    isSellingPriceETFocused = true;
                    sellingPrice_et.setText(stringToNumber(sellingPrice_et.getText().toString()));
                } else {
                    // The flag is cleared before the formatted text is set, so the watcher ignores
                    // "$45,000", which Double.valueOf could not parse.
                    isSellingPriceETFocused = false;
                    Utility.hideKeyboard(MApplication.getAppContext(), v);     // Automatically hide the keyboard when focus is lost
                    // Shows the stored value, not the typed text, so any clamping done while
                    // typing (such as a negative floored to 0) appears once focus leaves.
                    sellingPrice_et.setText(moneyFormatter.format(LoanCalculatorWithProviders.this.sellingPrice));
                }
            }
        });

        /** Listener for downpayment field **/
        downpayment_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    isDownpaymentETFocused = true;
                    // Same order as the selling price field: flag first, then stripped text, so
                    // editing starts from a plain number.
                    downpayment_et.setText(stringToNumber(downpayment_et.getText().toString()));
                } else {
                    isDownpaymentETFocused = false;
                    Utility.hideKeyboard(MApplication.getAppContext(), v);
                    downpayment_et.setText(moneyFormatter.format(LoanCalculatorWithProviders.this.downpayment));
                }
            }
        });

        /** Listener for loanPeriod field **/
        loanPeriod_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    isLoanPeriodETFocused = true;
                    // Strips " months" so "60 months" becomes "60" and Integer.valueOf can parse
                    // it in the watcher below.
                    loanPeriod_et.setText(stringToNumber(loanPeriod_et.getText().toString()));
                } else {
                    isLoanPeriodETFocused = false;
                    Utility.hideKeyboard(MApplication.getAppContext(), v);
                    loanPeriod_et.setText(String.valueOf(LoanCalculatorWithProviders.this.loanPeriod) + " months");
                }
            }
        });

        this.sellingPrice_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The listeners are attached after the initial setText calls, and this check also
                // skips programmatic formatted text, so only text typed into a focused field
                // triggers recalculation.
                if (isSellingPriceETFocused) {
                    try {
                        // Empty text or a lone "-" throws here, which is logged and leaves the
                        // last valid price in place.
                        double value = Double.valueOf(s.toString());
                        updateSellingPrice(value);

                    } catch (NumberFormatException exception) {
                        // A bad keystroke only logs; the field keeps the text and the model keeps
                        // the previous value.
                        Log.e("LoanCalculator", exception.getMessage());
                    }
                }
            }
        });

        this.loanPeriod_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isLoanPeriodETFocused) {
                    try {
                        // Each keystroke is applied at once and clamped, e.g. typing "6" on the
                        // way to "60" sets 12 months for a moment; the field text is not rewritten
                        // while focused, and shows the clamped value after focus leaves.
                        int value = Integer.valueOf(s.toString());
                        updateLoanPeriod(value);

                    } catch (NumberFormatException exception) {
                        Log.e("LoanCalculator", exception.getMessage());
                    }
                }
            }
        });

        this.downpayment_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isDownpaymentETFocused) {
                    try {
                        double value = Double.valueOf(s.toString());
                        // Repeats the focus check made above; the result is the same either way.
                        if (isDownpaymentETFocused)
                            updateDownpayment(value);
                    } catch (NumberFormatException exception) {
                        Log.e("LoanCalculator", exception.getMessage());
                    }
                }
            }
        });


        /**
         * Listview impl
         * First populate the listview with initial data before converting to static height
         */
        loanPackagesWithDetails = calculate();
        // The adapter is built from the first calculate() result so the list has rows before its
        // height is fixed.
        loanProviderLVAdapter = new LoanProviderLVAdapter(context, loanPackagesWithDetails, loanProvidersLV);
        loanProvidersLV.setAdapter(loanProviderLVAdapter);
        // Sets the list height from its current rows, matching the Javadoc above that the height
        // is made static after the initial data is loaded.
        loanProviderLVAdapter.setListViewHeightBasedOnChildren();

        // Shows or hides the warning box for the starting values, before any user input.
        updateWarnings();
    }

    /**
     * Builds one LoanDetails per package from the current loanAmount, downpayment and loanPeriod,
     * using flat-rate interest, and returns them sorted by monthly instalment, cheapest first.
     */
    private List<Pair<LoanPackage, LoanDetails>> calculate() {

        // Rates arrive as percentages in the same order as loanPackages; sorting happens only
        // after all details are built.
        List<Pair<LoanPackage, Double>> irOfLoanPackages = filterLoanPackagesForInput();
        final List<Pair<LoanPackage, LoanDetails>> loanPackagesWithDetails = new ArrayList<>();

        for (Pair<LoanPackage, Double> loanPackageWithRate : irOfLoanPackages) {

            LoanDetails loanDetails = new LoanDetails();

            // Turns the percentage into a fraction, e.g. 2.5 becomes 0.025.
            double interestRate = (Double) loanPackageWithRate.second / 100;

            int totalInstalments = loanPeriod;
            // Flat interest on the full amount for the whole term, spread evenly: 50,000 at 2.5%
            // over 60 months gives 50,000 * (1 + 0.025 * 5) / 60 = 937.50 a month.
            double monthlyInstalment = (loanAmount * (1 + interestRate * (totalInstalments / 12.0))) / totalInstalments;
            double totalMonthlyInstalment = monthlyInstalment * totalInstalments;

            loanDetails.setLoanInterestRate(loanPackageWithRate.second);
            loanDetails.setLoanAmount(loanAmount);
            loanDetails.setLoanDownpayment(downpayment);
            loanDetails.setLoanDuration(loanPeriod);
            // Total repaid minus principal; for the example above 937.50 * 60 - 50,000 = 6,250.
            loanDetails.setLoanInterestAmount(totalMonthlyInstalment - loanAmount);
            loanDetails.setLoanMonthlyInstalment(monthlyInstalment);

            loanPackagesWithDetails.add(new Pair<>(loanPackageWithRate.first, loanDetails));
        }

        // Sort from lowest to highest based on monthly instalment
        Collections.sort(loanPackagesWithDetails, new Comparator<Pair<LoanPackage, LoanDetails>>() {
            // Ascending by monthly instalment; Collections.sort is stable, so equal instalments
            // keep package order, and with a positive loan amount this is the same as ordering by
            // rate.
            @Override
            public int compare(Pair<LoanPackage, LoanDetails> o1, Pair<LoanPackage, LoanDetails> o2) {
                if (o2.second.getLoanMonthlyInstalment() > o1.second.getLoanMonthlyInstalment()) {
                    return -1;
                } else if (o2.second.getLoanMonthlyInstalment() == o1.second.getLoanMonthlyInstalment()) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });

        return loanPackagesWithDetails;
    }

    /**
     * Chooses one percentage rate per package, in loanPackages order, with no packages dropped
     * despite the name.
     */
    private List<Pair<LoanPackage, Double>> filterLoanPackagesForInput() {

        List<Pair<LoanPackage, Double>> irOfLoanPackages = new ArrayList<>();

        for (LoanPackage lp : this.loanPackages) {

            // Kept when no branch below matches, e.g. a term outside 1 to 84 months in the tiered
            // branch, or a NaN loan ratio.
            Double interestRate = 2.98;                                                                    // default value
            // Recomputed for every package although it does not change between them; e.g. 70,000
            // loan on a 100,000 price gives 70.
            double loanPercentageOfSellingPrice = getLoanPercentageOfSellingPrice(loanAmount, sellingPrice);        // determine the loan percentage of selling price
            InterestRateBundle interestRateBundle;
            // Both PARF branches apply the same thresholds and differ only in the bundle read.
            if (this.listingIsPARF) {
                interestRateBundle = lp.getInterestRateForUsedCarWithParf();
                // High OMV uses a lower tiered ceiling (60%) than low OMV (70%), so the same ratio
                // can land in a premium band in one case and a term rate in the other.
                if (isHighOmv()) {
                    // Up to this ratio the rate depends only on the loan term, in twelve-month
                    // tiers up to 84 months.
                    if (loanPercentageOfSellingPrice <= 60) {
                        if (loanPeriod > 0 && loanPeriod <= 12) {        // up to 1 year
                            interestRate = interestRateBundle.getMonths12();
                        } else if (12 < loanPeriod && loanPeriod <= 24) { // up to 2 years
                            interestRate = interestRateBundle.getMonths24();
                        } else if (24 < loanPeriod && loanPeriod <= 36) { // up to 3 years
                            interestRate = interestRateBundle.getMonths36();
                        } else if (36 < loanPeriod && loanPeriod <= 48) { // up to 4 years
                            interestRate = interestRateBundle.getMonths48();
                        } else if (48 < loanPeriod && loanPeriod <= 60) { // up to 5 years
                            interestRate = interestRateBundle.getMonths60();
                        } else if (60 < loanPeriod && loanPeriod <= 72) { // up to 6 years
                            interestRate = interestRateBundle.getMonths72();
                        } else if (72 < loanPeriod && loanPeriod <= 84) { // up to 7 years
                            interestRate = interestRateBundle.getMonths84();
                        }
                    } else if (loanPercentageOfSellingPrice > 60 && loanPercentageOfSellingPrice <= 65) {
                        // Above 60% the rate depends only on the ratio band, not the term, e.g.
                        // 70% on a high-OMV listing reads premium70ForHighOmv.
                        interestRate = interestRateBundle.getPremium65ForHighOmv();
                    } else if (loanPercentageOfSellingPrice > 65 && loanPercentageOfSellingPrice <= 70) {
                        interestRate = interestRateBundle.getPremium70ForHighOmv();
                    } else if (loanPercentageOfSellingPrice > 70 && loanPercentageOfSellingPrice <= 75) {
                        interestRate = interestRateBundle.getPremium75ForHighOmv();
                    } else if (loanPercentageOfSellingPrice > 75 && loanPercentageOfSellingPrice <= 80) {
                        interestRate = interestRateBundle.getPremium80ForHighOmv();
                    } else if (loanPercentageOfSellingPrice > 80 && loanPercentageOfSellingPrice <= 85) {
                        interestRate = interestRateBundle.getPremium85ForHighOmv();
                    } else if (loanPercentageOfSellingPrice > 85) {
                        // Ratios above 85% reuse the 85% band rate, so every ratio above 80 gets
                        // the same rate.
                        interestRate = interestRateBundle.getPremium85ForHighOmv();
                    }

                } else {
                    // For low OMV the tiered rates reach up to 70%, e.g. 70% over 60 months reads
                    // months60.
                    if (loanPercentageOfSellingPrice <= 70) {
                        if (loanPeriod > 0 && loanPeriod <= 12) {        // up to 1 year
                            interestRate = interestRateBundle.getMonths12();
                        } else if (12 < loanPeriod && loanPeriod <= 24) { // up to 2 years
                            interestRate = interestRateBundle.getMonths24();
                        } else if (24 < loanPeriod && loanPeriod <= 36) { // up to 3 years
                            interestRate = interestRateBundle.getMonths36();
                        } else if (36 < loanPeriod && loanPeriod <= 48) { // up to 4 years
                            interestRate = interestRateBundle.getMonths48();
                        } else if (48 < loanPeriod && loanPeriod <= 60) { // up to 5 years
                            interestRate = interestRateBundle.getMonths60();
                        } else if (60 < loanPeriod && loanPeriod <= 72) { // up to 6 years
                            interestRate = interestRateBundle.getMonths72();
                        } else if (72 < loanPeriod && loanPeriod <= 84) { // up to 7 years
                            interestRate = interestRateBundle.getMonths84();
                        }
                    } else if (loanPercentageOfSellingPrice > 70 && loanPercentageOfSellingPrice <= 75) {
                        interestRate = interestRateBundle.getPremium75ForLowOmv();
                    } else if (loanPercentageOfSellingPrice > 75 && loanPercentageOfSellingPrice <= 80) {
                        interestRate = interestRateBundle.getPremium80ForLowOmv();
                    } else if (loanPercentageOfSellingPrice > 80 && loanPercentageOfSellingPrice <= 85) {
                        interestRate = interestRateBundle.getPremium85ForLowOmv();
                    } else if (loanPercentageOfSellingPrice > 85) {
                        interestRate = interestRateBundle.getPremium85ForLowOmv();
                    }
                }
            } else {

                // Mirrors the PARF branch exactly, reading the without-PARF bundle instead.
                interestRateBundle = lp.getInterestRateForUsedCarWithoutParf();
                if (isHighOmv()) {
                    if (loanPercentageOfSellingPrice <= 60) {
                        if (loanPeriod > 0 && loanPeriod <= 12) {        // up to 1 year
                            interestRate = interestRateBundle.getMonths12();
                        } else if (12 < loanPeriod && loanPeriod <= 24) { // up to 2 years
                            interestRate = interestRateBundle.getMonths24();
                        } else if (24 < loanPeriod && loanPeriod <= 36) { // up to 3 years
                            interestRate = interestRateBundle.getMonths36();
                        } else if (36 < loanPeriod && loanPeriod <= 48) { // up to 4 years
                            interestRate = interestRateBundle.getMonths48();
                        } else if (48 < loanPeriod && loanPeriod <= 60) { // up to 5 years
                            interestRate = interestRateBundle.getMonths60();
                        } else if (60 < loanPeriod && loanPeriod <= 72) { // up to 6 years
                            interestRate = interestRateBundle.getMonths72();
                        } else if (72 < loanPeriod && loanPeriod <= 84) { // up to 7 years
                            interestRate = interestRateBundle.getMonths84();
                        }
                    } else if (loanPercentageOfSellingPrice > 60 && loanPercentageOfSellingPrice <= 65) {
                        interestRate = interestRateBundle.getPremium65ForHighOmv();
                    } else if (loanPercentageOfSellingPrice > 65 && loanPercentageOfSellingPrice <= 70) {
                        interestRate = interestRateBundle.getPremium70ForHighOmv();
                    } else if (loanPercentageOfSellingPrice > 70 && loanPercentageOfSellingPrice <= 75) {
                        interestRate = interestRateBundle.getPremium75ForHighOmv();
                    } else if (loanPercentageOfSellingPrice > 75 && loanPercentageOfSellingPrice <= 80) {
                        interestRate = interestRateBundle.getPremium80ForHighOmv();
                    } else if (loanPercentageOfSellingPrice > 80 && loanPercentageOfSellingPrice <= 85) {
                        interestRate = interestRateBundle.getPremium85ForHighOmv();
                    } else if (loanPercentageOfSellingPrice > 85) {
                        interestRate = interestRateBundle.getPremium85ForHighOmv();
                    }

                } else {
                    if (loanPercentageOfSellingPrice <= 70) {
                        if (loanPeriod > 0 && loanPeriod <= 12) {        // up to 1 year
                            interestRate = interestRateBundle.getMonths12();
                        } else if (12 < loanPeriod && loanPeriod <= 24) { // up to 2 years
                            interestRate = interestRateBundle.getMonths24();
                        } else if (24 < loanPeriod && loanPeriod <= 36) { // up to 3 years
                            interestRate = interestRateBundle.getMonths36();
                        } else if (36 < loanPeriod && loanPeriod <= 48) { // up to 4 years
                            interestRate = interestRateBundle.getMonths48();
                        } else if (48 < loanPeriod && loanPeriod <= 60) { // up to 5 years
                            interestRate = interestRateBundle.getMonths60();
                        } else if (60 < loanPeriod && loanPeriod <= 72) { // up to 6 years
                            interestRate = interestRateBundle.getMonths72();
                        } else if (72 < loanPeriod && loanPeriod <= 84) { // up to 7 years
                            interestRate = interestRateBundle.getMonths84();
                        }
                    } else if (loanPercentageOfSellingPrice > 70 && loanPercentageOfSellingPrice <= 75) {
                        interestRate = interestRateBundle.getPremium75ForLowOmv();
                    } else if (loanPercentageOfSellingPrice > 75 && loanPercentageOfSellingPrice <= 80) {
                        interestRate = interestRateBundle.getPremium80ForLowOmv();
                    } else if (loanPercentageOfSellingPrice > 80 && loanPercentageOfSellingPrice <= 85) {
                        interestRate = interestRateBundle.getPremium85ForLowOmv();
                    } else if (loanPercentageOfSellingPrice > 85) {
                        interestRate = interestRateBundle.getPremium85ForLowOmv();
                    }
                }
            }

            // Logs each package with the rate it was given at error level, which helps when
            // checking which band was chosen.
            Log.e(TAG, lp.toString() + " " + interestRate);
            // One pair per package, so the result has the same size and order as loanPackages.
            irOfLoanPackages.add(new Pair<>(lp, interestRate));
        }

        return irOfLoanPackages;
    }

    public LoanProviderLVAdapter getLoanProviderLVAdapter() {
        return loanProviderLVAdapter;
    }

    /**
     * Reads from the adapter, so this reflects the rows last passed to it by the constructor or
     * updateView().
     */
    public ArrayList<Pair<LoanPackage, LoanDetails>> getAllLoanProvidersWithDetails(){
        return this.loanProviderLVAdapter.getAllLoanProvidersWithDetails();
    }

    /**
     * Selection state lives in the adapter; this class only forwards the call.
     */
    public ArrayList<Pair<LoanPackage, LoanDetails>> getSelectedLoanProviders() {
        return this.loanProviderLVAdapter.getSelectedLoanProviders();
    }

    /**
     * May be negative when the downpayment exceeds the selling price.
     */
    public double getLoanAmount() {
        return loanAmount;
    }

    /**
     * Single path for price changes from taps and typing: floor, recompute the loan amount,
     * refresh the field if not being edited, then recalculate and redraw.
     */
    private void updateSellingPrice(double sellingPrice) {

        // Floors at zero only; there is no upper bound, and a zero price makes the loan ratio
        // infinite or NaN in the rate lookup.
        this.sellingPrice = Math.max(0, sellingPrice);
        this.loanAmount = this.sellingPrice - downpayment; // negative if the downpayment exceeds the selling price

        // Skipped while focused so the user's text and cursor are not replaced mid-edit, which
        // would also retrigger the text watcher.
        if (!isSellingPriceETFocused)
            sellingPrice_et.setText(moneyFormatter.format(this.sellingPrice));

        // The rate lookup depends on the loan ratio, so packages are recalculated even when only
        // the price moved.
        loanPackagesWithDetails = calculate();
        updateView();
    }

    /**
     * Same sequence as updateSellingPrice, for the downpayment.
     */
    private void updateDownpayment(double downpayment) {
        // A downpayment above the price is allowed, leaving a negative loan amount and the
        // smallest-loan warning.
        this.downpayment = Math.max(0, downpayment);
        this.loanAmount = this.sellingPrice - this.downpayment;
        // Left as typed while focused; the focus listener formats it when focus leaves.
        if (!isDownpaymentETFocused)
            downpayment_et.setText(moneyFormatter.format(this.downpayment));

        loanPackagesWithDetails = calculate();
        updateView();
    }

    /**
     * Same sequence as the other update methods; the loan amount is unchanged here, but rates and
     * instalments depend on the term.
     */
    private void updateLoanPeriod(int loanPeriod) {

        // E.g. 6 becomes 12 and 100 becomes 84, so after any update the calculate() divisor is
        // never zero.
        this.loanPeriod = Math.max(12, Math.min(84, loanPeriod)); // Clamp the loan term to 12 - 84 months
        // The watcher parses only the bare number while focused, so " months" is added only when
        // the field is not being edited.
        if (!isLoanPeriodETFocused)
            this.loanPeriod_et.setText(String.valueOf(this.loanPeriod) + " months");

        loanPackagesWithDetails = calculate();
        updateView();
    }

    /**
     * Pushes the current model to every display: loan amount, best rate, package list and
     * warnings.
     */
    private void updateView() {

        cal_loanAmount_tv.setText(moneyFormatter.format(loanAmount));

        // Index 0 is the cheapest monthly instalment after sorting, so the rate field shows that
        // package's rate; with no packages it shows "N/A".
        if (this.loanPackagesWithDetails.size() > 0) {
            ir_et.setText(String.format("%.2f", (loanPackagesWithDetails.get(0).second.getLoanInterestRate())) + " %");
        }

        else
            ir_et.setText("N/A");

        // Replaces the adapter rows with the new list, then notifies so the ListView redraws with
        // the new order and values.
        this.loanProviderLVAdapter.clear();
        this.loanProviderLVAdapter.addAll(loanPackagesWithDetails);
        this.loanProviderLVAdapter.notifyDataSetChanged();

        updateWarnings();
    }

    private void updateWarnings() {
        // Only one of the first three messages can be added since they form an else-if chain, e.g.
        // a 15,000 loan adds only the admin fee message; the 84-month check is separate.
        ArrayList<String> listItems = new ArrayList<>();

        // Update the minimum loan warnings
        if (this.loanAmount < 10000)
            listItems.add("Most loan providers have a minimum loan amount of $10,000");
        else if (this.loanAmount < 20000)
            listItems.add("An admin fee of at least $200 is applicable if the loan amount is below $20,000");
        else if (this.loanPeriod < 12)
            listItems.add("An admin fee of at least $200 is applicable if the loan term is less than 12 months");

        // Kept apart from the chain above so it can show together with a loan amount warning.
        if (this.loanPeriod > 84)
            listItems.add("The maximum loan term set by MAS is 7 years (84 months)");

        // An empty list hides the whole warning box; otherwise all messages are shown one per
        // line.
        warnings_ll.setVisibility(listItems.isEmpty() ? View.GONE : View.VISIBLE);
        warnings_tv.setText(TextUtils.join("\n", listItems));
    }

    /**
     * Builds a US-dollar formatter with whole dollars, e.g. 45000 is shown as "$45,000".
     */
    private void initMoneyFormatter() {
        moneyFormatter = (DecimalFormat) NumberFormat.getCurrencyInstance(Locale.US);
        String symbol = moneyFormatter.getCurrency().getSymbol();
        // Forces negatives to show as a leading minus before the symbol, e.g. -5000 as "-$5,000",
        // with nothing after.
        moneyFormatter.setNegativePrefix("-" + symbol);
        moneyFormatter.setNegativeSuffix("");
        // Drops cents, so values are rounded to whole dollars for display only; the stored doubles
        // keep their fraction.
        moneyFormatter.setMaximumFractionDigits(0);
    }

    /**
     * Strictly above 20,000 prorated OMV counts as high, so exactly 20,000 uses the low-OMV rules.
     */
    private boolean isHighOmv() {
        return this.listingProratedOmv > 20000;
    }

    /**
     * Removes the characters this class adds when formatting, e.g. "$45,000" becomes "45000" and
     * "60 months" becomes "60"; a minus sign is kept, so "-$5,000" becomes "-5000".
     */
    private String stringToNumber(String s) {
        return s.replace("$", "").replace(",", "").replace("+", "")
                .replace("%", "").replace("months", "").trim();
    }

    /**
     * Returns a percentage, e.g. 70,000 / 100,000 * 100 = 70; a zero price gives infinity, or NaN
     * when the loan is also zero.
     */
    private double getLoanPercentageOfSellingPrice(double loanAmount, double sellingPrice) {
        return  (loanAmount / sellingPrice) * 100;
    }

}
