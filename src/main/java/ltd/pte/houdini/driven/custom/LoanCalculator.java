/*
 * Keeps a loan estimate in step with four editable inputs (selling price, interest rate, loan
 * period and downpayment), each driven by its own EditText and a pair of plus/minus ImageViews.
 * Every change, from a click or from typing, goes through one of the update methods. That method
 * clamps the new value, recomputes loanAmount where needed, runs calculate() for the flat-rate
 * figures and then updateView() to refresh the result TextViews and warnings. Per-field focus
 * flags are shared by the focus listeners, text watchers and update methods: while a field is
 * focused its text is a plain number parsed on each edit, and once focus leaves it is rewritten in
 * formatted form.
 */
package ltd.pte.houdini.driven.custom;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import ltd.pte.houdini.driven.MApplication;
import ltd.pte.houdini.driven.misc.Utility;

/**
 * The caller hands every view and starting value to the constructor; after that the instance works
 * only through the listeners it attaches, and results are read through the getters.
 */
public class LoanCalculator {

    private static double DEFAULT_IR = 2.98;
    private static double DEFAULT_LOAN_PERIOD = 60;
    private double ir, loanAmount, totalAmount, monthlyInstalment, downpayment, sellingPrice, irAmount;
    private int loanPeriod;
    /**
     * Step sizes for the plus/minus ImageViews: 100 for the money fields, 0.01 percentage points
     * for the rate and 1 month for the period.
     */
    private double sellingPriceIncrementAmt = 100;
    private double sellingPriceDecrementAmt = 100;
    private double irIncrementAmt = 0.01;
    private double irDecrementAmt = 0.01;
    private double downpaymentIncrementAmt = 100;
    private double downpaymentDecrementAmt = 100;
    private int loanPeriodIncrementAmt = 1;
    private int loanPeriodDecrementAmt = 1;

    /**
     * Built by initMoneyFormatter() and used for every money amount, both in the EditTexts and in
     * the result TextViews.
     */
    private DecimalFormat moneyFormatter;

    /**
     * Each flag is true while its EditText has focus. The text watcher parses input only while its
     * flag is set, and the update method rewrites the EditText only while it is clear.
     */
    private boolean isSellingPriceETFocused = false;
    private boolean isInterestRateETFocused = false;
    private boolean isDownpaymentETFocused = false;
    private boolean isLoanPeriodETFocused = false;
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
    private TextView loanAmount_tv;
    private TextView totalAmount_tv;
    private TextView irAmount_tv;
    private TextView monthlyInstalment_tv;
    LinearLayout warnings_ll;
    private TextView warnings_tv;

