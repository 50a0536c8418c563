/*
 * Sends asynchronous requests to the user endpoints of the REST API: listings, smart notification
 * preferences, saved searches, details, profile and transactions. Each request method follows the
 * same steps. It builds an ApiUser service from the shared RestClient, with a bearer authorization
 * header unless noted, gets a retrofit Call, wraps the caller's CallbackHandler and tag in a
 * GenericCallback, and enqueues it. A true return means only that the request was queued; the
 * server result reaches the CallbackHandler later. If creating the call throws, the handler gets
 * an ErrorResponse with status -2 and the exception message at once, and the method returns false.
 */
package ltd.pte.houdini.driven.handlers;

import ltd.pte.houdini.driven.MApplication;
import ltd.pte.houdini.driven.misc.Utility;
import ltd.pte.houdini.driven.models.pojo.Profile;
import ltd.pte.houdini.driven.models.pojo.SavedSearch;
import ltd.pte.houdini.driven.models.pojo.SmartNotificationPreferenceUpdate;
import ltd.pte.houdini.driven.models.responses.BaseResponse;
import ltd.pte.houdini.driven.models.responses.ErrorResponse;
import ltd.pte.houdini.driven.models.responses.ListingsResponse;
import ltd.pte.houdini.driven.models.responses.SavedSearchResponse;
import ltd.pte.houdini.driven.models.responses.SavedSearchesResponse;
import ltd.pte.houdini.driven.models.responses.SmartNotifPrefResponse;
import ltd.pte.houdini.driven.models.responses.SmartNotifPrefsResponse;
import ltd.pte.houdini.driven.models.responses.TransactionsResponse;
import ltd.pte.houdini.driven.models.responses.UserProfileResponse;
import ltd.pte.houdini.driven.models.responses.UserResponse;
import ltd.pte.houdini.driven.models.utility.SortBys;
import ltd.pte.houdini.driven.network.retrofit.RestClient;
import ltd.pte.houdini.driven.network.retrofit.apis.ApiUser;
import retrofit2.Call;

public class UserHandler {
    public static final String TAG = "UserHandler";
    private static UserHandler onlyOne;
    /**
     * Fetched once when the class loads and shared by every request method, each of which builds a
     * fresh ApiUser service from it on every call.
     */
    private static RestClient restClient = RestClient.getInstance();

    /**
     * Private, so the only instance comes from getInstance.
     */
    private UserHandler() {
    }

    /**
     * The first call creates the instance and later calls return that same object; the class keeps
     * only static fields, so every caller gets the same behaviour.
     */
    public static UserHandler getInstance() {
        if (onlyOne == null) {
            onlyOne = new UserHandler();
        }
        return onlyOne;
    }

    /* get user smart listings by id */
    public boolean getSmartListings(long id, int page, int count, SortBys sortBy, String JWT, String tag, CallbackHandler<ListingsResponse> callbackHandler) {
        // The service is built outside the try, so an exception while building it or while
        // generating the bearer header goes straight to the caller instead of to the
        // callbackHandler.
        ApiUser apiUser = restClient.buildAPIService(ApiUser.class, Utility.generateBearerAuth(JWT));
        try {
            // page and count are passed through unchecked. sortBy is turned into its URL form
            // here, so a null sortBy throws inside the try and is reported through onFailure with
            // a false return.
            Call<ListingsResponse> call = apiUser.getSmartListings(id, page, count, sortBy.toURL());
            GenericCallback<ListingsResponse> genericCallback = new
                    GenericCallback<ListingsResponse>(callbackHandler, tag);
            // enqueue returns at once and runs the request off this thread, so true only confirms
            // queuing; the server outcome reaches callbackHandler through genericCallback.
            call.enqueue(genericCallback);
            return true;
        } catch (Exception ex) {
            // On this local failure path the stack trace goes to standard error, and the error
            // becomes an ErrorResponse carrying -2, the status every catch block in this class
            // uses. Its message is the exception text, which may be null.
            ex.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage(ex.getMessage());
            // onFailure runs on the calling thread before false is returned, so callers see both
            // signals for the same failure.
            callbackHandler.onFailure(errorResponse);
            return false;
        }
    }

