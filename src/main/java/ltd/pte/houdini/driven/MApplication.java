/*
 * Application subclass that sets up local storage and third-party SDKs at startup and acts as a
 * static hub for the rest of the app. onCreate configures Realm, then crash reporting, analytics,
 * image loading and deep-link SDKs, and starts an asynchronous fetch of car makes and models that
 * fills two lookup maps and seeds the search autocomplete. Static helpers read login state from
 * shared preferences, build navigation intents for notifications, check the server's minimum app
 * version, and build share links and text for listings. Many static helpers read the context and
 * instance fields that onCreate assigns, so they work only after onCreate has run.
 */
package ltd.pte.houdini.driven;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.ContentMetadata;
import io.branch.referral.util.LinkProperties;
import io.fabric.sdk.android.Fabric;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.FileNotFoundException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import ltd.pte.houdini.driven.activities.ChatActivity;
import ltd.pte.houdini.driven.activities.ListingDetailsActivity;
import ltd.pte.houdini.driven.activities.ListingOwnerDetailsActivity;
import ltd.pte.houdini.driven.activities.MainActivity;
import ltd.pte.houdini.driven.activities.UserProfileActivity;
import ltd.pte.houdini.driven.fragments.SearchAutoCompleteFragment;
import ltd.pte.houdini.driven.handlers.AnalyticsExternalHandler;
import ltd.pte.houdini.driven.handlers.AnalyticsType;
import ltd.pte.houdini.driven.handlers.CallbackHandler;
import ltd.pte.houdini.driven.handlers.InitHandler;
import ltd.pte.houdini.driven.misc.MSharedPreferences;
import ltd.pte.houdini.driven.models.Migration;
import ltd.pte.houdini.driven.models.pojo.AppConfig;
import ltd.pte.houdini.driven.models.pojo.CarMake;
import ltd.pte.houdini.driven.models.pojo.CarModel;
import ltd.pte.houdini.driven.models.pojo.MDevice;
import ltd.pte.houdini.driven.models.responses.AppConfigResponse;
import ltd.pte.houdini.driven.models.responses.CarMakeModelResponse;
import ltd.pte.houdini.driven.models.responses.ErrorResponse;
import ltd.pte.houdini.driven.models.view.ListingItem;
import ltd.pte.houdini.driven.services.MyFirebaseMessagingService;

public class MApplication extends MultiDexApplication {
    public static final String TAG = MApplication.class.getSimpleName();

    /**
     * Application context kept statically so static helpers can reach resources, preferences and
     * the package manager; it stays null until onCreate assigns it.
     */
    private static Context context;
    private static MApplication sInstance;
    private static GoogleAnalytics sAnalytics;
    private static Tracker sTracker;
    public static AppEventsLogger facebookLogger;
    /**
     * Starts as an empty string, not null, so a device built before setFirebaseToken is called
     * carries an empty registration id.
     */
    private static String firebaseToken = "";

    RealmConfiguration realmConfiguration;
    /**
     * Keyed by each make's name; filled only by a successful loadCarMakeModels, so it is empty
     * until the fetch completes.
     */
    private HashMap<String, CarMake> carMakeMap = new HashMap<>();
    /**
     * Keyed by the model's combined make-and-model value; a later entry with the same key replaces
     * the earlier one.
     */
    private HashMap<String, CarModel> carMakeModelMap = new HashMap<>();
    private Activity mCurrentActivity = null;

    public static MApplication getInstance() {
        return sInstance;
    }

