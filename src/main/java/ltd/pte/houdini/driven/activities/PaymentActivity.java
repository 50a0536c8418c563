/*
 * Runs the checkout screen for paying to publish a listing: it shows the listing from
 * SellActivity's cached selling info, a base price of 30 with an optional promo discount, and an
 * expiry date 30 days ahead. preparePayment fetches a payment client token, merchant credentials
 * and the app config in parallel into static fields, and onCreate runs it whenever no config is
 * held yet. Promo codes are checked on each edit by refetching the app config and matching its
 * promoCodes entry, which sets currentPromoCode and finalPrice. The user then pays either through
 * a PayPal flow, whose nonce is sent to the server with finalPrice, or through a waived checkout
 * gated by an app-version check; on success both reset the selling cache and open the main screen
 * with the listing's owner details on top.
 */
package ltd.pte.houdini.driven.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatImageView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.PayPal;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeCancelListener;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.ConfigurationListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.Configuration;
import com.braintreepayments.api.models.PayPalRequest;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import ltd.pte.houdini.driven.MApplication;
import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.custom.DispatchGroup;
import ltd.pte.houdini.driven.custom.DrivenActivity;
import ltd.pte.houdini.driven.flavor.Constants;
import ltd.pte.houdini.driven.handlers.CallbackHandler;
import ltd.pte.houdini.driven.handlers.InitHandler;
import ltd.pte.houdini.driven.handlers.PaymentHandler;
import ltd.pte.houdini.driven.misc.Utility;
import ltd.pte.houdini.driven.models.pojo.AppConfig;
import ltd.pte.houdini.driven.models.pojo.BraintreeDrivenError;
import ltd.pte.houdini.driven.models.pojo.ImageRef;
import ltd.pte.houdini.driven.models.pojo.Listing;
import ltd.pte.houdini.driven.models.responses.AppConfigResponse;
import ltd.pte.houdini.driven.models.responses.BrainTreeClientTokenResponse;
import ltd.pte.houdini.driven.models.responses.BrainTreeCredentialsResponse;
import ltd.pte.houdini.driven.models.responses.BrainTreeTransactionResponse;
import ltd.pte.houdini.driven.models.responses.ErrorResponse;
import ltd.pte.houdini.driven.models.view.CustomFontEditText;
import ltd.pte.houdini.driven.models.view.CustomFontTextView;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends DrivenActivity {
    public static final String TAG = "PaymentActivity";

    /**
     * Static, so the values fetched by preparePayment outlive this activity instance and are
     * shared by later launches; braintreeToken is the authorization passed to
     * BraintreeFragment.newInstance in onBraintreeSubmit.
     */
    private static String braintreeToken;
    private static String braintreeMerchantId;
    private static String braintreeMode;
    /**
     * Null until a config fetch succeeds; onCreate uses null as the signal to run preparePayment,
     * and onWaivePaymentSubmit reads androidMinVersion from it. validatePromoCode overwrites it
     * with every promo response, stale ones included.
     */
    private static AppConfigResponse latestConfig;

    private LinearLayout mainContainer;
    private FrameLayout fragmentContainer;
    private CustomFontTextView listingDurationLabel;
    private CustomFontTextView listingExpiryLabel;
    private CustomFontTextView listingPriceLabel;
    private CustomFontTextView subTotalPriceLabel;
    private CustomFontTextView promoDiscountLabel;
    private CustomFontTextView seekerCountLabel;
    private LinearLayout seekerCountContainer;
    private CustomFontEditText promoCodeEditText;
    private LinearLayout promoMessageSuccessContainer;
    private LinearLayout promoMessageLoadingContainer;
    private LinearLayout promoMessageFailureContainer;
    private MaterialDialog loadingDialog;
    /**
     * Incremented once per validatePromoCode call; each request keeps its own number and only
     * applies its result if the counter still equals it.
     */
    private int promoCodeApiCounter = 0;

    /**
     * Holds the code as typed and its parsed discount, or null when no valid code is confirmed;
     * both checkouts send first, or an empty string when null.
     */
    private Pair<String, Integer> currentPromoCode = null;
    /**
     * Starts at the default price of 30 and is recomputed by updateViewForPrices; it is the amount
     * sent with the PayPal nonce.
     */
    private int finalPrice = 30;

    BraintreeFragment mBraintreeFragment;

    /**
     * Starts three independent requests and reports once through the listener: onSuccess if no
     * ErrorResponse was collected, otherwise onFailure with all of them. A response whose status
     * is not 1 is only logged, not added to errors, so onSuccess can still run with the matching
     * static field left unset.
     */
    public static void preparePayment(final PreparePaymentListener listener) {
        // Each request calls enter before it starts and leave on both its success and failure
        // paths, so the enters and leaves stay paired whichever way a call ends.
        final DispatchGroup group = new DispatchGroup();
        // Shared by all three callbacks; an error may arrive alongside a response in onSuccess as
        // well as in onFailure, and both are collected.
        final ArrayList<ErrorResponse> errors = new ArrayList<>();

        group.enter();
        PaymentHandler.getInstance().getClientToken(TAG, new CallbackHandler<BrainTreeClientTokenResponse>() {
            @Override
            public void onSuccess(BrainTreeClientTokenResponse response, ErrorResponse error) {
                if (error != null) errors.add(error);
                // Status 1 is taken as success; only then is the static token stored.
                if (response.getStatus() == 1) {
                    braintreeToken = response.getToken();
                } else {
                    Log.e(TAG, response.getMessage());
                }
                group.leave();
            }

            @Override
            public void onFailure(ErrorResponse error) {
                if (error != null) errors.add(error);
                group.leave();
            }
        });

        group.enter();
        PaymentHandler.getInstance().getCredentials(TAG, new CallbackHandler<BrainTreeCredentialsResponse>() {
            @Override
            public void onSuccess(BrainTreeCredentialsResponse response, ErrorResponse error) {
                if (error != null) errors.add(error);
                if (response.getStatus() == 1) {
                    braintreeMerchantId = response.getMerchantId();
                    braintreeMode = response.getMode();
                } else {
                    Log.e(TAG, response.getMessage());
                }
                group.leave();
            }

            @Override
            public void onFailure(ErrorResponse error) {
                if (error != null) errors.add(error);
                group.leave();
            }
        });

        group.enter();
        InitHandler.getInstance().getAppConfig(TAG, new CallbackHandler<AppConfigResponse>() {
            @Override
            public void onSuccess(AppConfigResponse response, ErrorResponse error) {
                if (error != null) errors.add(error);
                if (response.getStatus() == 1) {
                    latestConfig = response;
                } else {
                    Log.e(TAG, response.getMessage());
                }
                group.leave();
            }

            @Override
            public void onFailure(ErrorResponse error) {
                if (error != null) errors.add(error);
                group.leave();
            }
        });

        // The runnable registered here decides the outcome purely from whether the shared errors
        // list is empty.
        group.notify(new Runnable() {
            @Override
            public void run() {
                if (errors.isEmpty()) {
                    listener.onSuccess();
                } else {
                    listener.onFailure(errors);
                }
            }
        });
    }

    /**
     * Sets up the views, fills the listing title and first image from the selling cache, wires the
     * promo field and both checkout buttons, and fetches payment data if no config is held yet.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_common_back);
        actionBar.setTitle("Payment for listing");

        mainContainer = (LinearLayout) findViewById(R.id.activity_payment_main_container);
        fragmentContainer = (FrameLayout) findViewById(R.id.activity_payment_fragment_container);
        listingPriceLabel = (CustomFontTextView) findViewById(R.id.activity_payment_listing_price);
        subTotalPriceLabel = (CustomFontTextView) findViewById(R.id.activity_payment_subtotal_price);
        promoDiscountLabel = (CustomFontTextView) findViewById(R.id.activity_payment_promo_discount);
        CustomFontTextView listingTitleTextView = (CustomFontTextView) findViewById(R.id.activity_payment_listing_title);
        final AppCompatImageView listingImageView = (AppCompatImageView) findViewById(R.id.activity_payment_listing_image);
        listingDurationLabel = (CustomFontTextView) findViewById(R.id.activity_payment_listing_duration);
        listingExpiryLabel = (CustomFontTextView) findViewById(R.id.activity_payment_listing_expiry);
        seekerCountLabel = (CustomFontTextView) findViewById(R.id.activity_payment_seeker_count);
        seekerCountContainer = (LinearLayout) findViewById(R.id.activity_payment_seeker_count_container_ll);
        promoMessageSuccessContainer = (LinearLayout) findViewById(R.id.activity_payment_promo_message_success_ll);
        promoMessageLoadingContainer = (LinearLayout) findViewById(R.id.activity_payment_promo_message_loading_ll);
        promoMessageFailureContainer = (LinearLayout) findViewById(R.id.activity_payment_promo_message_failure_ll);
        promoCodeEditText = (CustomFontEditText) findViewById(R.id.activity_payment_promo_et);

        promoMessageSuccessContainer.setVisibility(View.GONE);
        promoMessageLoadingContainer.setVisibility(View.GONE);
        promoMessageFailureContainer.setVisibility(View.GONE);

        // Starts from the base price 30 with no discount, a 30-day expiry and a seeker count of 0,
        // which hides the seeker row.
        updateViewForPrices(30, 0);
        updateViewForExpiry(30);
        updateViewForSeekerCount(0);

        if (SellActivity.currentSellingInfo != null) {
            Listing listing = SellActivity.currentSellingInfo.getListing();
            if (listing != null) {
                String listingTitle = listing.getTitle();
                if (listingTitle != null) {
                    listingTitleTextView.setText(listingTitle);
                }
                ImageRef[] listingImageRefs = listing.getImageRefs();
                // Only the first image reference is shown; an empty URL falls back to the
                // placeholder drawable.
                if (listingImageRefs.length > 0) {
                    String listingImageUrl = listingImageRefs[0].getImageURL();
                    if (!TextUtils.isEmpty(listingImageUrl)) {
                        Picasso.with(this)
                                .load(listingImageUrl)
                                .placeholder(R.drawable.image_placeholder)
                                .error(R.drawable.image_placeholder)
                                .fit()
                                .centerCrop()
                                .into(listingImageView);
                    } else {
                        listingImageView.setImageResource(R.drawable.image_placeholder);
                    }
                }
            }
        }


        // Cleared before the TextWatcher is attached, so this setText does not trigger a promo
        // request; validatePromoCode("") then resets the promo state and hides all promo messages.
        promoCodeEditText.setText("");
        validatePromoCode("");

        promoCodeEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning false leaves key events unconsumed, so the field handles them
                // normally.
                return false;
            }
        });

        promoCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires after every edit, so each keystroke sends a config request; the counter in
                // validatePromoCode makes only the newest one update the view.
                validatePromoCode(String.valueOf(promoCodeEditText.getEditableText()));
            }
        });

        CustomFontTextView paypalView = (CustomFontTextView) findViewById(R.id.activity_payment_checkout_paypal_btn);
        paypalView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBraintreeSubmit();
            }
        });

        CustomFontTextView waiverView = (CustomFontTextView) findViewById(R.id.activity_payment_checkout_free_btn);
        waiverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onWaivePaymentSubmit();
            }
        });

        // Built once here and reused by preparePayment and both checkout flows, which show and
        // dismiss it around their requests.
        loadingDialog = Utility.buildLoadingDialog(PaymentActivity.this);
        // Payment data is fetched only when no config is cached from an earlier launch or promo
        // check.
        if (latestConfig == null) {
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            preparePayment(new PreparePaymentListener() {
                @Override
                public void onSuccess() {
                    loadingDialog.dismiss();
                }

                @Override
                public void onFailure(ArrayList<ErrorResponse> errors) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // Shows every collected error in one toast using the list's toString form.
                    Toast.makeText(MApplication.getAppContext(), Arrays.toString(errors.toArray()), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Clears any previously accepted code, then asks for the latest app config and searches its
     * promoCodes JSON array for an entry whose code matches the input, ignoring case. A match sets
     * currentPromoCode and reprices 30 minus the parsed discount; no match reprices at 30 and
     * shows the failure message.
     */
    private void validatePromoCode(final String givenPromoCode) {
        // Only the response to the most recent request updates the view
        final int sentTimeStamp = ++promoCodeApiCounter;
        // Cleared up front, so a checkout started while a check is pending sends an empty promo
        // code.
        currentPromoCode = null;
        promoMessageSuccessContainer.setVisibility(View.GONE);
        promoMessageLoadingContainer.setVisibility(View.GONE);
        promoMessageFailureContainer.setVisibility(View.GONE);
        promoDiscountLabel.setVisibility(View.GONE);

        // Empty input stops after the reset; because the counter was still incremented, any
        // in-flight response for an earlier code is ignored too.
        if (givenPromoCode.isEmpty()) return;

        promoMessageLoadingContainer.setVisibility(View.VISIBLE);
        InitHandler.getInstance().getAppConfig(TAG, new CallbackHandler<AppConfigResponse>() {
            @Override
            public void onSuccess(AppConfigResponse response, ErrorResponse error) {
                latestConfig = response;

                // Example: typing A sends request 1, then AB sends request 2; if the reply to 1
                // arrives after that, 1 no longer equals the counter of 2 and the reply is
                // dropped.
                if (sentTimeStamp == promoCodeApiCounter) {
                    promoMessageLoadingContainer.setVisibility(View.GONE);
                    AppConfig[] appConfigs = response.getAppConfigs();
                    // With no configs, or no promoCodes entry, the loading message is hidden and
                    // neither success nor failure is shown.
                    if (appConfigs == null) return;
                    for (AppConfig config : appConfigs) {
                        if (config.getName().equals("promoCodes")) {
                            try {
                                JSONArray jsonArray = new JSONArray(config.getValue());
                                // The loop does not stop at the first match, so if several entries
                                // match, the last one's discount is kept.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = (JSONObject) jsonArray.get(i);
                                    if (object.getString("code").equalsIgnoreCase(givenPromoCode)) {
                                        // The discount is read as a string and parsed, e.g. a
                                        // discount field of 10 gives a final price of 20.
                                        Integer discount = Integer.parseInt(object.getString("discount"));
                                        currentPromoCode = new Pair<>(givenPromoCode, discount);
                                    }
                                }

                                if (currentPromoCode != null && currentPromoCode.second != null) {
                                    updateViewForPrices(30, currentPromoCode.second);
                                    promoMessageSuccessContainer.setVisibility(View.VISIBLE);
                                } else {
                                    updateViewForPrices(30, 0);
                                    promoMessageFailureContainer.setVisibility(View.VISIBLE);
                                }

                            } catch (JSONException error2) {
                                promoMessageFailureContainer.setVisibility(View.VISIBLE);
                                Toast.makeText(MApplication.getAppContext(), error2.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                            }

                        }
                    }
                }
            }

            @Override
            public void onFailure(ErrorResponse error) {
                if (sentTimeStamp == promoCodeApiCounter) {
                    promoMessageLoadingContainer.setVisibility(View.GONE);
                    promoMessageFailureContainer.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow in the action bar acts as the back button; returning true marks the item as
        // handled.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Negative counts are clamped to 0, and a count of 0 hides the whole seeker row.
     */
    private void updateViewForSeekerCount(int seekerCount) {
        seekerCount = Math.max(seekerCount, 0);
        seekerCountContainer.setVisibility((seekerCount == 0) ? View.GONE : View.VISIBLE);
        seekerCountLabel.setText(String.format(Locale.US, "%d", seekerCount));
    }

    /**
     * Clamps price at 0 and treats discount as its absolute value, then stores finalPrice as price
     * minus discount, floored at 0. Examples: (30, 10) gives 20; (30, -5) gives 25; (30, 40) gives
     * 0. The listing and subtotal labels both show the undiscounted price, and the discount line
     * is hidden when the discount is 0.
     */
    private void updateViewForPrices(int price, int discount) {
        price = Math.max(0, price);
        discount = Math.abs(discount);
        finalPrice = Math.max(0, price - discount);
        listingPriceLabel.setText(String.format(Locale.US, "$%d", price));
        subTotalPriceLabel.setText(String.format(Locale.US, "$%d", price));
        promoDiscountLabel.setText(String.format(Locale.US, "-$%d", discount));
        promoDiscountLabel.setVisibility((discount == 0) ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the duration in days and an expiry date that many days after today, formatted as
     * day/month/year with no leading zeros; a single y in the SimpleDateFormat pattern prints the
     * full year.
     */
    private void updateViewForExpiry(int duration) {
        duration = Math.max(0, duration);
        listingDurationLabel.setText(String.format(Locale.US, "%d days listing", duration));
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.add(Calendar.DATE, duration);
        SimpleDateFormat sdf = new SimpleDateFormat("d/M/y", Locale.US);
        String date = sdf.format(currentCalendar.getTime());

        listingExpiryLabel.setText(String.format("Expires on: %s", date));
    }

    /**
     * Requests a checkout without payment. It refuses to run without a cached config, closes the
     * screen if the installed version code is below the config's androidMinVersion, then sends the
     * listing id and promo code to the server.
     */
    private void onWaivePaymentSubmit() {
        try {
            if (latestConfig == null || latestConfig.getAppConfigs() == null) {
                Toast.makeText(MApplication.getAppContext(), "Unable to reach server. Please restart the app and try again.", Toast.LENGTH_LONG).show();
                return;
            }
            for (AppConfig config : latestConfig.getAppConfigs()) {
                // Example: an androidMinVersion value of 42 with an installed versionCode of 41
                // shows the update toast and finishes the activity before any request is sent.
                if (config.getName().equalsIgnoreCase("androidMinVersion")) {
                    try {
                        // A non-numeric value throws NumberFormatException, which only the outer
                        // catch handles, showing the generic error toast.
                        int configVersion = Integer.parseInt(config.getValue());
                        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

                        if (pInfo.versionCode < configVersion) {
                            Toast.makeText(MApplication.getAppContext(), "App is out of date. Please update the app.", Toast.LENGTH_LONG).show();
                            finish();
                            return;
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        Log.d(TAG, "PackageManager Catch : " + e.toString());
                        return;
                    }

                }
            }

            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }

            // Falls back to the id 0 when no selling info is cached.
            String listingId = (SellActivity.currentSellingInfo != null) ? String.valueOf(SellActivity.currentSellingInfo.getListing().getId()) : "0";
            String promoCode = (currentPromoCode != null) ? currentPromoCode.first : "";
            PaymentHandler.getInstance().waivePaymentCheckout(listingId, promoCode, TAG, new CallbackHandler<BrainTreeTransactionResponse>() {
                @Override
                public void onSuccess(BrainTreeTransactionResponse response, ErrorResponse error) {
                    if (response.getStatus() == 1) {
												// CLEAR_TOP brings the main screen to the front,
												// clearing any activities above it, and the owner
												// details screen is then started on top of it.
												Intent intent = new Intent(getApplicationContext(), MainActivity.class);
												intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);

												// The listing is read before the selling cache is
												// reset so it is still available for the details
												// screen.
												Listing listing = SellActivity.currentSellingInfo.getListing();
												SellActivity.resetCache();

												if (listing != null) {
														Intent intent2 = new Intent(getApplicationContext(), ListingOwnerDetailsActivity.class);
														intent2.putExtra("intent_listing_id", listing.getId());
														intent2.putExtra("intent_listing_title", listing.getTitle());
														startActivity(intent2);
												}
                    } else {
                        // The server message and any per-item payment errors are joined with
                        // commas for the log only; the user sees a generic message.
                        List<String> errorMessages = new ArrayList<String>();
                        errorMessages.add(response.getMessage());
                        if (response.getBt_errors() != null) {
                            BraintreeDrivenError[] BTErrors = response.getBt_errors();
                            for (BraintreeDrivenError btError : BTErrors) {
                                errorMessages.add(btError.getMessage());
                            }
                        }

                        String errorMsg = StringUtils.join(errorMessages, ", ");
												Toast.makeText(MApplication.getAppContext(), "An error has occurred. Please try again!", Toast.LENGTH_SHORT).show();
                        Log.e(PaymentActivity.TAG, errorMsg);
                    }

                    // Dismissed after either branch, so the dialog closes whether the server
                    // accepted or rejected the request.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void onFailure(ErrorResponse error) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // The toast text is looked up in Constants.TOAST_ERROR_MESSAGE by the HTTP
                    // status code of the failure.
                    Toast.makeText(MApplication.getAppContext(), Constants.TOAST_ERROR_MESSAGE.get(error.getHTTPStatusCode()), Toast.LENGTH_SHORT).show();
                    Log.e(PaymentActivity.TAG, error.getMessage());
                }
            });

        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
            Toast.makeText(MApplication.getAppContext(), "An error has occurred. Please try again!", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Creates a BraintreeFragment authorized with the token from preparePayment, registers
     * listeners for the nonce, cancellation, errors and configuration, then starts a one-time
     * PayPal payment. The nonce listener sends the nonce, finalPrice, listing id and promo code to
     * the server, and handles success and failure like the waived checkout.
     */
    private void onBraintreeSubmit() {
        try {
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }

            // Braintree throws InvalidArgumentException here when the authorization string is not
            // usable, which the catch at the end turns into a generic toast.
            mBraintreeFragment = BraintreeFragment.newInstance(PaymentActivity.this, braintreeToken);

            mBraintreeFragment.addListener(new PaymentMethodNonceCreatedListener() {
                @Override
                public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
                    // Communicate the nonce to your server
                    String nonce = paymentMethodNonce.getNonce();
                    Log.d(PaymentActivity.TAG, "BT PaymentMethodNonceCreatedListener");
                    // The server is sent finalPrice, which includes any promo discount.
                    String amount = String.valueOf(finalPrice);
                    String listingId = (SellActivity.currentSellingInfo != null) ? String.valueOf(SellActivity.currentSellingInfo.getListing().getId()) : "0";
                    String promoCode = (currentPromoCode != null) ? currentPromoCode.first : "";
                    PaymentHandler.getInstance().braintreeCheckout(nonce, amount, listingId, promoCode, PaymentActivity.TAG, new CallbackHandler<BrainTreeTransactionResponse>() {
                        @Override
                        public void onSuccess(BrainTreeTransactionResponse response, ErrorResponse error) {
                            // Closed before the branch, so both the success and rejection paths
                            // run with the dialog already dismissed.
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }

                            if (response.getStatus() == 1) {
                                Toast.makeText(PaymentActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(intent);

                                Listing listing = SellActivity.currentSellingInfo.getListing();
																SellActivity.resetCache();

                                if (listing != null) {
                                    Intent intent2 = new Intent(getApplicationContext(), ListingOwnerDetailsActivity.class);
                                    intent2.putExtra("intent_listing_id", listing.getId());
                                    intent2.putExtra("intent_listing_title", listing.getTitle());
                                    startActivity(intent2);
                                }
                            } else {
                                List<String> errorMessages = new ArrayList<String>();
                                errorMessages.add(response.getMessage());
                                if (response.getBt_errors() != null) {
                                    BraintreeDrivenError[] BTErrors = response.getBt_errors();
                                    for (BraintreeDrivenError btError : BTErrors) {
                                        errorMessages.add(btError.getMessage());
                                    }
                                }

                                String errorMsg = StringUtils.join(errorMessages, ", ");
                                Toast.makeText(MApplication.getAppContext(), "An error has occurred. Please try again!", Toast.LENGTH_SHORT).show();
                                Log.e(PaymentActivity.TAG, errorMsg);
                            }
                        }

                        @Override
                        public void onFailure(ErrorResponse error) {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            Toast.makeText(MApplication.getAppContext(), Constants.TOAST_ERROR_MESSAGE.get(error.getHTTPStatusCode()), Toast.LENGTH_SHORT).show();
                            Log.e(PaymentActivity.TAG, error.getMessage());
                        }
                    });
                }
            });

            // Only closes the loading dialog and logs the request code; no message is shown to the
            // user.
            mBraintreeFragment.addListener(new BraintreeCancelListener() {
                @Override
                public void onCancel(int requestCode) {
                    // Use this to handle a cancellation when the user backs out of the flow
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Log.d(PaymentActivity.TAG, "BT BraintreeCancelListener");
                    Log.d(PaymentActivity.TAG, String.valueOf(requestCode));
                }
            });

            // Also only closes the dialog and logs; PayPal or setup errors reported here show no
            // toast.
            mBraintreeFragment.addListener(new BraintreeErrorListener() {
                @Override
                public void onError(Exception error) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Log.d(PaymentActivity.TAG, "BT BraintreeErrorListener");
                    Log.d(PaymentActivity.TAG, error.getLocalizedMessage());
                }
            });

            mBraintreeFragment.addListener(new ConfigurationListener() {
                @Override
                public void onConfigurationFetched(Configuration configuration) {
                    Log.d(PaymentActivity.TAG, "BT ConfigurationListener");
                    Log.d(PaymentActivity.TAG, configuration.toJson());
                }
            });

            // The PayPal request is built with the fixed amount 30 in SGD and the authorize
            // intent; the nonce that comes back is what the listener above sends to the server.
            PayPalRequest payPalRequest = new PayPalRequest("30").currencyCode("SGD").intent("authorize");
            PayPal.requestOneTimePayment(mBraintreeFragment, payPalRequest);
        } catch (InvalidArgumentException e) {
            Log.e(PaymentActivity.TAG, "BT InvalidArgumentException");
            Log.e(PaymentActivity.TAG, e.getLocalizedMessage());
            Toast.makeText(MApplication.getAppContext(), "An error has occurred. Please try again!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Makes exactly one of the two containers visible: the fragment container when show is true,
     * the main container otherwise.
     */
    private void setShouldShowFragment(boolean show) {
        fragmentContainer.setVisibility((show) ? View.VISIBLE : View.GONE);
        mainContainer.setVisibility((show) ? View.GONE : View.VISIBLE);
    }

    /**
     * Receives the combined result of preparePayment; onFailure gets every ErrorResponse collected
     * across the three requests.
     */
    public interface PreparePaymentListener {
        void onSuccess();

        void onFailure(ArrayList<ErrorResponse> errors);
    }
}