    /* get user smart notification preferences by id */
    public boolean getSmartNotificationPreference(long id, String JWT, String tag, CallbackHandler<SmartNotifPrefsResponse> callbackHandler) {
        ApiUser apiUser = restClient.buildAPIService(ApiUser.class, Utility.generateBearerAuth(JWT));
        try {
            // Reads the preferences of user id; the body type is the plural
            // SmartNotifPrefsResponse, unlike the single-preference create and update calls.
            Call<SmartNotifPrefsResponse> call = apiUser.getSmartNotificationPref(id);
            GenericCallback<SmartNotifPrefsResponse> genericCallback = new
                    GenericCallback<SmartNotifPrefsResponse>(callbackHandler, tag);
            call.enqueue(genericCallback);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage(ex.getMessage());
            callbackHandler.onFailure(errorResponse);
            return false;
        }
    }

    /* get user saved searches by id */
    public boolean getUserSavedSearches(long id, String JWT, String tag, CallbackHandler<SavedSearchesResponse> callbackHandler) {
        ApiUser apiUser = restClient.buildAPIService(ApiUser.class, Utility.generateBearerAuth(JWT));
        try {
            Call<SavedSearchesResponse> call = apiUser.getSavedSearches(id);
            GenericCallback<SavedSearchesResponse> genericCallback = new
                    GenericCallback<SavedSearchesResponse>(callbackHandler, tag);
            call.enqueue(genericCallback);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage(ex.getMessage());
            callbackHandler.onFailure(errorResponse);
            return false;
        }
    }

    /* get detailed user */
    public boolean getDetailedUser(long id, String JWT, String tag, CallbackHandler<UserResponse> callbackHandler) {
        ApiUser apiUser = restClient.buildAPIService(ApiUser.class, Utility.generateBearerAuth(JWT));
        try {
            // Only id and the caller's JWT shape this request; no paging or sorting applies,
            // unlike getSmartListings.
            Call<UserResponse> call = apiUser.getUserDetailed(id);
            GenericCallback<UserResponse> genericCallback = new
                    GenericCallback<UserResponse>(callbackHandler, tag);
            call.enqueue(genericCallback);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage(ex.getMessage());
            callbackHandler.onFailure(errorResponse);
            return false;
        }
    }

    /* create smart notification preference */
    public boolean createSmartNotificationPreference(long id, SmartNotificationPreferenceUpdate smartNotificationPref, String JWT, String tag, CallbackHandler<SmartNotifPrefResponse> callbackHandler) {
        ApiUser apiUser = restClient.buildAPIService(ApiUser.class, Utility.generateBearerAuth(JWT));
        try {
            // Create takes only the owner's user id plus the preference object, and the reply is a
            // single SmartNotifPrefResponse.
            Call<SmartNotifPrefResponse> call = apiUser.createSmartNotificationPref(id, smartNotificationPref);
            GenericCallback<SmartNotifPrefResponse> genericCallback = new
                    GenericCallback<SmartNotifPrefResponse>(callbackHandler, tag);
            call.enqueue(genericCallback);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage(ex.getMessage());
            callbackHandler.onFailure(errorResponse);
            return false;
        }
    }

    /* create saved search */
    public boolean createSavedSearch(long id, SavedSearch savedSearch, String JWT, String tag, CallbackHandler<SavedSearchResponse> callbackHandler) {
        ApiUser apiUser = restClient.buildAPIService(ApiUser.class, Utility.generateBearerAuth(JWT));
        try {
            Call<SavedSearchResponse> call = apiUser.createSavedSearch(id, savedSearch);
            GenericCallback<SavedSearchResponse> genericCallback = new
                    GenericCallback<SavedSearchResponse>(callbackHandler, tag);
            call.enqueue(genericCallback);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage(ex.getMessage());
            callbackHandler.onFailure(errorResponse);
            return false;
        }
    }

    /* update smart notification preference */
    public boolean updateSmartNotificationPreference(long id, long snpId, SmartNotificationPreferenceUpdate smartNotificationPref, String JWT, String tag, CallbackHandler<SmartNotifPrefResponse> callbackHandler) {
        ApiUser apiUser = restClient.buildAPIService(ApiUser.class, Utility.generateBearerAuth(JWT));
        try {
            // Update needs both the user id and the preference's own snpId, whereas create takes
            // only the user id.
            Call<SmartNotifPrefResponse> call = apiUser.updateSmartNotificationPref(id, snpId, smartNotificationPref);
            GenericCallback<SmartNotifPrefResponse> genericCallback = new
                    GenericCallback<SmartNotifPrefResponse>(callbackHandler, tag);
            call.enqueue(genericCallback);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage(ex.getMessage());
            callbackHandler.onFailure(errorResponse);
            return false;
        }
    }