    /**
     * LoanCalculator is intended as a general-purpose calculator to estimate payment based on
     * user's entries
     * All the configuration stuffs would be done in the instantiation
     * @param sellingPrice_et EditText for Selling price
     * @param ir_et EditText for Interest rate
     * @param loanPeriod_et EditText for Loan period
     * @param downpayment_et EditText for Downpayment
     * @param sellingPricePlus_iv ImageView for increasing selling price
     * @param sellingPriceMinus_iv ImageView for decreasing selling price
     * @param loanPeriodPlus_iv ImageView for increasing loan period
     * @param loanPeriodMinus_iv ImageView for decreasing loan period
     * @param irPlus_iv ImageView for increasing interest rate
     * @param irMinus_iv ImageView for decreasing interest rate
     * @param downpaymentPlus_iv ImageView for increasing downpayment
     * @param downpaymentMinus_iv ImageView for decreasing downpayment
     * @param outerContainer Outer layout, hidden on creation
     * @param extraSpace Extra view, hidden on creation
     * @param warnings_ll Layout in which contains the warning
     * @param warnings_tv TextView to show the warning message
     * @param loanAmount_tv Loan amount
     * @param totalAmount_tv Total payment at the end of the loan term
     * @param irAmount_tv Total interest (excl. admin fee)
     * @param monthlyInstalment_tv Monthly instalment
     * @param sellingPrice Selling price
     * @param ir Effective Interest rate
     * @param loanPeriod Loan period in months
     * @param downpayment Downpayment
     */
    public LoanCalculator(EditText sellingPrice_et, EditText ir_et, EditText loanPeriod_et,
                          EditText downpayment_et, ImageView sellingPricePlus_iv,
                          ImageView sellingPriceMinus_iv, ImageView loanPeriodPlus_iv,
                          ImageView loanPeriodMinus_iv, ImageView irPlus_iv, ImageView irMinus_iv,
                          ImageView downpaymentPlus_iv, ImageView downpaymentMinus_iv, RelativeLayout outerContainer,
                          TextView extraSpace, LinearLayout warnings_ll, TextView warnings_tv, 
                          TextView loanAmount_tv, TextView totalAmount_tv, TextView irAmount_tv,
                          TextView monthlyInstalment_tv, double sellingPrice, double ir, int loanPeriod, double downpayment) {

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
        this.loanAmount_tv = loanAmount_tv;
        this.totalAmount_tv = totalAmount_tv;
        this.irAmount_tv = irAmount_tv;
        this.monthlyInstalment_tv = monthlyInstalment_tv;
        this.warnings_ll = warnings_ll;
        this.warnings_tv = warnings_tv;

        // loanAmount is computed from the raw arguments, and none of the starting values pass
        // through the update methods, so nothing here is clamped: loanAmount can be negative and
        // loanPeriod can start outside 12 to 84.
        loanAmount = sellingPrice - downpayment;
        this.sellingPrice = sellingPrice;
        this.ir = ir;
        this.loanPeriod = loanPeriod;
        this.downpayment = downpayment;
        // The formatter must exist before the setText calls below use it.
        initMoneyFormatter();
        loanAmount_tv.setText(moneyFormatter.format(loanAmount));
        // These setText calls happen before any text watcher is attached, so they do not trigger
        // parsing.
        this.sellingPrice_et.setText(moneyFormatter.format(this.sellingPrice));
        this.downpayment_et.setText(moneyFormatter.format(this.downpayment));
        // The rate is shown with two decimals and a trailing " %", so 2.98 becomes "2.98 %"; the
        // period is shown as, for example, "60 months".
        this.ir_et.setText(String.format(Locale.US, "%.2f", this.ir) + " %");
        this.loanPeriod_et.setText(String.valueOf(this.loanPeriod) + " months");
        outerContainer.setVisibility(View.GONE);
        extraSpace.setVisibility(View.GONE);

        // Each plus/minus button passes the current value shifted by its step to the matching
        // update method, which does the clamping. Pressing minus at a selling price of 0 therefore
        // leaves it at 0.
        sellingPricePlus_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSellingPrice(LoanCalculator.this.sellingPrice + sellingPriceIncrementAmt);
            }
        });

        sellingPriceMinus_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSellingPrice(LoanCalculator.this.sellingPrice - sellingPriceDecrementAmt);
            }
        });

        irPlus_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateInterestRate(LoanCalculator.this.ir + irIncrementAmt);
            }
        });

        irMinus_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateInterestRate(LoanCalculator.this.ir - irDecrementAmt);
            }
        });

        loanPeriodPlus_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateLoanPeriod(LoanCalculator.this.loanPeriod + loanPeriodIncrementAmt);
            }
        });

        loanPeriodMinus_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateLoanPeriod(LoanCalculator.this.loanPeriod - loanPeriodDecrementAmt);
            }
        });

        downpaymentPlus_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDownpayment(LoanCalculator.this.downpayment + downpaymentIncrementAmt);
            }
        });

        downpaymentMinus_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDownpayment(LoanCalculator.this.downpayment - downpaymentDecrementAmt);
            }
        });

        // On focus the flag is set before the text is stripped, so the text change reaches the
        // watcher, which parses it and recomputes; "$25,000" becomes "25000". On blur the flag is
        // cleared first, so writing the formatted value back is not parsed. That text is built
        // from the stored sellingPrice, so an unparsable entry reverts to the last valid value.
        this.sellingPrice_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    isSellingPriceETFocused = true;
                    LoanCalculator.this.sellingPrice_et.setText(stringToNumber(LoanCalculator.this.sellingPrice_et.getText().toString()));
                }
                else{
                    isSellingPriceETFocused = false;
                    Utility.hideKeyboard(MApplication.getAppContext(),v);
                    LoanCalculator.this.sellingPrice_et.setText(moneyFormatter.format(LoanCalculator.this.sellingPrice));
                }
            }
        });
        // Same focus handling as the selling price field, applied to the downpayment.
        this.downpayment_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    isDownpaymentETFocused = true;
                    LoanCalculator.this.downpayment_et.setText(stringToNumber(LoanCalculator.this.downpayment_et.getText().toString()));
                }
                else{
                    isDownpaymentETFocused = false;
                    Utility.hideKeyboard(MApplication.getAppContext(),v);
                    LoanCalculator.this.downpayment_et.setText(moneyFormatter.format(LoanCalculator.this.downpayment));
                }
            }
        });
        // Same focus handling: "2.98 %" is stripped to "2.98" on focus, and the stored rate is
        // shown again with two decimals on blur.
        this.ir_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    isInterestRateETFocused = true;
                    LoanCalculator.this.ir_et.setText(stringToNumber(LoanCalculator.this.ir_et.getText().toString()));
                }
                else{
                    isInterestRateETFocused = false;
                    Utility.hideKeyboard(MApplication.getAppContext(),v);
                    LoanCalculator.this.ir_et.setText(String.format(Locale.US, "%.2f", LoanCalculator.this.ir)+ " %");
                }
            }
        });
        // Same focus handling: "60 months" is stripped to "60" on focus, and on blur the clamped
        // period is shown, so typing 5 ends up displaying "12 months".
        this.loanPeriod_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    isLoanPeriodETFocused = true;
                    LoanCalculator.this.loanPeriod_et.setText(stringToNumber(LoanCalculator.this.loanPeriod_et.getText().toString()));
                }
                else{
                    isLoanPeriodETFocused = false;
                    Utility.hideKeyboard(MApplication.getAppContext(),v);
                    LoanCalculator.this.loanPeriod_et.setText(String.valueOf(LoanCalculator.this.loanPeriod)+ " months");
                }
            }
        });

        // Runs after every edit but parses only while the field is focused, so setText calls made
        // while it is unfocused are ignored. Empty or partial text throws NumberFormatException,
        // which is logged and leaves the stored price unchanged.
        this.sellingPrice_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isSellingPriceETFocused) {
                    try {
                        double newSellingPrice = Double.valueOf(s.toString());
                        updateSellingPrice(newSellingPrice);
                    }
                    catch (NumberFormatException e){
                        Log.e("LoanCalculator", e.getMessage());
                    }
                }
            }
        });

        // Integer parsing rejects a decimal such as "12.5", which is only logged. A typed value
        // outside 12 to 84 is clamped in updateLoanPeriod, but the field keeps showing what was
        // typed until focus leaves.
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
                        int newLoanPeriod = Integer.valueOf(s.toString());
                        updateLoanPeriod(newLoanPeriod);
                    }
                    catch (NumberFormatException e){
                        Log.e("LoanCalculator", e.getMessage());
                    }
                }
            }
        });

        // A negative typed rate is floored at 0 by updateInterestRate, while the field still shows
        // the typed text.
        this.ir_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isInterestRateETFocused) {
                    try {
                        double newInterestRate = Double.valueOf(s.toString());
                        updateInterestRate(newInterestRate);
                    }
                    catch (NumberFormatException e){
                        Log.e("LoanCalculator", e.getMessage());
                    }
                }
            }
        });

        // A typed downpayment larger than the selling price is kept as is and yields a negative
        // loan amount.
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
                        double newDownpayment = Double.valueOf(s.toString());
                        if (isDownpaymentETFocused) {
                            updateDownpayment(newDownpayment);
                        }
                    }
                    catch (NumberFormatException e){
                        Log.e("LoanCalculator", e.getMessage());
                    }
                }
            }
        });

        // Computes the initial figures from the constructor arguments and fills the result views
        // and warnings.
        calculate();
        updateView();
    }

    /**
     * Getters return the values from the last calculate() call; each update method recomputes them
     * before it returns.
     */
    public double getInterestRate() { return this.ir; }
    public double getTotalAmount() { return this.totalAmount; }
    public double getLoanAmount() { return this.loanAmount; }
    public double getMonthlyInstalment() { return this.monthlyInstalment; }
    public double getDownpayment() { return this.downpayment; }
    public double getSellingPrice() { return this.sellingPrice; }
    public int getLoanPeriod() { return this.loanPeriod; }
    public double getInterestAmount() { return this.irAmount; }

    /**
     * Uses a US currency format whose negative pattern is a leading "-$" with no suffix, and
     * whole-dollar output. DecimalFormat's default half-even rounding shows 1234.5 as "$1,234" and
     * 1235.5 as "$1,236".
     */
    private void initMoneyFormatter() {
        moneyFormatter = (DecimalFormat) NumberFormat.getCurrencyInstance(Locale.US);
        String currencySymbol = moneyFormatter.getCurrency().getSymbol();
        moneyFormatter.setNegativePrefix("-" + currencySymbol);
        moneyFormatter.setNegativeSuffix("");
        moneyFormatter.setMaximumFractionDigits(0);
    }

    private void calculate() {
        // Flat-rate interest over the whole loan term, spread evenly across the months
        double loanPeriodInYears = loanPeriod / 12.0;
        // Worked example: loanAmount 50000, ir 2.98 and loanPeriod 60 give 5 years and a factor of
        // 1 + 0.0298 × 5 = 1.149. That makes a total of 57450 and a monthlyInstalment of 957.5.
        monthlyInstalment = (loanAmount * (1 + (ir/100) * loanPeriodInYears) / loanPeriod);
        // Interest is derived back from the instalment, so totalAmount equals loanPeriod ×
        // monthlyInstalment; in the example that is 60 × 957.5 − 50000 = 7450 of interest.
        irAmount = loanPeriod * monthlyInstalment - loanAmount;
        totalAmount = loanAmount + irAmount;
    }

    /**
     * Refreshes only the three derived TextViews and the warnings; loanAmount_tv is set by the
     * callers that change loanAmount.
     */
    private void updateView() {
        Log.e("LoanCalculator", totalAmount + " " + monthlyInstalment + " " + ir + " " + irAmount);
        totalAmount_tv.setText(moneyFormatter.format(totalAmount));
        monthlyInstalment_tv.setText(moneyFormatter.format(monthlyInstalment));
        irAmount_tv.setText(moneyFormatter.format(irAmount));
        updateWarnings();
    }

    /**
     * Floors the price at 0 and recomputes loanAmount from the current downpayment; this must come
     * before calculate(), which reads loanAmount. The EditText is rewritten only when unfocused,
     * so the text being typed is not replaced by formatted text.
     */
    private void updateSellingPrice(double newSellingPrice) {
        sellingPrice = Math.max(0, newSellingPrice);
        loanAmount = sellingPrice - downpayment;
        if(!isSellingPriceETFocused)
            sellingPrice_et.setText(moneyFormatter.format(sellingPrice));
        loanAmount_tv.setText(moneyFormatter.format(loanAmount));
        calculate();
        updateView();
    }

    /**
     * Mirror of updateSellingPrice for the downpayment. loanAmount is not floored, so a
     * downpayment above the price gives a negative amount, shown as for example "-$5,000".
     */
    private void updateDownpayment(double newDownpayment) {
        downpayment = Math.max(0, newDownpayment);
        loanAmount = sellingPrice - downpayment;
        if(!isDownpaymentETFocused)
            downpayment_et.setText(moneyFormatter.format(downpayment));
        loanAmount_tv.setText(moneyFormatter.format(loanAmount));
        calculate();
        updateView();
    }

    /**
     * Clamps to 12 to 84 months, so 5 becomes 12 and 90 becomes 84. loanAmount does not depend on
     * the period, so only calculate() and the views need refreshing.
     */
    private void updateLoanPeriod(int newLoanPeriod) {
        loanPeriod = Math.max(12, Math.min(84, newLoanPeriod));
        if(!isLoanPeriodETFocused)
            loanPeriod_et.setText(String.valueOf(loanPeriod) + " months");
        calculate();
        updateView();
    }

    /**
     * Floors the rate at 0 with no upper bound; the two-decimal display hides floating-point drift
     * from repeated 0.01 steps.
     */
    private void updateInterestRate(double newInterestRate) {
        ir = Math.max(0, newInterestRate);
        if(!isInterestRateETFocused)
            ir_et.setText(String.format(Locale.US, "%.2f", ir)+ " %");
        calculate();
        updateView();
    }

    /**
     * Rebuilds the whole message list on each call. The first three checks form an else-if chain,
     * so at most one of them appears, while the term-limit and rate checks are independent. For
     * example, a loanAmount of 15000 with a rate of 2.0 shows two lines: the admin-fee message and
     * the rate message.
     */
    private void updateWarnings() {
        ArrayList<String> warnings = new ArrayList<>();
        if (loanAmount < 10000.0) {
            warnings.add("Most loan providers have a minimum loan amount of $10,000");
        }
        else if (loanAmount < 20000.0) {
            warnings.add("An admin fee of at least $200 is applicable if the loan amount is below $20,000");
        }
        else if (loanPeriod < 12) {
            warnings.add("An admin fee of at least $200 is applicable if the loan term is less than 12 months");
        }
        if (loanPeriod > 84)
            warnings.add("The maximum loan term set by MAS is 7 years (84 months)");
        if (getInterestRate() < 2.5) {
            warnings.add("The lowest market rate for interest rates is 2.98 %");
        }
        // The layout is hidden when no warning applies; the TextView shows the messages one per
        // line.
        warnings_ll.setVisibility(warnings.isEmpty()?View.GONE:View.VISIBLE);
        warnings_tv.setText(TextUtils.join("\n", warnings));
    }

    /**
     * Removes the decorations the formatters add so the rest can be parsed: "$25,000" gives
     * "25000", "2.98 %" gives "2.98" and "60 months" gives "60".
     */
    private String stringToNumber(String number) {
        return number.replace("$","").replace(",","").replace("+","").replace("%","").replace("months","").trim();
    }
}
