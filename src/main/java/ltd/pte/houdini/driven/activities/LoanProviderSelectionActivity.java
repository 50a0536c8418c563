/*
 * Lets the user adjust a loan for a listing and choose loan providers, then hands the choice to
 * LoanApplicationActivity. onCreate reads the listing and loan figures from intent extras and
 * fetches all loan packages. Only a successful fetch builds the LoanCalculatorWithProviders over
 * the screen's inputs and provider list, and until then the apply button does nothing. Applying
 * splits the selected pairs and all pairs into parallel lists and passes them as extras, along
 * with the loan amount and listing data. A broadcast with action "intent_finish_activity" closes
 * the screen, and its receiver lives from onCreate to onDestroy.
 */
package ltd.pte.houdini.driven.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;

import ltd.pte.houdini.driven.MApplication;
import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.custom.LoanCalculatorWithProviders;
import ltd.pte.houdini.driven.flavor.Constants;
import ltd.pte.houdini.driven.handlers.CallbackHandler;
import ltd.pte.houdini.driven.handlers.LoanHandler;
import ltd.pte.houdini.driven.models.pojo.LoanDetails;
import ltd.pte.houdini.driven.models.pojo.LoanPackage;
import ltd.pte.houdini.driven.models.responses.ErrorResponse;
import ltd.pte.houdini.driven.models.responses.LoanPackagesResponse;

public class LoanProviderSelectionActivity extends AppCompatActivity {
    public static final String TAG = LoanProviderSelectionActivity.class.getSimpleName();

    /**
     * Fraction of the selling price used as the downpayment when no downpayment extra is sent. For
     * example, 0.3 × the default price 100000 gives 30000.
     */
    public static final double DEFAULT_DONWPAYMENT_PERCENT = 0.3;
    /**
     * Fallbacks for the interest-rate and loan-period extras when they are absent.
     */
    public static final double DEFAULT_IR = 2.98;
    public static final int DEFAULT_LOAN_PERIOD = 60;

    /**
     * Null until the package fetch succeeds, and the apply click checks it before anything else.
     */
    private LoanCalculatorWithProviders loanCalculator;
    private BroadcastReceiver broadcastReceiver;

