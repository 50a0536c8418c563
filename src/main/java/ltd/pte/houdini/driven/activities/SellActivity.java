/*
 * Runs a three-page sell flow: page one takes owner ID, plate, price, mileage and contact details,
 * page two takes photos keyed by descriptor, and page three takes a description. The back and
 * forward handlers swap the fragments and copy the page being left into one static
 * CurrentSellingInfo, which is written to shared preferences as Gson JSON after every change.
 * Leaving page one with a different car starts an asynchronous plate check, whose callback sets
 * the static isValidCar and isTimeout flags that canProceed and updateUIonCallback read.
 * Submitting creates the listing if needed, uploads local photos to S3, then sends one listing
 * update before preparing payment and opening the preview.
 */
package ltd.pte.houdini.driven.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.amazonaws.auth.BasicSessionCredentials;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ltd.pte.houdini.driven.MApplication;
import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.custom.DrivenActivity;
import ltd.pte.houdini.driven.flavor.Constants;
import ltd.pte.houdini.driven.fragments.SellStep1Fragment;
import ltd.pte.houdini.driven.fragments.SellStep2Fragment;
import ltd.pte.houdini.driven.fragments.SellStep3Fragment;
import ltd.pte.houdini.driven.handlers.AWSS3Handler;
import ltd.pte.houdini.driven.handlers.CallbackHandler;
import ltd.pte.houdini.driven.handlers.CarPlateCheckerHandler;
import ltd.pte.houdini.driven.handlers.ListingHandler;
import ltd.pte.houdini.driven.misc.MSharedPreferences;
import ltd.pte.houdini.driven.misc.PathUtil;
import ltd.pte.houdini.driven.misc.Utility;
import ltd.pte.houdini.driven.models.pojo.CarFields;
import ltd.pte.houdini.driven.models.pojo.CarplateCheckerData;
import ltd.pte.houdini.driven.models.pojo.CurrentSellingInfo;
import ltd.pte.houdini.driven.models.pojo.ImageRef;
import ltd.pte.houdini.driven.models.pojo.ImageRefUpdate;
import ltd.pte.houdini.driven.models.pojo.ListingCreate;
import ltd.pte.houdini.driven.models.pojo.ListingField;
import ltd.pte.houdini.driven.models.pojo.ListingImageAndFieldUpdate;
import ltd.pte.houdini.driven.models.responses.CarPlateCheckerResponse;
import ltd.pte.houdini.driven.models.responses.ErrorResponse;
import ltd.pte.houdini.driven.models.responses.ListingResponse;
import ltd.pte.houdini.driven.models.responses.S3TempCredentialResponse;
import ltd.pte.houdini.driven.network.retrofit.deserializers.CurrentSellingInfoDeserializer;
import ltd.pte.houdini.driven.network.retrofit.deserializers.UriDeserializer;
import ltd.pte.houdini.driven.network.retrofit.serializers.UriSerializer;

// TODO: Implementation Notes
// TODO: 1. User Inputs Plate Number, ExpectedSellingPrice, ID Number, ID Type
// TODO: 1a. Create CurrentSellingInfo item, Call CarPlateChecker and obtain result
// TODO: 1b. Set result into CurrentSellingInfo item and cache it.
// TODO: 1c. Attempt to letUser proceed to next step.
// TODO: 2. User inputs Pictures, Map of String -> Uri is preset for them
// TODO: Each Uri in the Map may refer to a remote image or be null rather than local
// TODO: 2a. Attempt to letUser proceed to next step.
// TODO: 3. User inputs descriptions if he wishes
// TODO: 3a. Attempt to letUser proceed to publishing
// TODO: 3b. CurrentSellingInfo item will be used to create the actual car listing, automatically updated on cache
// TODO: User should be able to throw this item away (reset it)

// TODO: Car listing is complicated
// TODO: We do not know whether Car is created unless the ListingHandler returns true, we also do not know whether images are created.
// TODO: Listing issue:
// TODO: We don't do things like converting Uris to Bitmaps
// TODO: However, we need to get dataIndex (e.g. "top") and its corresponding Uri

public class SellActivity extends DrivenActivity {

    /**
     * Used both as the log tag and as the request tag passed to the plate checker, listing and S3
     * handlers.
     */
    public static final String TAG = SellActivity.class.getSimpleName();

    /**
     * updateUIonCallback toggles the user error layout when the plate check rejected the car and
     * the loading layout while the result is still undecided.
     */
    private LinearLayout errorMsgLinearLayout, userErrorMsgLinearLayout, loadingMsgLinearLayout;

    /**
     * Static so that the static updateCache and resetCache, and handler callbacks, all work on the
     * same object; onCreate replaces it with the cached copy each time the activity starts.
     */
    public static CurrentSellingInfo currentSellingInfo; // This gets cached
    /**
     * Each page fragment is created once in onCreate, and the same instance is passed to every
     * replace, so back and forward navigation reuse it.
     */
    private SellStep1Fragment sellStep1Fragment;
    private SellStep2Fragment sellStep2Fragment;
    private SellStep3Fragment sellStep3Fragment;

    /**
     * The page now on screen; the back and forward handlers and canProceed branch on its type, and
     * it is reassigned only after the page being left has been validated and saved.
     */
    private Fragment currentFragment;
    private TextView toolbarTitle;
    private ImageView backBtn;
    private TextView backBtnText;
    private TextView submitBtn;
    private MaterialDialog loadingDialog;

    /**
     * Three-state result of the plate check: true means confirmed, false means rejected, null
     * means not yet known or undecidable. isTimeout is true when the check could not give an
     * answer, which canProceed treats as permission to continue.
     */
    private static Boolean isValidCar = null;
    private static Boolean isTimeout = null;