    /* update saved search */
    public boolean updateSavedSearch(long id, long ssId, SavedSearch savedSearch, String JWT, String tag, CallbackHandler<SavedSearchResponse> callbackHandler) {
        ApiUser apiUser = restClient.buildAPIService(ApiUser.class, Utility.generateBearerAuth(JWT));
        try {
            // Takes ssId alongside the user id, mirroring updateSmartNotificationPreference with
            // snpId.
            Call<SavedSearchResponse> call = apiUser.updateSavedSearch(id, ssId, savedSearch);
            GenericCallback<SavedSearchResponse> genericCallback = new
                    GenericCallback<SavedSearchResponse>(callbackHandler, tag);
            call.enqueue(genericCallback);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage(ex.getMessage());
            callbackHandler.onFailure(errorResponse);
            return false;
        }
    }

    /* delete smart notification preference */
    public boolean deleteSmartNotificationPreference(long snpId, String tag, CallbackHandler<BaseResponse> callbackHandler) {
        // Neither the JWT nor the user id is a parameter here: both are read from MApplication at
        // call time, unlike the get, create and update methods above.
        ApiUser apiUser = restClient.buildAPIService(ApiUser.class, Utility.generateBearerAuth(MApplication.getLoginUserJWT()));
        // Parsed before the try, so a stored id that is null or not a number throws
        // NumberFormatException to the caller instead of reaching onFailure; for example "42"
        // becomes 42L.
        Long userId = Long.parseLong(MApplication.getLoginUserId());
        try {
            Call<BaseResponse> call = apiUser.deleteSmartNotificationPref(userId, snpId);
            GenericCallback<BaseResponse> genericCallback = new
                    GenericCallback<BaseResponse>(callbackHandler, tag);
            call.enqueue(genericCallback);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage(ex.getMessage());
            callbackHandler.onFailure(errorResponse);
            return false;
        }
    }

    /* delete saved search */
    public boolean deleteSavedSearch(long ssId, String tag, CallbackHandler<BaseResponse> callbackHandler) {
        // Same session-based flow as deleteSmartNotificationPreference; only the endpoint and ssId
        // differ.
        ApiUser apiUser = restClient.buildAPIService(ApiUser.class, Utility.generateBearerAuth(MApplication.getLoginUserJWT()));
        Long userId = Long.parseLong(MApplication.getLoginUserId());
        try {
            Call<BaseResponse> call = apiUser.deleteSavedSearch(userId, ssId);
            GenericCallback<BaseResponse> genericCallback = new
                    GenericCallback<BaseResponse>(callbackHandler, tag);
            call.enqueue(genericCallback);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage(ex.getMessage());
            callbackHandler.onFailure(errorResponse);
            return false;
        }
    }

    /* get user profile */
    public boolean getUserProfile(long id, String tag, CallbackHandler<UserProfileResponse> callbackHandler) {
        // Built with no bearer header, so this profile request carries no JWT; it is the only
        // request method here that leaves authorization out.
        ApiUser apiUser = restClient.buildAPIService(ApiUser.class);
        try {
            Call<UserProfileResponse> call = apiUser.getUserProfile(id);
            GenericCallback<UserProfileResponse> genericCallback = new
                    GenericCallback<UserProfileResponse>(callbackHandler, tag);
            call.enqueue(genericCallback);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage(ex.getMessage());
            callbackHandler.onFailure(errorResponse);
            return false;
        }
    }

    /* update user profile */
    public boolean updateUserProfile(long id, Profile profile, String tag, CallbackHandler<UserProfileResponse> callbackHandler) {
        // The token comes from the session in MApplication, while the target id is still supplied
        // by the caller.
        ApiUser apiUser = restClient.buildAPIService(ApiUser.class, Utility.generateBearerAuth(MApplication.getLoginUserJWT()));
        try {
            Call<UserProfileResponse> call = apiUser.updateUserProfile(id, profile);
            GenericCallback<UserProfileResponse> genericCallback = new
                    GenericCallback<UserProfileResponse>(callbackHandler, tag);
            call.enqueue(genericCallback);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage(ex.getMessage());
            callbackHandler.onFailure(errorResponse);
            return false;
        }
    }

    /* get user transactions */
    public boolean getUserTransactions(long id, String JWT, String tag, CallbackHandler<TransactionsResponse> callbackHandler) {
        ApiUser apiUser = restClient.buildAPIService(ApiUser.class, Utility.generateBearerAuth(JWT));
        try {
            Call<TransactionsResponse> call = apiUser.getUserTransactions(id);
            GenericCallback<TransactionsResponse> genericCallback = new
                    GenericCallback<TransactionsResponse>(callbackHandler, tag);
            call.enqueue(genericCallback);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage(ex.getMessage());
            callbackHandler.onFailure(errorResponse);
            return false;
        }
    }
}