    /**
     * Returns false at the first permission that is not granted and true when all are granted,
     * including when no permissions are passed.
     */
    public static boolean hasPermissions(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getAppContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void onCreate() {
        // Assigned before anything else so getInstance works for code reached from the rest of
        // onCreate.
        sInstance = this;

        Realm.init(getApplicationContext());
        // If the stored schema version differs and a migration would be needed, Realm deletes the
        // file and starts empty instead of failing.
        realmConfiguration = new RealmConfiguration.Builder()
                .name("default.realm")
                .schemaVersion(BuildConfig.REALM_SCHEMA_VERS)
                .deleteRealmIfMigrationNeeded()
                .build();
        Realm.setDefaultConfiguration(realmConfiguration);

        try {
            // Realm reports FileNotFoundException when there is no realm file to migrate, so the
            // exception is only logged and startup continues.
            Realm.migrateRealm(realmConfiguration, new Migration());
        } catch (FileNotFoundException fe) {
            fe.printStackTrace();
        }

        super.onCreate();
        Fabric.with(this, new Crashlytics());
        // Static helpers such as getLoginUserJWT and getNavigationIntent read this field, so
        // anything that calls them must come after this line.
        context = getApplicationContext();

        // Initialize com.facebook.FacebookSdk
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Use AppEventsLogger to log app events
        AppEventsLogger.activateApp(this);

        // Starts the network fetch only; the maps are filled later in its callback, so they may
        // still be empty when onCreate returns.
        loadCarMakeModels();

        // Initialize Picasso Singleton with customized configurations
        Picasso.Builder builder = new Picasso.Builder(context);
        // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888 and drops the alpha
        // channel, halving decoded image memory.
        builder.defaultBitmapConfig(Bitmap.Config.RGB_565);
        // Picasso allows the singleton to be set only before its first use, so this must stay in
        // onCreate ahead of any image loading.
        Picasso.setSingletonInstance(builder.build());

        // getGATracker reads sAnalytics, so calling it before this line runs would fail.
        sAnalytics = GoogleAnalytics.getInstance(this);
        facebookLogger = AppEventsLogger.newLogger(this);

        // Initialize the Branch SDK with logging enabled
        Branch.enableLogging();
        Branch.getAutoInstance(this);

        // Initialize Flurry
        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .build(this, "YOUR_FLURRY_API_KEY");

        // Create the Notification Channel for Android O
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            MyFirebaseMessagingService.initChannel(context);
        }
    }

    public static Context getAppContext() {
        return context;
    }

    /**
     * True whenever a JWT value is stored, whatever its content; no expiry or format check is
     * made.
     */
    public static boolean isLoggedIn() {
        return getLoginUserJWT() != null;
    }

    @Nullable
    public static String getLoginUserJWT() {
        MSharedPreferences preferences = MSharedPreferences.getInstance(context);
        String jwt = preferences.getString("spk_user_jwt");

        return jwt;
    }

    public static String getLoginUserId() {
        MSharedPreferences preferences = MSharedPreferences.getInstance(context);
        String uid = preferences.getString("spk_login_user");

        return uid;
    }

    public static String getFirebaseToken() {
        return MApplication.firebaseToken;
    }

    public static void setFirebaseToken(String firebaseToken) {
        MApplication.firebaseToken = firebaseToken;
    }

    /**
     * Builds a new device record on each call from the current token and login id, so calling it
     * before setFirebaseToken gives a record with an empty registration id.
     */
    public static MDevice getLoginUserMDevice() {
        MDevice device = new MDevice();
        device.setName(Settings.Secure.getString(MApplication.getAppContext().getContentResolver(), "bluetooth_name"));
        device.setDType("android");
        device.setRegId(MApplication.getFirebaseToken());
        device.setUserId(getLoginUserId());

        return device;
    }