    /**
     * Filled from intent extras in getLoanPackages and passed on unchanged to the application
     * screen.
     */
    private double listingOmv;
    private double initialPrice;
    private long listingId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_provider_selection);

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_common_back);
        this.getSupportActionBar().setTitle("Modify Loan");

        getLoanPackages();

        // Closes this screen when a broadcast with action "intent_finish_activity" arrives. The
        // action check matches the filter used at registration.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("intent_finish_activity")) {
                    finish();
                }
            }
        };

        // Registered for the whole life of the activity and unregistered in onDestroy, so the two
        // calls must stay paired.
        registerReceiver(broadcastReceiver, new IntentFilter("intent_finish_activity"));

        findViewById(R.id.activity_loan_provider_selection_apply_for_loan_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ArrayList<Pair<LoanPackage, LoanDetails>> allLoanPackagesWithDetails;
                if (loanCalculator == null) {
                    return;
                }
                // Each pair links a provider package with the loan details computed for it.
                ArrayList<Pair<LoanPackage, LoanDetails>> packages = loanCalculator.getSelectedLoanProviders();

                // The selection is refused if any chosen provider's lender id, as text, equals the
                // logged-in user's id, so users cannot apply to their own package.
                for (Pair<LoanPackage, LoanDetails> pair: packages) {
                    if (String.valueOf(pair.first.getLenderId()).equalsIgnoreCase(MApplication.getLoginUserId())) {
                        Toast.makeText(MApplication.getAppContext(), "You cannot apply loans to yourself" , Toast.LENGTH_LONG).show();
                        return;
                    }
                }

                // An empty selection only shows a toast and starts nothing.
                if (packages.size() > 0) {
                    allLoanPackagesWithDetails = loanCalculator.getAllLoanProvidersWithDetails();

                    ArrayList<LoanPackage> allLoanPackages = new ArrayList<>();
                    ArrayList<LoanPackage> applyingToLoanpackages = new ArrayList<>();

                    ArrayList<LoanDetails> allLoanDetails = new ArrayList<>();
                    ArrayList<LoanDetails> applyToLoanDetails = new ArrayList<>();

                    // Splitting the pairs keeps their order, so index i in the packages list and
                    // index i in the details list still belong to the same provider.
                    for (int i = 0; i < packages.size(); i ++) {
                        applyingToLoanpackages.add(packages.get(i).first);
                        applyToLoanDetails.add(packages.get(i).second);
                    }

                    // The same split is done for every provider, not only the selected ones.
                    for (Pair<LoanPackage, LoanDetails> pair: allLoanPackagesWithDetails) {
                        allLoanPackages.add(pair.first);
                        allLoanDetails.add(pair.second);
                    }

                    // Read from the calculator at click time, not from the intent extras.
                    double loanAmount = loanCalculator.getLoanAmount();

                    Intent intent = new Intent(LoanProviderSelectionActivity.this, LoanApplicationActivity.class);
                    intent.putParcelableArrayListExtra("intent_xtras_loan_application_applying_to_loan_packages", applyingToLoanpackages);
                    intent.putParcelableArrayListExtra("intent_xtras_loan_application_applying_to_loan_details", applyToLoanDetails);
                    intent.putParcelableArrayListExtra("intent_xtras_loan_application_all_loan_packages", allLoanPackages);
                    intent.putParcelableArrayListExtra("intent_xtras_loan_application_all_loan_details", allLoanDetails);
                    intent.putExtra("intent_xtras_loan_application_applying_to_loan_amount", loanAmount);
                    intent.putExtra("intent_xtras_listing_omv", listingOmv);
                    intent.putExtra("intent_listing_id", listingId);
                    // The selling price sent on is the starting price read from the intent, not a
                    // value from the calculator.
                    intent.putExtra("intent_listing_selling_price", initialPrice);
                    startActivity(intent);
                } else {
                    Toast.makeText(MApplication.getAppContext(), "Please select at least 1 loan provider!" , Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Reads every loan and listing input from the intent before starting the request, because the
     * success callback builds the calculator from these values. It runs after setContentView in
     * onCreate, which the findViewById calls in the callback depend on.
     */
    public void getLoanPackages() {
        // The selling price is needed for the default downpayment below
        initialPrice = getIntent().getDoubleExtra("intent_listing_selling_price", 100000);

        double interestRate = getIntent().getDoubleExtra("intent_xtras_loan_interest_rate", DEFAULT_IR);
        int loanPeriod = getIntent().getIntExtra("intext_xtras_loan_period", DEFAULT_LOAN_PERIOD);
        double downPayment = getIntent().getDoubleExtra("intent_xtras_loan_downpayment", initialPrice * DEFAULT_DONWPAYMENT_PERCENT);

        boolean isPARF = getIntent().getBooleanExtra("intent_xtras_listing_is_parf", false);
        // Fallbacks when the listing extras are absent: isPARF false and 10.0 years left.
        double yearsLeft = getIntent().getDoubleExtra("intent_xtras_listing_years_left", 10.0);

        listingOmv = this.getIntent().getDoubleExtra("intent_xtras_listing_omv", 0.0);
        listingId = this.getIntent().getLongExtra("intent_listing_id", 0);

        // Fetches every loan package using the logged-in user's token. On status 1 the calculator
        // is built; otherwise the server message is logged and shown as a toast.
        LoanHandler.getInstance().getAllLoanPackages(MApplication.getLoginUserJWT(), TAG, new CallbackHandler<LoanPackagesResponse>() {
            @Override
            public void onSuccess(LoanPackagesResponse result, ErrorResponse errorResponse) {
                if (result.getStatus() == 1) {
                    // The calculator takes over the input fields, the plus and minus buttons, the
                    // loan amount and warning views, and the provider list, starting from the
                    // values read above. The packages array is copied into a new list.
                    loanCalculator = new LoanCalculatorWithProviders(
                            LoanProviderSelectionActivity.this,
                            (EditText) LoanProviderSelectionActivity.this.findViewById(R.id.loan_calculator_selling_price_et),
                            (EditText) LoanProviderSelectionActivity.this.findViewById(R.id.loan_calculator_interest_rate_et),
                            (EditText) LoanProviderSelectionActivity.this.findViewById(R.id.loan_calculator_loan_period_et),
                            (EditText) LoanProviderSelectionActivity.this.findViewById(R.id.loan_calculator_downpayment_et),
                            (ImageView) LoanProviderSelectionActivity.this.findViewById(R.id.loan_calculator_selling_price_plus_iv),
                            (ImageView) LoanProviderSelectionActivity.this.findViewById(R.id.loan_calculator_selling_price_minus_iv),
                            (ImageView) LoanProviderSelectionActivity.this.findViewById(R.id.loan_calculator_loan_period_plus_iv),
                            (ImageView) LoanProviderSelectionActivity.this.findViewById(R.id.loan_calculator_loan_period_minus_iv),
                            (ImageView) LoanProviderSelectionActivity.this.findViewById(R.id.loan_calculator_interest_rate_plus_iv),
                            (ImageView) LoanProviderSelectionActivity.this.findViewById(R.id.loan_calculator_interest_rate_minus_iv),
                            (RelativeLayout) LoanProviderSelectionActivity.this.findViewById(R.id.loan_calculator_interest_rate_rl),
                            (ImageView) LoanProviderSelectionActivity.this.findViewById(R.id.loan_calculator_downpayment_plus_iv),
                            (ImageView) LoanProviderSelectionActivity.this.findViewById(R.id.loan_calculator_downpayment_minus_iv),
                            (RelativeLayout) LoanProviderSelectionActivity.this.findViewById(R.id.loan_calculator_loan_amount_rl),
                            (TextView) LoanProviderSelectionActivity.this.findViewById(R.id.loan_calculator_loan_amount_tv),
                            (LinearLayout) LoanProviderSelectionActivity.this.findViewById(R.id.loan_calculator_warnings_ll),
                            (TextView) LoanProviderSelectionActivity.this.findViewById(R.id.loan_calculator_warnings_tv),
                            (ListView) LoanProviderSelectionActivity.this.findViewById(R.id.activity_loan_provider_selection_listview),
                            initialPrice,
                            interestRate,
                            loanPeriod,
                            downPayment,
                            listingOmv,
                            isPARF,
                            yearsLeft,
                            new ArrayList<LoanPackage>(Arrays.asList(result.getLoanPackages())));
                } else {
                    Log.e(TAG, result.getMessage());
                    Toast.makeText(MApplication.getAppContext(), result.getMessage() , Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(ErrorResponse errorResponse) {
                // The toast text is looked up by the HTTP status code. loanCalculator stays null,
                // so the apply button remains inert.
                Log.e(TAG, errorResponse.getMessage());
                Toast.makeText(MApplication.getAppContext(),
                        Constants.TOAST_ERROR_MESSAGE.get(errorResponse.getHTTPStatusCode()) , Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }
}