    /**
     * Shared by getCarFromCache and updateCache; the Uri serializer and deserializer let the
     * descriptor-to-Uri photo map inside CurrentSellingInfo survive the JSON round trip, and
     * CurrentSellingInfo itself is read through its own deserializer.
     */
    private static Gson gson = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd")
            .registerTypeAdapter(CurrentSellingInfo.class, new CurrentSellingInfoDeserializer())
            .registerTypeAdapter(Uri.class, new UriDeserializer())
            .registerTypeAdapter(Uri.class, new UriSerializer())
            .create();

    /**
     * Restores the cached sale, builds page one from its fields, shows page one and wires the
     * buttons. The back arrow starts hidden because page one has no previous page; the text beside
     * it still goes through handleBackEvent, which finishes the activity from page one.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sell);

        // Must run before page one is built, since its arguments come from this object; an empty
        // object is returned when nothing usable is cached.
        currentSellingInfo = getCarFromCache();

        //layout setup
        userErrorMsgLinearLayout = (LinearLayout) findViewById(R.id.activity_sell_user_error_message_ll); //errorMsg layout
        loadingMsgLinearLayout = (LinearLayout) findViewById(R.id.activity_sell_loading_message_ll); // loading layout
        submitBtn = (TextView) findViewById(R.id.activity_sell_submit_tv);

        //back button setup
        backBtn = (ImageView) findViewById(R.id.activity_sell_custom_toolbar_back_button);
        backBtn.setVisibility(View.GONE);
        backBtnText = (TextView) findViewById(R.id.activity_sell_custom_toolbar_back_tv);

        //toolbar setup
        toolbarTitle = (TextView) findViewById(R.id.activity_sell_custom_toolbar_title_tv);
        toolbarTitle.setText("Sell: 1/4");

        // Mileage is stored as null when page one held no parseable number, so the field is
        // prefilled with an empty string rather than the text "null".
        String mileage;
        if (currentSellingInfo.getMileage() == null) {
            mileage = "";
        } else {
            mileage = String.valueOf(currentSellingInfo.getMileage()); // need to convert int to string
        }

        //fragments instance, step 1 restored from cache
        sellStep1Fragment = SellStep1Fragment.newInstance(currentSellingInfo.getLtaOwnerIdType(),
                currentSellingInfo.getLtaOwnerId(), currentSellingInfo.getCarPlate(),
                String.valueOf(currentSellingInfo.getSellingPrice()), mileage,
                currentSellingInfo.getContactName(), currentSellingInfo.getContactNumber());
        // Pages two and three get no cached values here; they are only read from, never filled, by
        // this activity.
        sellStep2Fragment = SellStep2Fragment.newInstance();
        sellStep3Fragment = SellStep3Fragment.newInstance();

        //start with fragment 1
        this.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.activity_sell_content_fl, sellStep1Fragment)
                .commit();
        currentFragment = sellStep1Fragment;

        //build loading dialog
        loadingDialog = Utility.buildLoadingDialog(this);

        // Listeners
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackEvent();
            }
        });

        backBtnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackEvent();
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleForwardEvent();
            }
        });

        // Touching the content area hides the soft keyboard; returning false lets the touch
        // continue to the normal handlers.
        findViewById(R.id.activity_sell_content_fl).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                return false;
            }
        });

        // Same keyboard hiding for the submit button; because false is returned its click listener
        // still fires.
        findViewById(R.id.activity_sell_submit_tv).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                return false;
            }
        });
    }

    // Helpers
    // Determines whether the car entered in step 1 differs from the cached one
    private boolean isNewCar() {
        // True when any cached identity field is null, or when page one's owner ID or plate
        // differs ignoring case, or its ID type differs (compared by reference). For example
        // cached plate "ab123" and entered "AB123" with the same ID and type give false, so no new
        // plate check is made.
        return (currentSellingInfo.getLtaOwnerId() == null ||
                currentSellingInfo.getCarPlate() == null ||
                currentSellingInfo.getLtaOwnerIdType() == null ||
                !sellStep1Fragment.getLtaOwnerId().toUpperCase().equals(currentSellingInfo.getLtaOwnerId().toUpperCase()) ||
                !sellStep1Fragment.getVehiclePlate().toUpperCase().equals(currentSellingInfo.getCarPlate().toUpperCase()) ||
                sellStep1Fragment.getLtaOwnerIdType() != currentSellingInfo.getLtaOwnerIdType());
    }

    /**
     * The hardware back key goes through the same page-aware handler as the toolbar back button
     * and is consumed, so the default back handling does not run.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == event.KEYCODE_BACK) {
            handleBackEvent();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The home item is handed to onBackPressed rather than to handleBackEvent.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Steps back one page: from page one it saves the page if it validates and finishes; from
     * pages two and three it shows the previous page and fixes the toolbar and button labels.
     * Validation runs with error display off, so leaving an incomplete page is silent and its
     * values are simply not saved.
     */
    private void handleBackEvent() {
        if (currentFragment instanceof SellStep1Fragment) {
            if (validateFragment(currentFragment, false)) {
                saveFragmentToCache(currentFragment);
            }
            this.finish();
        } else if (currentFragment instanceof SellStep2Fragment) {
            backBtn.setVisibility(View.GONE);
            backBtnText.setText("Dismiss");

            this.getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.activity_sell_content_fl, sellStep1Fragment)
                    .commit();

            toolbarTitle.setText(R.string.sellTitle1);
            submitBtn.setText(getResources().getString(R.string.sell_fragment_one_next_upload_photos));

            // currentFragment still refers to the page being left here, so this validation and
            // save must come before the reassignment below.
            if (validateFragment(currentFragment, false)) {
                saveFragmentToCache(currentFragment);
            }

            currentFragment = sellStep1Fragment;
        } else if (currentFragment instanceof SellStep3Fragment) {
            backBtn.setVisibility(View.VISIBLE);
            backBtnText.setText("Sell: 1/4");
            this.getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.activity_sell_content_fl, sellStep2Fragment)
                    .commit();

