/*
 * Declares per-user endpoints: detailed user data, transactions, profile read and update, saved
 * searches, smart notification preferences, smart listings, push device registration and activity
 * logs. Each create and update pair shares a path, with update adding the item id, and removals
 * use HTTP DELETE. Most ids are boxed Long, so a null can reach Retrofit, which rejects it for
 * path parameters.
 */
package ltd.pte.houdini.driven.network.retrofit.apis;

import ltd.pte.houdini.driven.models.pojo.MDevice;
import ltd.pte.houdini.driven.models.pojo.Profile;
import ltd.pte.houdini.driven.models.pojo.SavedSearch;
import ltd.pte.houdini.driven.models.pojo.SmartNotificationPreferenceUpdate;
import ltd.pte.houdini.driven.models.responses.ActivityLogResponse;
import ltd.pte.houdini.driven.models.responses.BaseResponse;
import ltd.pte.houdini.driven.models.responses.ListingsResponse;
import ltd.pte.houdini.driven.models.responses.SavedSearchResponse;
import ltd.pte.houdini.driven.models.responses.SavedSearchesResponse;
import ltd.pte.houdini.driven.models.responses.SmartNotifPrefResponse;
import ltd.pte.houdini.driven.models.responses.SmartNotifPrefsResponse;
import ltd.pte.houdini.driven.models.responses.TransactionsResponse;
import ltd.pte.houdini.driven.models.responses.UserProfileResponse;
import ltd.pte.houdini.driven.models.responses.UserResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * User related API
 */
public interface ApiUser {

    @GET("api/user/{id}/detailed")
    Call<UserResponse> getUserDetailed(@Path("id") Long id);

    @GET("api/user/{id}/transactions")
    Call<TransactionsResponse> getUserTransactions(@Path("id") Long id);

    /**
     * The profile routes take a primitive long, so unlike the Long routes they cannot receive
     * null.
     */
    @GET("api/user/{id}/profile")
    Call<UserProfileResponse> getUserProfile(@Path("id") long id);

    @POST("api/user/{id}/profile")
    Call<UserProfileResponse> updateUserProfile(
            @Path("id") long id,
            @Body Profile profile);

    @POST("api/user/{uid}/savedSearch")
    Call<SavedSearchResponse> createSavedSearch(
            @Path("uid") Long userId,
            @Body SavedSearch savedSearch);

    @POST("api/user/{uid}/savedSearch/{ssid}")
    Call<SavedSearchResponse> updateSavedSearch(
            @Path("uid") Long userId,
            @Path("ssid") Long savedSearchId,
            @Body SavedSearch savedSearch);

    /**
     * Deletes by both ids in the path with no body and answers with a plain BaseResponse.
     */
    @DELETE("api/user/{uid}/savedSearch/{ssid}")
    Call<BaseResponse> deleteSavedSearch(
            @Path("uid") Long userId,
            @Path("ssid") Long savedSearchId);

    @GET("api/user/{uid}/savedSearches")
    Call<SavedSearchesResponse> getSavedSearches(@Path("uid") Long userId);

    @GET("api/user/{uid}/notificationPref")
    Call<SmartNotifPrefsResponse> getSmartNotificationPref(@Path("uid") Long userId);

    /**
     * Unlike getSmartNotificationPref, this path has no user id, so the request carries only what
     * the client adds.
     */
    @GET("api/user/notificationPrefs")
    Call<SmartNotifPrefsResponse> getSmartNotificationPrefTest();

    @POST("api/user/{uid}/notificationPref")
    Call<SmartNotifPrefResponse> createSmartNotificationPref(
            @Path("uid") Long userId,
            @Body SmartNotificationPreferenceUpdate smartNotificationPreferenceUpdate);

    @POST("api/user/{uid}/notificationPref/{npid}")
    Call<SmartNotifPrefResponse> updateSmartNotificationPref(
            @Path("uid") Long userId,
            @Path("npid") Long notifId,
            @Body SmartNotificationPreferenceUpdate smartNotificationPreferenceUpdate);

    @DELETE("api/user/{uid}/notificationPref/{npid}")
    Call<BaseResponse> deleteSmartNotificationPref(
            @Path("uid") Long userId,
            @Path("npid") Long notifId);

    /**
     * page and pageSize are primitive ints and always sent; a null sort is left out.
     */
    @GET("api/user/{uid}/smartListings")
    Call<ListingsResponse> getSmartListings(
            @Path("uid") Long userId,
            @Query("page") int page,
            @Query("pageSize") int pageSize,
            @Query("sort") String sort);

    /**
     * Fills {id} from a String here, not a Long. Gson turns the MDevice array into a JSON array,
     * so several devices can be registered in one call.
     */
    @POST("api/user/{id}/mobileDevices")
    Call<BaseResponse> addPushNotif(@Path("id") String userUid, @Body MDevice[] devices);

    /**
     * date is marked encoded, so the caller must percent-encode any reserved characters itself.
     * page and pageSize are Integer, so passing null leaves them out of the URL.
     */
    @GET("api/user/{uid}/activityLogs")
    Call<ActivityLogResponse> getUserActivityLogs(
            @Path("uid") Long userId,
            @Query(value = "date", encoded = true) String date,
            @Query("page") Integer page,
            @Query("pageSize") Integer pageSize);
}