    /**
     * Shows a blocking update dialog when the server's minimum version is above the installed one;
     * a failed request or a non-success status leaves the app running.
     */
    public static void checkApplicationVersion(final MainActivity mainActivity) {
        InitHandler.getInstance().getAppConfig(TAG, new CallbackHandler<AppConfigResponse>() {
            @Override
            public void onSuccess(AppConfigResponse response, ErrorResponse errorResponse) {
                AppConfig[] appConfigs = response.getAppConfigs();
                // A status of 1 marks success; any other status, or no config array, skips the
                // check.
                if (response.getStatus() == 1 && appConfigs != null) {
                    for (AppConfig appConfig : appConfigs) {
                        // Only the first entry with this name is used, because the loop breaks
                        // after handling it.
                        if (appConfig.getName().equals("androidMinVersion")) {
                            try {
                                int applicationVersionCode = Integer.parseInt(appConfig.getValue());

                                PackageInfo packageInfo = MApplication.getAppContext()
                                        .getPackageManager()
                                        .getPackageInfo(MApplication.getAppContext().getPackageName(), 0);

                                int versionCode = packageInfo.versionCode;
                                // Example: a server value of "1070" against an installed version
                                // code of 1063 gives 1070 > 1063, so the dialog is shown; "1063"
                                // or lower shows nothing.
                                if (applicationVersionCode > versionCode) {
                                    // Not cancelable, so the user must pick Update or Exit, and
                                    // both choices finish the main activity.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity, R.style.CustomDialogTheme)
                                            .setTitle("Update Required")
                                            .setMessage("App is out of date. Please update the app.")
                                            .setCancelable(false)
                                            .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app-updates.example/android"));
                                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    mainActivity.startActivity(i);
                                                    mainActivity.finish();
                                                }
                                            })
                                            .setNeutralButton("Exit", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    mainActivity.finish();
                                                }
                                            });
                                    AlertDialog dialog = builder.create();
                                    dialog.show();
                                }
                            } catch (PackageManager.NameNotFoundException npe) {
                                npe.printStackTrace();
                                Log.d(TAG, "PackageManager Catch : " + npe.toString());
                            }
                            break;
                        }
                    }
                }
            }

            @Override
            public void onFailure(ErrorResponse errorResponse) {
                // do nothing
            }
        });

    }

    /**
     * Maps a notification's reference type and id to an intent, or returns null for an unknown
     * type; refType must be non-null, because switching on a null String throws
     * NullPointerException.
     */
    @Nullable
    public static Intent getNavigationIntent(String refType, String refId) {
        Intent intent;
        // A refId that is not a whole number, as for the link type, leaves id at 0 instead of
        // failing.
        long id = 0;
        try {
            id = Long.parseLong(refId);
        } catch (Exception e) {
            // do nothing
        }
        Log.i("Notification", "refType: " + refType + ", refId: " + refId);
        switch (refType) {
            case "listing":
                intent = new Intent(context, ListingDetailsActivity.class);
                intent.putExtra("intent_listing_id", id);
                break;
            case "user":
                intent = new Intent(context, UserProfileActivity.class);
                intent.putExtra("intent_listing_user_profile_id", id);
                break;
            case "link":
                if (!refId.startsWith("http://") && !refId.startsWith("https://")) {
                    refId = "http://" + refId;
                }
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(refId));
                break;
            case "uniboard":
                // Uses the same listing id extra as the listing case but opens the owner details
                // screen.
                intent = new Intent(context, ListingOwnerDetailsActivity.class);
                intent.putExtra("intent_listing_id", id);
                break;
            case "chatChannel":
                intent = new Intent(context, ChatActivity.class);
                intent.putExtra("intent_chat_channel_id", id);
                break;
            default:
                return null;
        }

        return intent;
    }

    /**
     * Builds the same link as shareListing but with Branch's synchronous getShortUrl, returning
     * the URL to the caller instead of opening a share sheet.
     */
    public static String getListingShareUrl(ListingItem listingItem) {
        String ref = String.valueOf(listingItem.getListingId());
        String contentDescription = getListingDetailsForSharing(listingItem);
        String uid = getLoginUserId();

        // Initialize Branch Universal Object
        BranchUniversalObject buo = new BranchUniversalObject()
                .setCanonicalIdentifier("listing/" + ref)

                .setTitle(listingItem.getListingTitle())

                .setContentDescription(contentDescription)
                .setContentImageUrl(listingItem.getImageURL())

                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PRIVATE)

                .setContentMetadata(new ContentMetadata()
                        .addCustomMetadata("listing", ref)
                        .addCustomMetadata("shareUid", String.valueOf(uid)));

        // Create the link properties
        LinkProperties lp = new LinkProperties()
                .setChannel("InAppShare")
                .setFeature("sharing");

        return buo.getShortUrl(MApplication.getAppContext(), lp, false);
    }

    /**
     * Asynchronous: the share sheet opens from Branch's callback once the short link is made, and
     * nothing happens when link creation reports an error.
     */
    public static void shareListing(final ListingItem listingItem) {
        String ref = String.valueOf(listingItem.getListingId());
        String contentDescription = getListingDetailsForSharing(listingItem);
        String uid = getLoginUserId();

        // Initialize Branch Universal Object
        BranchUniversalObject buo = new BranchUniversalObject()
                .setCanonicalIdentifier("listing/" + ref)

                .setTitle(listingItem.getListingTitle())

                .setContentDescription(contentDescription)
                .setContentImageUrl(listingItem.getImageURL())

                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PRIVATE)

                .setContentMetadata(new ContentMetadata()
                        .addCustomMetadata("listing", ref)
                        .addCustomMetadata("shareUid", String.valueOf(uid)));

        // Create the link properties and share the link
        LinkProperties lp = new LinkProperties()
                .setChannel("InAppShare")
                .setFeature("sharing");

        buo.generateShortUrl(MApplication.getAppContext(), lp, new Branch.BranchLinkCreateListener() {
            @Override
            public void onLinkCreate(String url, BranchError error) {
                if (error == null) {
                    Log.i("BRANCH SDK", "Branch link to share: " + url);

                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_SEND);
                    // Starting an activity from the application context rather than an Activity
                    // requires FLAG_ACTIVITY_NEW_TASK.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra(Intent.EXTRA_TEXT, url);
                    i.setType("text/plain");
                    MApplication.getAppContext().startActivity(i);

                    // Logged only after the share sheet has been started, so failed link creation
                    // records no share event.
                    AnalyticsExternalHandler.logCustomEvent(TAG, AnalyticsType.ListingShare, "Listing", "Share", String.valueOf(listingItem.getListingId()), null);
                }
            }
        });
    }

    /**
     * Builds share text from price, formatted date, mileage and depreciation; each part is added
     * only if it parses, so a bad field drops just its own part.
     */
    public static String getListingDetailsForSharing(ListingItem listingItem) {
        String contentDescription = "";
        contentDescription += "Price:$" + listingItem.getListingPrice() + ". ";

        String expForm;
        // Locale.US fixes the digits and English month names, so the text does not vary with the
        // device language.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat newSdf = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        try {
            Date d = sdf.parse(listingItem.getListingRegDate());
            expForm = newSdf.format(d);

            // Dates at or before the epoch still show the formatted date but get no bracketed
            // note.
            if (d.getTime() > 0) {
                // Example: a date in March with today in June of the same year gives 4, producing
                // " (4 months left). ".
                int months = getMonthsDifference(d, Calendar.getInstance().getTime());
                // A date two or more calendar months ahead gives a negative count and the
                // "expired" label; one month ahead gives 0 and the "<1 month left" label.
                if (months < 0) {
                    expForm += " (expired). ";
                } else if (months < 1) {
                    expForm += " (<1 month left). ";
                } else if (months < 2) {
                    expForm += " (1 month left). ";
                } else if (months < 12) {
                    expForm += " (" + months + " months left). ";
                } else {
                    // Example: 18 months gives 1.5, printed with "%1.2f" as " (1.50 years left).
                    // ".
                    double years = months / 12.0;
                    expForm += String.format(Locale.US, " (%1.2f years left). ", years);
                }
            }

            contentDescription += expForm;

        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
            // Commas are removed first because Double.parseDouble rejects grouping separators;
            // example: "120,500" becomes 120500.0, then prints as "120,500km. ".
            contentDescription += "Mileage: " + formatter.format(Double.parseDouble(listingItem.getListingMileage().replaceAll(",", ""))) + "km. ";
        } catch (NumberFormatException e) {
            // mileage is left out when it is not a number
        }

        try {
            NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
            // Example: "8,900.5" prints as "8,900.5", since the default number format keeps up to
            // three fraction digits and adds grouping.
            contentDescription += "Depreciation: -$" + formatter.format(Double.parseDouble(listingItem.getListingDepre().replaceAll(",", ""))) + " yearly";
        } catch (NumberFormatException e) {
            // depreciation is left out when it is not a number
        }

        return contentDescription;
    }

    /**
     * Counts calendar months from date1 to date2 with both end months included, ignoring the day
     * of the month.
     */
    public static int getMonthsDifference(Date date1, Date date2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(date1);

        Calendar c2 = Calendar.getInstance();
        c2.setTime(date2);
        // Example: 31 January to 1 February of the same year gives (Feb index 1) − (Jan index 0) +
        // 1 = 2; equal months give 1, and date2 in an earlier month gives 0 or less.
        int diff = c2.get(Calendar.YEAR) * 12 + c2.get(Calendar.MONTH) - (c1.get(Calendar.YEAR) * 12 + c1.get(Calendar.MONTH)) + 1;
        return diff;
    }

    public RealmConfiguration getRealmConfig() {
        return realmConfiguration;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(Activity mCurrentActivity) {
        this.mCurrentActivity = mCurrentActivity;
    }

    /**
     * Clears the current activity only when it is the one passed in, so an older activity clearing
     * itself does not erase a newer current activity.
     */
    public void clearReferences(Activity activity) {
        if (activity != null && mCurrentActivity != null && mCurrentActivity.equals(activity))
            mCurrentActivity = null;
    }

    /**
     * Fetches makes and models, fills both maps, hands them to the search fragment and then builds
     * its trie in the background.
     */
    private void loadCarMakeModels() {
        InitHandler.getInstance().getCarMakeModels(TAG, new CallbackHandler<CarMakeModelResponse>() {
            @Override
            public void onSuccess(CarMakeModelResponse response, ErrorResponse errorResponse) {
                if (response.getStatus() == 1) {// response success
                    // add car make
                    CarMake[] cmArr = response.getCarMakes();
                    // The maps are never cleared, so a repeated load adds to or replaces existing
                    // entries rather than starting fresh.
                    for (CarMake cm : cmArr) {
                        carMakeMap.put(cm.getName(), cm);
                    }

                    // add car model
                    CarModel[] cmmArr = response.getCarModels();
                    for (CarModel cm : cmmArr) {
                        carMakeModelMap.put(cm.getCarMakeModel(), cm);
                    }

                    // The fragment receives the maps before the trie task starts, since the trie
                    // is built from them.
                    SearchAutoCompleteFragment.initCarMakeModels(carMakeMap, carMakeModelMap);
                    new InitAutoCompleteTrieTask().execute();

                    Log.d(TAG, "Successfully retrieved carMakes and carModels!");
                } else {
                    // A non-success status is only logged and does not schedule a retry; only
                    // onFailure retries.
                    Log.e(TAG, response.getMessage());
                }
            }

            @Override
            public void onFailure(ErrorResponse errorResponse) {
                Log.e(TAG, errorResponse.getMessage());
                // new Handler() binds to the calling thread's Looper, so this callback must run on
                // a thread that has one.
                Handler handler = new Handler();
                // Retries every 10 seconds for as long as the request keeps failing, with no limit
                // on attempts.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        loadCarMakeModels();
                        Log.i(TAG, "loadCarMakeModels will run 10 seconds later");
                    }
                }, 10000); // 10 seconds
            }
        });
    }

    /**
     * Runs the autocomplete trie build on an AsyncTask background thread so the calling thread is
     * not held up by it.
     */
    private class InitAutoCompleteTrieTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            SearchAutoCompleteFragment.initTrie();
            return null;
        }
    }

    /**
     * Returns the live map, not a copy, so changes by callers alter the app's shared state.
     */
    public HashMap<String, CarMake> getCarMakeMap() {
        return carMakeMap;
    }

    public HashMap<String, CarModel> getCarMakeModelMap() {
        return carMakeModelMap;
    }

    /**
     * Creates the tracker once, on the first call, and reuses it afterwards.
     */
    public synchronized Tracker getGATracker() {
        if (sTracker == null) {
            sTracker = sAnalytics.newTracker(R.xml.global_tracker);
        }
        return sTracker;
    }
}