            toolbarTitle.setText(R.string.sellTitle2);
            submitBtn.setText(getResources().getString(R.string.sell_fragment_two_next_details));

            // Saves the description of page three when it validates, again before currentFragment
            // moves back to page two.
            if (validateFragment(currentFragment, false)) {
                saveFragmentToCache(currentFragment);
            }

            currentFragment = sellStep2Fragment;
        }

        // Refreshes the submit button; canProceed returns true for any page other than page three,
        // so going back re-enables it.
        this.updateUIonCallback();
    }

    /**
     * Steps forward one page once the current page validates with errors shown; a page that fails
     * validation stays on screen and only the button state is refreshed.
     */
    private void handleForwardEvent() {
        // Only page three can be blocked here, while the plate check is still pending or has
        // rejected the car.
        if (!canProceed()) {
            return;
        }

        if (currentFragment instanceof SellStep1Fragment
                && validateFragment(currentFragment, true)) {

            backBtn.setVisibility(View.VISIBLE);
            backBtnText.setText("Sell: 1/4");
            this.getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.activity_sell_content_fl, sellStep2Fragment)
                    .commit();

            toolbarTitle.setText(R.string.sellTitle2);
            submitBtn.setText(getResources().getString(R.string.sell_fragment_two_next_details));

            // A new car, or one never checked, wipes the whole cached sale (listing, photos,
            // description) and clears both flags before the check starts. The reset must come
            // before the save at the end of this branch, which then writes page one's values into
            // the fresh object. The cached check is tried first; its handler falls back to one
            // uncached request on status -1.
            if (isNewCar() || currentSellingInfo.getCarplateCheckerData() == null) {
                Log.d(TAG, "New car, calling carPlateChecker!!!");
                resetCache();
                resetState();
                getCarDetails(sellStep1Fragment.getLtaOwnerId(),
                        sellStep1Fragment.getLtaOwnerIdType().toString(),
                        sellStep1Fragment.getVehiclePlate(),
                        Integer.valueOf(sellStep1Fragment.getSellingPrice()), true);
            } else {
                Log.d(TAG, "Same car so not calling carPlateChecker!");
            }

            // Runs after any reset above so the fresh CurrentSellingInfo carries page one's owner
            // ID, plate, price, mileage and contacts.
            saveFragmentToCache(currentFragment);
            currentFragment = sellStep2Fragment;

        } else if (currentFragment instanceof SellStep2Fragment
                && validateFragment(currentFragment, true)) {

            // Page two to page three: the photo map is saved and the description page is shown.
            backBtn.setVisibility(View.VISIBLE);
            backBtnText.setText("Sell: 2/4");

            this.getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.activity_sell_content_fl, sellStep3Fragment)
                    .commit();

            toolbarTitle.setText(R.string.sellTitle3);
            submitBtn.setText(getResources().getString(R.string.sell_fragment_three_next_preview));

            saveFragmentToCache(currentFragment);
            currentFragment = sellStep3Fragment;

        } else if (currentFragment instanceof SellStep3Fragment
                && validateFragment(currentFragment, true)) {

            // Page three stays on screen while submitting; the description is saved first so
            // generateNewListing and generateListingUpdate read it from currentSellingInfo.
            backBtn.setVisibility(View.VISIBLE);
            backBtnText.setText("Sell: 2/4");

            saveFragmentToCache(currentFragment);
            submitListing();
        }

        this.updateUIonCallback();
    }

    // Validate fragment
    private boolean validateFragment(Fragment fragment, boolean doErrorCheck) {
        // We must check for error and show the error on each fragment that we come from
        if (fragment instanceof SellStep1Fragment) {
            // Dispatches on the page's type; doErrorCheck is true from the forward handler, which
            // asks the page to show its errors, and false from the back handler. A fragment of any
            // other type counts as valid.
            return sellStep1Fragment.validateFields(doErrorCheck);
        } else if (fragment instanceof SellStep2Fragment) {
            return sellStep2Fragment.validateFields(doErrorCheck);
        } else if (fragment instanceof SellStep3Fragment) {
            return sellStep3Fragment.validateFields(doErrorCheck);
        } else {
            return true;
        }
    }

    /**
     * Copies the given page's values into the static sale object and writes the whole object to
     * the cache.
     */
    private void saveFragmentToCache(Fragment fragment) {
        if (fragment instanceof SellStep1Fragment) {
            SellActivity.currentSellingInfo.setLtaOwnerIdType(sellStep1Fragment.getLtaOwnerIdType());
            SellActivity.currentSellingInfo.setLtaOwnerId(sellStep1Fragment.getLtaOwnerId());
            SellActivity.currentSellingInfo.setCarPlate(sellStep1Fragment.getVehiclePlate());

            String sellingPrice = sellStep1Fragment.getSellingPrice();
            // The price text is parsed with Integer.valueOf; null or empty text is stored as 0.
            SellActivity.currentSellingInfo.setSellingPrice(sellingPrice != null && sellingPrice.length() != 0 ? Integer.valueOf(sellingPrice) : 0);

            // Mileage text that cannot be parsed, such as "", throws and is stored as null
            // instead. When plate check data exists the same value is mirrored into its car
            // fields, since those fields are what the listing payload carries.
            try {
                Integer mileage = Integer.valueOf(sellStep1Fragment.getMileage());
                SellActivity.currentSellingInfo.setMileage(mileage);
                if (SellActivity.currentSellingInfo.getCarplateCheckerData() != null) {
                    SellActivity.currentSellingInfo.getCarplateCheckerData().getListingCarFields().setMileage(mileage);
                }
            } catch (Exception e) {
                Log.e(TAG, "User has not set mileage yet.");
                 if (SellActivity.currentSellingInfo != null) {
                     SellActivity.currentSellingInfo.setMileage(null);
                 }
            }

            SellActivity.currentSellingInfo.setContactName(sellStep1Fragment.getContactName());
            SellActivity.currentSellingInfo.setContactNumber(sellStep1Fragment.getContactNumber());

            updateCache();

        } else if (fragment instanceof SellStep2Fragment) {
            // Stores a copy of the page's map so later edits on page two do not alter the cached
            // object until the next save.
            SellActivity.currentSellingInfo.setImageDescriptorUriMap(new HashMap<>(sellStep2Fragment.getImageUriMap()));
            updateCache();
        } else if (fragment instanceof SellStep3Fragment) {
            // The description is trimmed before it is cached and later sent as an extra field.
            SellActivity.currentSellingInfo.setDescription(sellStep3Fragment.getDescription().trim());
            updateCache();
        }
    }

    // Class Implementations
    private class CarPlateCheckerCallbackHandler implements CallbackHandler<CarPlateCheckerResponse> {

        /**
         * True for the handler of the cached request: on status -1 it issues one uncached request
         * whose handler has false, so the fallback happens at most once per check.
         */
        private boolean shouldCallNonCache;

        CarPlateCheckerCallbackHandler(boolean shouldCallNonCache) {
            this.shouldCallNonCache = shouldCallNonCache;
        }

        /**
         * Status 1 stores the check result, copies the cached mileage into its car fields, records
         * the transfer fee, PARF and road tax flags, caches everything and marks the car valid.
         * Status -1 either retries uncached, lets one specific access-denied message through as a
         * timeout, or rejects the car. Any other status counts as a timeout. Each outcome ends
         * with a button refresh.
         */
        @Override
        public void onSuccess(CarPlateCheckerResponse result, ErrorResponse err) {
            if (result.getStatus() == 1) {
                Log.d(TAG, result.getResult().toString());
                SellActivity.currentSellingInfo.setCarplateCheckerData(result.getResult());
                // The fresh result does not carry the mileage typed on page one, so it is copied
                // in from the cached sale.
                SellActivity.currentSellingInfo.getCarplateCheckerData().getListingCarFields().setMileage(SellActivity.currentSellingInfo.getMileage());

                SellActivity.currentSellingInfo.setHasTransferFee(result.isHasTransferFee());
                SellActivity.currentSellingInfo.setHasPARF(result.isHasPARF());
                SellActivity.currentSellingInfo.setHasRoadTax(result.isHasRoadTax());

                updateCache();
                isTimeout = false;
                isValidCar = true;
            } else if (result.getStatus() == -1) {
                Log.e(TAG, result.getMessage());

                // Only the cached request retries; the uncached one compares the message to decide
                // between a pass-through timeout and a rejection.
                if (shouldCallNonCache) {
                    SellActivity.this.getCarDetails(sellStep1Fragment.getLtaOwnerId(),
                            sellStep1Fragment.getLtaOwnerIdType().toString(),
                            sellStep1Fragment.getVehiclePlate(),
                            Integer.valueOf(sellStep1Fragment.getSellingPrice()), false);
                } else if (result.getMessage().equalsIgnoreCase("Access denied. You don't have permission to access https://vrl.lta.gov.sg/lta/vrl/action/pubfunc?ID=EnquireTransferFee on this server")) {
                    // Handle this error to allow these cars to pass
                    isValidCar = null;
                    isTimeout = true;
                } else {
                    // Any other -1 message rejects the car: canProceed then returns false on page
                    // three and updateUIonCallback shows the user error layout.
                    isTimeout = false;
                    isValidCar = false;
                }
            } else {
                // An unrecognised status leaves the car undecided but marked as timed out, so
                // canProceed lets the user continue.
                isValidCar = null;
                isTimeout = true;
                Log.e(TAG, result.toString());
            }

            SellActivity.this.updateUIonCallback();
        }

        /**
         * Every HTTP failure leaves the car undecided with isTimeout true, so the flow is not
         * blocked; the toast text is looked up in Constants.TOAST_ERROR_MESSAGE by status code.
         */
        @Override
        public void onFailure(ErrorResponse err) {
            if (err.getHTTPStatusCode() == 503 || err.getHTTPStatusCode() == 504) {
                isValidCar = null;
                isTimeout = true;
            } else {
                isValidCar = null;
                isTimeout = true;
            }

            SellActivity.this.updateUIonCallback();
            Toast.makeText(MApplication.getAppContext(), Constants.TOAST_ERROR_MESSAGE.get(err.getHTTPStatusCode()), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * useCache picks the cached endpoint together with a handler allowed to retry, or the uncached
     * endpoint with a handler that will not.
     */
    private void getCarDetails(String ownerId, String ownerIdType, String vehiclePlate, int sellingPrice, boolean useCache) {
        if (useCache) {
            CarPlateCheckerHandler.getInstance().getCarCached(ownerId, ownerIdType, vehiclePlate, sellingPrice, TAG, new CarPlateCheckerCallbackHandler(true));
        } else {
            CarPlateCheckerHandler.getInstance().getCar(ownerId, ownerIdType, vehiclePlate, sellingPrice, TAG, new CarPlateCheckerCallbackHandler(false));
        }
    }

    // Submitting Listings
    private void submitListing() {
        //currentSellingInfo holds the information needed to post a Listing
        if (currentSellingInfo.getListing() != null && currentSellingInfo.getListing().isCreated()) {
            // A listing already created in an earlier submit is reused by id, skipping creation
            // and going straight to the photo upload and update.
            Log.d(TAG, "Updating listing...");

            loadingDialog.show();
            loadingDialog.setContent("Updating listing...");

            uploadToS3(currentSellingInfo.getListing().getId());
        } else {
            Log.d(TAG, "Creating new listing...");

            loadingDialog.show();
            loadingDialog.setContent("Creating listing...");

            // On status 1 the created listing is cached before the upload starts, so a later
            // submit can take the update branch above when the stored listing reports isCreated.
            // On any other status the server message is shown and the dialog closed.
            ListingCreate pendingListing = generateNewListing();
            Log.e(TAG, pendingListing.toString());
            ListingHandler.getInstance().createListing(MApplication.getLoginUserJWT(), pendingListing, TAG, new ListingHandler.CreateListingCallback() {
                @Override
                public void listingReturned(ListingResponse result, String errMsg) {
                    Log.d(TAG, " listing created " + result.toString());
                    if (result.getStatus() == 1) {
                        long listingId = result.getListing().getId();
                        SellActivity.currentSellingInfo.setListing(result.getListing());
                        SellActivity.updateCache();

                        uploadToS3(listingId);
                    } else {
                        Toast.makeText(MApplication.getAppContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
                        if (SellActivity.this.loadingDialog != null) {
                            SellActivity.this.loadingDialog.dismiss();
                        }
                    }
                }
            });
        }
    }

    /**
     * Counts the local photos, fetches temporary S3 credentials and uploads each local photo under
     * a key built from the listing id and descriptor. Each upload's state is recorded under its
     * key, and onUploadToS3Finish runs when the number of recorded states equals the count.
     * Example: {top: local, side: remote, rear: null} gives a count of 1, only top is uploaded,
     * and its callback completes the set.
     */
    private void uploadToS3(final long listingId) {
        final HashMap<String, Uri> imageDescriptorUriMap = sellStep2Fragment.getImageUriMap();

        final int expectedLength = determineNumberOfUploads(imageDescriptorUriMap);

        // With no local photos the finish step runs at once with an empty map and null region and
        // bucket, which is enough for it to send an update keeping the remote photos.
        if (expectedLength == 0) {
            onUploadToS3Finish(new HashMap<String, Integer>(), null, null, listingId);
        }

        AWSS3Handler.getInstance().getAWSS3TempCredentials(MApplication.getLoginUserJWT(), TAG, new AWSS3Handler.GetAWSS3TempCredentialsCallback() {
            @Override
            public void credentialsReturned(S3TempCredentialResponse result, String accessToken) {
                Log.d(TAG, "returned s3 cred status " + result.getStatus());
                if (result.getStatus() == 1) {
                    loadingDialog.setContent("Uploading Images...");

                    // Session credentials built from the response's access key, secret key and
                    // session token are used for every upload in this batch.
                    BasicSessionCredentials sessionCredentials = new BasicSessionCredentials(result.getAccessKey(), result.getSecretAccessKey(), result.getSessionToken());

                    String bucketName = result.getBucketName();
                    String region = result.getRegion();

                    // Shared by all upload callbacks; its size, compared with expectedLength, is
                    // what decides when the batch is complete.
                    final HashMap<String, Integer> imageRefReturned = new HashMap<>();

                    for (Map.Entry<String, Uri> entry : imageDescriptorUriMap.entrySet()) {
                        final String imageDescriptor = entry.getKey();
                        Uri uri = entry.getValue();
                        Log.e(TAG, "uploadToS3 uri is : " + uri);
                        // Null entries and remote URIs are skipped by the same test
                        // determineNumberOfUploads used, so the number of results that can arrive
                        // matches expectedLength.
                        if (uri != null && !PathUtil.isRemoteUri(uri)) {
                            try {
                                String filePath = PathUtil.getRealPath(SellActivity.this, uri);
                                Log.e(TAG, "file path is : " + filePath);
                                String objectKey = AWSS3Handler.generateObjectKey(listingId, imageDescriptor);
                                AWSS3Handler.getInstance().uploadToS3(sessionCredentials, SellActivity.this.getApplicationContext(), region, bucketName, objectKey, filePath, new AWSS3Handler.UploadedImageCallback() {
                                    @Override
                                    public void returned(String objectKey, int state) {
                                        Log.e(TAG, "Returned From upload image objectKey = " + objectKey + " state " + state);

                                        // The put and the size check happen under one lock, so
                                        // only the result that brings the count to expectedLength
                                        // triggers the finish step.
                                        synchronized (imageRefReturned) {
                                            imageRefReturned.put(objectKey, state);
                                            if (imageRefReturned.size() == expectedLength) {
                                                SellActivity.this.onUploadToS3Finish(imageRefReturned, region, bucketName, listingId);
                                            }
                                        }
                                    }
                                });

                            } catch (Exception e) {
                                Log.e(TAG, String.valueOf(e.getMessage()));
                                // Counted as a failed upload, so the finish step still runs.
                                synchronized (imageRefReturned) {
                                    // State 2 under the same generated key is what
                                    // onUploadToS3Finish reads as a failed upload for this
                                    // descriptor.
                                    imageRefReturned.put(AWSS3Handler.generateObjectKey(listingId, imageDescriptor), 2);
                                    if (imageRefReturned.size() == expectedLength) {
                                        SellActivity.this.onUploadToS3Finish(imageRefReturned, region, bucketName, listingId);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    //err in upload to s3
                    Toast.makeText(MApplication.getAppContext(), "An error has occurred. Please try again!", Toast.LENGTH_SHORT).show();
                    // Without credentials nothing is uploaded: the user is told to retry and the
                    // loading dialog is closed.
                    if (SellActivity.this.loadingDialog != null) {
                        SellActivity.this.loadingDialog.dismiss();
                    }
                }
            }
        });

    }

    /**
     * Splits the recorded states into failed (state 2) and succeeded (state 1) pairs of S3 URL and
     * descriptor, the descriptor being recovered from the object key. Any failure stops here with
     * a toast, and the listing keeps its previous photos. Otherwise the successful pairs plus the
     * remaining remote photos are sent as one listing update. Keys with any other state are
     * ignored.
     */
    private void onUploadToS3Finish(HashMap<String, Integer> imageRefReturned, String region, String bucketName, long listingId) {

        if (imageRefReturned == null) {
            return;
        }

        final ArrayList<Pair<String, String>> failedToUploadImage = new ArrayList<>();
        final ArrayList<Pair<String, String>> successfullyUploadImage = new ArrayList<>();

        Log.e(TAG, "imageRefSize : " + imageRefReturned.size());

        for (String objectKey : imageRefReturned.keySet()) {
            // state 2: upload failed
            if (imageRefReturned.get(objectKey) == 2) {
                try {
                    String imageDescriptor = AWSS3Handler.imageDescriptorFromObjectKey(objectKey);
                    String uri = AWSS3Handler.generateS3Url(region, bucketName, objectKey);
                    Log.e(TAG, "failed upload image with url " + uri);
                    Pair<String, String> pair = new Pair<>(uri, imageDescriptor);
                    failedToUploadImage.add(pair);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // state 1: upload succeeded
            if (imageRefReturned.get(objectKey) == 1) {
                try {
                    String imageDescriptor = AWSS3Handler.imageDescriptorFromObjectKey(objectKey);
                    String uri = AWSS3Handler.generateS3Url(region, bucketName, objectKey);
                    Log.e(TAG, "successfully upload image with url " + uri);
                    Pair<String, String> pair = new Pair<>(uri, imageDescriptor);
                    successfullyUploadImage.add(pair);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // A single failed upload is enough to skip the listing update entirely.
        if (failedToUploadImage.size() > 0) {

            if(loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            // Descriptors of the failed uploads joined by newlines, e.g. failures for top and rear
            // give "top\nrear"; it is only logged.
            String errMsg = "";
            for (int i = 0; i < failedToUploadImage.size(); ++i) {
                if (i == failedToUploadImage.size() - 1)
                    errMsg += failedToUploadImage.get(i).second;
                else
                    errMsg += failedToUploadImage.get(i).second + "\n";
            }

            Log.e(TAG, errMsg);
            Toast.makeText(MApplication.getAppContext(), "There has been an error uploading your images, please ensure you have good network connectivity and try again.", Toast.LENGTH_SHORT).show();
        } else {

            // New uploads are merged with photos already hosted before the diff against the stored
            // listing is built.
            ListingImageAndFieldUpdate update = generateListingUpdate(addExistingImageToNewImageRefs(successfullyUploadImage));
            Log.d(TAG, update.toString());

            ListingHandler.getInstance().updateListing(MApplication.getLoginUserJWT(), listingId, update, TAG, new ListingHandler.UpdateListingCallback() {
                @Override
                public void listingReturned(ListingResponse result, String err) {
                    // On success the returned listing replaces the cached one and the photo map is
                    // cleared, since the photos now sit in the listing's image refs; then payment
                    // preparation starts and the preview opens. The loading dialog is closed
                    // whether or not the update succeeded.
                    if (result.getStatus() == 1) {
                        for (ImageRef imgRef : result.getListing().getImageRefs()) {
                            Log.e(TAG, "update listing response imgRef " + imgRef.toString());
                        }

                        SellActivity.currentSellingInfo.setListing(result.getListing());
                        SellActivity.currentSellingInfo.setImageDescriptorUriMap(null);

                        SellActivity.updateCache();

                        SellActivity.this.preparePayment();

                        SellActivity.this.navigateToPreviewListing();
                    } else {
                        Toast.makeText(MApplication.getAppContext(), "An error has occurred. Please try again!", Toast.LENGTH_SHORT).show();
                    }

                    if (SellActivity.this.loadingDialog != null) {
                        SellActivity.this.loadingDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Builds the creation payload from the cached sale. When no plate check data exists, as after
     * a timeout, empty data with empty car fields is created and left on currentSellingInfo so a
     * title and car fields can still be produced. Owner ID and plate are upper-cased and the ID
     * type is sent by name.
     */
    private ListingCreate generateNewListing() {
        ListingCreate listing = new ListingCreate();

        if (currentSellingInfo.getCarplateCheckerData() == null) {
            currentSellingInfo.setCarplateCheckerData(new CarplateCheckerData());
            currentSellingInfo.getCarplateCheckerData().setListingCarFields(new CarFields());
        }

        currentSellingInfo.getCarplateCheckerData().getListingCarFields().setMileage(currentSellingInfo.getMileage());
        listing.setTitle(currentSellingInfo.getCarplateCheckerData().generateListingTitle());
        listing.setCarFields(currentSellingInfo.getCarplateCheckerData().getListingCarFields());
        listing.setSellingPrice(currentSellingInfo.getSellingPrice());

        //id stuff
        listing.setLtaOwnerId(currentSellingInfo.getLtaOwnerId().toUpperCase());
        listing.setVehiclePlate(currentSellingInfo.getCarPlate().toUpperCase());
        listing.setLtaOwnerIdType(currentSellingInfo.getLtaOwnerIdType().name());

        //extra fields
        ArrayList<ListingField> extraField = new ArrayList<>(currentSellingInfo.getCarplateCheckerData().getExtraFields());
        extraField.add(new ListingField(null, "description", currentSellingInfo.getDescription(), "String"));
        // Contacts are sent only when a number was given, as a one-element JSON array in a string;
        // name X and number 123 give [{"contact_person":"X", "contact_no":"123"}].
        if (!currentSellingInfo.getContactNumber().isEmpty()) {
            extraField.add(new ListingField(null, "contacts", "[{\"contact_person\":\"" + currentSellingInfo.getContactName() + "\", \"contact_no\":\"" + currentSellingInfo.getContactNumber() + "\"}]", "String"));
        }
        listing.setExtraFields(extraField.toArray(new ListingField[extraField.size()]));

        return listing;
    }

    /**
     * Builds the image and field update. When the stored listing is created and has image refs,
     * photos are diffed by descriptor; otherwise every pair is sent as a plain addition with only
     * a make-and-model title.
     */
    private ListingImageAndFieldUpdate generateListingUpdate(ArrayList<Pair<String, String>> imageRefs) {
        ListingImageAndFieldUpdate listingImageAndFieldUpdate = new ListingImageAndFieldUpdate();

        //if we are updating a listing
        if (currentSellingInfo.getListing().getImageRefs() != null && currentSellingInfo.getListing().isCreated()) {
            Log.d(TAG, currentSellingInfo.getListing().toString());
            long listingId = currentSellingInfo.getListing().getId();

            //get the created image references so we can compare whether there are additions / deletion of images
            HashMap<String, ImageRef> existingImageRefs = new HashMap<>(currentSellingInfo.getListing().getImageRefMap());
            ArrayList<ImageRefUpdate> imageRefsUpdate = new ArrayList<>();

            //handle image deletion and additions
            for (Pair<String, String> pair : imageRefs) {
                ImageRef imageRef = existingImageRefs.get(pair.second);
                // Removing each matched descriptor from the copy is what leaves only the photos to
                // delete in the loop below.
                existingImageRefs.remove(pair.second);

                //this is a new image
                ImageRefUpdate imageRefUpdate = new ImageRefUpdate();
                if (imageRef == null) {
                    imageRefUpdate.setImageURL(pair.first);
                    imageRefUpdate.setImageDescriptor(pair.second);
                    imageRefUpdate.setListingId(listingId);
                    imageRefsUpdate.add(imageRefUpdate);
                }
            }

            //this are images we need to remove from the listing
            for (ImageRef imageRef : existingImageRefs.values()) {
                ImageRefUpdate imageRefUpdate = new ImageRefUpdate();
                imageRefUpdate.setListingId(imageRef.getListingId());
                imageRefUpdate.setImageDescriptor(imageRef.getImageDescriptor());
                imageRefUpdate.setImageURL(imageRef.getImageURL());
                imageRefUpdate.setRemove(true);
                imageRefsUpdate.add(imageRefUpdate);
            }

            //add the updated images to listing update
            listingImageAndFieldUpdate.setImageRefs(imageRefsUpdate.toArray(new ImageRefUpdate[imageRefsUpdate.size()]));

            //handle data field changes
            CarplateCheckerData data = currentSellingInfo.getCarplateCheckerData();
            // Car fields are sent only when mileage is set; the title is rebuilt from the check
            // data either way.
            if (data != null) {
                if (data.getListingCarFields().getMileage() != null) {
                    listingImageAndFieldUpdate.setListingCar(currentSellingInfo.getCarplateCheckerData().getListingCarFields());
                }
                listingImageAndFieldUpdate.setTitle(currentSellingInfo.getCarplateCheckerData().generateListingTitle());
            }

            listingImageAndFieldUpdate.setSellingPrice((double) currentSellingInfo.getSellingPrice());

            //extra fields
            ArrayList<ListingField> extraField = new ArrayList<>(currentSellingInfo.getCarplateCheckerData().getExtraFields());
            extraField.add(new ListingField(listingId, "description", currentSellingInfo.getDescription(), "String"));
            if (!currentSellingInfo.getContactNumber().isEmpty()) {
                extraField.add(new ListingField(listingId, "contacts", "[{\"contact_person\":\"" + currentSellingInfo.getContactName() + "\", \"contact_no\":\"" + currentSellingInfo.getContactNumber() + "\"}]", "String"));
            }
            listingImageAndFieldUpdate.setFields(extraField.toArray(new ListingField[extraField.size()]));

            return listingImageAndFieldUpdate;
        }

        //if we are creating a new listing
        ArrayList<ImageRefUpdate> imageRefsUpdate = new ArrayList<>();
        for (Pair<String, String> pair : imageRefs) {
            ImageRefUpdate imageRefUpdate = new ImageRefUpdate();
            imageRefUpdate.setImageURL(pair.first);
            imageRefUpdate.setImageDescriptor(pair.second);
            imageRefsUpdate.add(imageRefUpdate);
            Log.e(TAG, "imageRefs to be updated " + imageRefUpdate.toString());
        }
        listingImageAndFieldUpdate.setImageRefs(imageRefsUpdate.toArray(new ImageRefUpdate[imageRefsUpdate.size()]));

        CarplateCheckerData data = currentSellingInfo.getCarplateCheckerData();
        if (data != null) {
            // Title here is make and model joined by one space rather than generateListingTitle.
            listingImageAndFieldUpdate.setTitle(currentSellingInfo.getCarplateCheckerData().getListingCarFields().getCarMake() + " " + currentSellingInfo.getCarplateCheckerData().getListingCarFields().getCarModel());
        }

        return listingImageAndFieldUpdate;
    }

    // Caching
    private CurrentSellingInfo getCarFromCache() {
        // Reads the sale saved under "spk_current_selling_car"; when it parses to null a fresh
        // empty CurrentSellingInfo is returned, so callers can read its fields without a null
        // check.
        Type currentSellingInfo = new TypeToken<CurrentSellingInfo>() {
        }.getType();
        Log.e(TAG, "getCarFromCache " + MSharedPreferences.getInstance(getApplicationContext()).getString("spk_current_selling_car"));
        CurrentSellingInfo item = gson.fromJson(MSharedPreferences.getInstance(getApplicationContext()).getString("spk_current_selling_car"), currentSellingInfo);

        if (item == null) {
            return new CurrentSellingInfo();
        } else {
            Log.d(TAG, "gotten car from cache!");
            Log.d(TAG, item.toString());
            return item;
        }
    }

    /**
     * Static and based on the application context so it can be called from resetCache and from
     * handler callbacks; it serialises the whole static object under the same key getCarFromCache
     * reads.
     */
    private static void updateCache() {
        Type currentSellingInfoType = new TypeToken<CurrentSellingInfo>() {
        }.getType();

        Log.d(TAG, "updating cache...");
        Log.d(TAG, currentSellingInfo.toString());

        MSharedPreferences.getInstance(MApplication.getAppContext()).putString("spk_current_selling_car", gson.toJson(currentSellingInfo, currentSellingInfoType));
    }

    /**
     * Caution: Will reset the entire SellActivity
     */
    public static void resetCache() {
        // Replaces the sale with an empty one and persists it, dropping any stored listing, check
        // data and photos.
        currentSellingInfo = new CurrentSellingInfo();

        updateCache();
    }

    /**
     * Both flags back to null means the check is pending, which makes canProceed return false on
     * page three until a callback sets them.
     */
    private static void resetState() {
        isValidCar = null;
        isTimeout = null;
    }

    // Navigation
    private void navigateToPreviewListing() {
        // Opens the listing screen in preview mode for the stored listing's id; it is reached only
        // after a successful update has cached that listing.
        Intent i = new Intent(this, ListingDetailsActivity.class);

        i.putExtra("intent_is_sell_preview", true);
        i.putExtra("intent_listing_id", currentSellingInfo.getListing().getId());
        i.putExtra("intent_listing_title", "Preview");
        startActivity(i);
    }

    /**
     * The result is only logged; navigation to the preview does not wait for it.
     */
    private void preparePayment() {
        PaymentActivity.preparePayment(new PaymentActivity.PreparePaymentListener() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "Prepare payment successful");
            }

            @Override
            public void onFailure(ArrayList<ErrorResponse> errorResponses) {
                Log.e(TAG, errorResponses.toString());
            }
        });
    }

    // Monitors
    public boolean canProceed() {
        // Only page three is gated. Cached check data or a confirmed car allows continuing, a
        // rejected car blocks, and a timeout allows; with both flags null the check is still
        // pending and the answer is false. Example: a rejection leaves (false, false), which
        // returns false.
        if (!(currentFragment instanceof SellStep3Fragment)) {
            return true;
        }

        if (currentSellingInfo.getCarplateCheckerData() != null) {
            return true;
        } else if (Boolean.TRUE.equals(isValidCar)) {
            return true;
        } else if (Boolean.FALSE.equals(isValidCar)) {
            return false;
        } else if (Boolean.TRUE.equals(isTimeout)) {
            return true;
        }

        return false;
    }

    /**
     * Called after every navigation and every plate-check callback: an allowed state gives an
     * enabled accent button, otherwise a disabled grey one with either the rejection message or
     * the loading message.
     */
    private void updateUIonCallback() {
        if (canProceed()) {
            userErrorMsgLinearLayout.setVisibility(View.GONE);
            loadingMsgLinearLayout.setVisibility(View.GONE);

            submitBtn.setBackgroundColor(getResources().getColor(R.color.accent));
            submitBtn.setEnabled(true);
        } else {
            if (Boolean.FALSE.equals(isValidCar)) {
                userErrorMsgLinearLayout.setVisibility(View.VISIBLE);
                loadingMsgLinearLayout.setVisibility(View.GONE);
            } else {
                userErrorMsgLinearLayout.setVisibility(View.GONE);
                loadingMsgLinearLayout.setVisibility(View.VISIBLE);
            }

            submitBtn.setBackgroundColor(getResources().getColor(R.color.grey));
            submitBtn.setEnabled(false);
        }
    }

    // HelperMethods
    private int determineNumberOfUploads(HashMap<String, Uri> imageDescriptorUriMap) {
        // Counts photos that will really be uploaded, those with a non-null, non-remote URI. It
        // must apply the same test as the loop in uploadToS3, because the finish step fires only
        // when the returned states reach this number.
        int numberOfUpload = 0;

        for (Map.Entry<String, Uri> entry : imageDescriptorUriMap.entrySet()) {
            Uri uri = entry.getValue();
            if (uri != null && !PathUtil.isRemoteUri(uri)) {
                numberOfUpload++;
            }
        }

        return numberOfUpload;
    }

    /**
     * Descriptors that were just uploaded are dropped from a copy of the page's map, so a failed
     * update keeps the selection. The remote entries left over are appended as (url, descriptor)
     * pairs, so images already hosted stay on the listing.
     */
    private ArrayList<Pair<String, String>> addExistingImageToNewImageRefs(ArrayList<Pair<String, String>> imageRefs) {
        // The list passed in is itself extended and returned. Example: page map {top: local, side:
        // remote}, with top uploaded, leaves {side} in the copy, and the result is [(top's S3 URL,
        // top), (side's URL, side)].
        HashMap<String, Uri> imageDescriptorUriMap = new HashMap<>(sellStep2Fragment.getImageUriMap());

        //remove successfully uploaded images from the map
        for (Pair<String, String> imageRef : imageRefs) {
            imageDescriptorUriMap.remove(imageRef.second);
        }

        //remaining images are images that were previously uploaded
        for (Map.Entry<String, Uri> entry : imageDescriptorUriMap.entrySet()) {
            if (PathUtil.isRemoteUri(entry.getValue())) {
                imageRefs.add(new Pair<>(entry.getValue().toString(), entry.getKey()));
            }
        }

        return imageRefs;
    }
}
