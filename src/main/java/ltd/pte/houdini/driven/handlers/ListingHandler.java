/*
 * Wraps the listing endpoints of ApiListing in a singleton that callers use to browse, create,
 * update and favourite listings, make and manage offers, and change a listing's state. Each method
 * builds an ApiListing service from the shared RestClient, adding a bearer header made from a JWT
 * when the endpoint needs one. It then creates the Retrofit Call and enqueues it, so the result
 * arrives asynchronously. Most methods hand the Call to a GenericCallback that wraps the caller's
 * CallbackHandler and tag; the createListing and updateListing overloads that take a listener
 * build their own Retrofit Callback instead. Exceptions thrown inside a method's try block become
 * an ErrorResponse with status -2 passed to onFailure, except in the boolean updateListing.
 */
package ltd.pte.houdini.driven.handlers;

import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import ltd.pte.houdini.driven.MApplication;
import ltd.pte.houdini.driven.misc.Utility;
import ltd.pte.houdini.driven.models.pojo.ListingCreate;
import ltd.pte.houdini.driven.models.pojo.ListingImageAndFieldUpdate;
import ltd.pte.houdini.driven.models.pojo.ListingOffer;
import ltd.pte.houdini.driven.models.pojo.ListingOfferBuyer;
import ltd.pte.houdini.driven.models.responses.BaseResponse;
import ltd.pte.houdini.driven.models.responses.ErrorResponse;
import ltd.pte.houdini.driven.models.responses.IDResponse;
import ltd.pte.houdini.driven.models.responses.ListingOfferResponse;
import ltd.pte.houdini.driven.models.responses.ListingOffersResponse;
import ltd.pte.houdini.driven.models.responses.ListingResponse;
import ltd.pte.houdini.driven.models.responses.ListingsResponse;
import ltd.pte.houdini.driven.models.responses.SeekerCountResponse;
import ltd.pte.houdini.driven.models.utility.FilterBy;
import ltd.pte.houdini.driven.models.utility.FilterBys;
import ltd.pte.houdini.driven.models.utility.SortBy;
import ltd.pte.houdini.driven.models.utility.SortBys;
import ltd.pte.houdini.driven.network.retrofit.RestClient;
import ltd.pte.houdini.driven.network.retrofit.apis.ApiListing;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Instances hold no fields of their own; every method works only from its arguments and the static
 * restClient, so the single shared instance can serve all callers.
 */
public class ListingHandler {

    /**
     * Used as the Log tag in the listener callbacks and as the first argument of the analytics
     * event in favouriteListing.
     */
    public static final String TAG = ListingHandler.class.getSimpleName();

    /**
     * Created lazily by getInstance; stays null until the first call.
     */
    private static ListingHandler onlyOne;

    private ListingHandler() {}

    /**
     * The first call creates the instance and later calls return that same object; the private
     * constructor leaves this as the only way to get one.
     */
    public static ListingHandler getInstance() {
        if (onlyOne == null) {
            onlyOne = new ListingHandler();
        }
        return onlyOne;
    }

    /**
     * Shared by most request methods; it is set once, when the class is initialized, and is never
     * reassigned.
     */
    private static RestClient restClient;

    static {
        // Class initialization runs before getInstance or any method body, so restClient is never
        // null when a method reads it. The listener overloads of createListing and updateListing,
        // and the boolean updateListing, fetch RestClient.getInstance() again into a local
        // variable instead.
        restClient = RestClient.getInstance();
    }

    /**
     * Listener for the listener overload of createListing; it receives either the server's body or
     * a response built locally with status -1 or -2, together with the tag passed in.
     */
    public interface CreateListingCallback {
        void listingReturned(ListingResponse listing, String tag);
    }

    /**
     * Requests one page of the given user's listings with optional filter and sort. The callback
     * is told the result later through GenericCallback, or at once through onFailure if building
     * the Call throws.
     */
    public void getUserListings(String userId, int page, int limit, FilterBys filter, SortBys sort, String jwtToken, String tag, final CallbackHandler<ListingsResponse> callback) {
        // Built outside the try, so an exception from buildAPIService or generateBearerAuth
        // reaches the caller instead of callback.onFailure.
        ApiListing apiService = restClient.buildAPIService(ApiListing.class, Utility.generateBearerAuth(jwtToken));
        try {
            // A null filter becomes an empty FilterBys, so toURL below always has an object to
            // work on.
            if (filter == null) {
                filter = new FilterBys(new ArrayList<FilterBy>());
            }

            // A null sort defaults to a single rule on "postedat" in "desc" order, the same
            // default getListings uses.
            if (sort == null) {
                sort = new SortBys();
                sort.addSortBy(new SortBy("postedat", "desc"));
            }

            // userId must be a decimal string: "42" becomes 42L, while a null or non-numeric value
            // makes parseLong throw NumberFormatException, which the catch turns into an onFailure
            // with status -2. Sort is passed before filter here, the reverse of the order in
            // getListings.
            Call<ListingsResponse> listingsResponseCall = apiService.getUserListings(Long.parseLong(userId), page, limit, sort.toURL(), filter.toURL());

            // enqueue returns at once, so the method ends before any result exists.
            listingsResponseCall.enqueue(new GenericCallback<>(callback, tag));
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // The same ErrorResponse shape appears in every catch below: status -2 and the
            // exception's message, which may be null.
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage(ex.getMessage());
            callback.onFailure(errorResponse);
        }
    }

    /**
     * The request carries only page and limit plus the bearer header made from jwtToken; no user
     * id is sent.
     */
    public void getUserOfferedListings(String jwtToken, String tag, int page, int limit, final CallbackHandler<ListingsResponse> callback) {
        ApiListing apiService = restClient.buildAPIService(ApiListing.class, Utility.generateBearerAuth(jwtToken));
        try {
            Call<ListingsResponse> listingsResponseCall = apiService.getUserOfferedListings(page, limit);
            listingsResponseCall.enqueue(new GenericCallback<>(callback, tag));
        }
        catch (Exception ex) {
            ex.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage(ex.getMessage());
            callback.onFailure(errorResponse);
        }
    }

    /**
     * Returns true once the Call is enqueued, which says nothing about whether the request later
     * succeeds. It returns false only when an exception was caught, after callback.onFailure has
     * already been called.
     */
    public boolean getSimilarListings(Long listingId, String tag, int page, int limit, final CallbackHandler<ListingsResponse> callback) {
        // Built without a bearer header, unlike the methods that take a jwtToken.
        ApiListing apiService = restClient.buildAPIService(ApiListing.class);
        try {
            Call<ListingsResponse> listingsResponseCall = apiService.getSimilarListings(listingId, page, limit);

            listingsResponseCall.enqueue(new GenericCallback<>(callback, tag));
            return true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage(ex.getMessage());
            callback.onFailure(errorResponse);
            return false;
        }
    }

    /**
     * Fetches a page of listings, optionally limited to the given categories. The filter, sort and
     * jwtToken may be null, and the return value follows the same true-when-enqueued rule as
     * getSimilarListings.
     */
    public boolean getListings(String tag, int page, int limit, @Nullable FilterBys filter, @Nullable SortBys sort, @Nullable String jwtToken, final CallbackHandler<ListingsResponse> callback, int... categoryIds) {
        ApiListing apiService = restClient.buildAPIService(ApiListing.class);
        try {
            // Converts the int varargs to the List<Long> the API method takes. For example,
            // categories 3 and 7 give [3L, 7L]; passing no categories gives an empty list.
            List<Long> categoryIdsArray = new ArrayList<>();
            for (int categoryId : categoryIds) {
                categoryIdsArray.add((long) categoryId);
            }

            if (filter == null) {
                filter = new FilterBys(new ArrayList<FilterBy>());
            }

            if (sort == null) {
                sort = new SortBys();
                sort.addSortBy(new SortBy("postedat", "desc"));
            }

            // jwtToken goes to the API method as an argument, which may be null, rather than as a
            // bearer header, since the service above was built without one.
            Call<ListingsResponse> listingsResponseCall = apiService.getListings(page, limit, filter.toURL(), sort.toURL(), jwtToken, categoryIdsArray);

            listingsResponseCall.enqueue(new GenericCallback<>(callback, tag));
            return true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage(ex.getMessage());
            callback.onFailure(errorResponse);
            return false;
        }
    }

    /**
     * Fetches a single listing with no bearer header; the boolean result means the same as in
     * getSimilarListings.
     */
    public boolean getListing(Long listingId, String tag, final CallbackHandler<ListingResponse> callback) {
        ApiListing apiService = restClient.buildAPIService(ApiListing.class);
        try {
            Call<ListingResponse> listingsResponseCall = apiService.getListing(listingId);

            listingsResponseCall.enqueue(new GenericCallback<>(callback, tag));
            return true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage(ex.getMessage());
            callback.onFailure(errorResponse);
            return false;
        }
    }

    /**
     * Calls the same getListing endpoint as getListing, but the service is built with a bearer
     * header from jwtToken.
     */
    public boolean getOwnerListing(Long listingId, String jwtToken, String tag, final CallbackHandler<ListingResponse> callback) {
        ApiListing apiService = restClient.buildAPIService(ApiListing.class, Utility.generateBearerAuth(jwtToken));
        try {
            Call<ListingResponse> listingsResponseCall = apiService.getListing(listingId);

            listingsResponseCall.enqueue(new GenericCallback<>(callback, tag));
            return true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage(ex.getMessage());
            callback.onFailure(errorResponse);
            return false;
        }
    }

    /**
     * Creates a listing and reports through a CallbackHandler via GenericCallback; returns true
     * once enqueued, or false after onFailure.
     */
    public boolean createListing(String jwtToken, ListingCreate listing, String tag, final CallbackHandler<ListingResponse> callback) {
        ApiListing apiService = restClient.buildAPIService(ApiListing.class, Utility.generateBearerAuth(jwtToken));
        try {
            Call<ListingResponse> listingsResponseCall = apiService.createListing(listing);

            listingsResponseCall.enqueue(new GenericCallback<>(callback, tag));
            return true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage(ex.getMessage());
            callback.onFailure(errorResponse);
            return false;
        }
    }

    /**
     * Creates a listing and reports through a CreateListingCallback. This overload handles the
     * Retrofit response itself, so the listener receives a ListingResponse in every outcome,
     * provided listener is not null.
     */
    public void createListing(String jwtToken, ListingCreate listing, final String tag, final CreateListingCallback listener) {
        RestClient restClient = RestClient.getInstance();
        // Date fields in this request and its response are converted with the pattern yyyy-MM-dd
        // instead of the default Gson used elsewhere in this class.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
        // Also passes the value 30 to buildAPIService. This call sits outside the try, so an
        // exception thrown here reaches the caller instead of the listener.
        ApiListing apiService = restClient.buildAPIService(ApiListing.class, Utility.generateBearerAuth(jwtToken), gson, 30);
        try {
            Call<ListingResponse> listingsResponseCall = apiService.createListing(listing);
            listingsResponseCall.enqueue(new Callback<ListingResponse>() {
                @Override
                public void onResponse(Call<ListingResponse> call, Response<ListingResponse> response) {
                    // Logs the HTTP code at error level for every response, including successful
                    // ones.
                    Log.e(TAG, "create listings code " + response.code());
                    ListingResponse theResponse;
                    // On a 2xx code the server's body is passed on unchanged; Retrofit gives a
                    // null body when there is no content, and that null would reach the listener.
                    if (response.isSuccessful()) {
                        theResponse = response.body();
                    }
                    else {
                        // Any other code becomes a locally built response with status -1 and a
                        // fixed message, so the listener never sees the error body.
                        theResponse = new ListingResponse();
                        theResponse.setStatus(-1);
                        theResponse.setMessage("Unable to create listing.");
                    }

                    // The listener is optional; with null the response is simply dropped.
                    if (listener != null) {
                        listener.listingReturned(theResponse, tag);
                    }
                }

                @Override
                public void onFailure(Call<ListingResponse> call, Throwable t) {
                    // Transport failures such as no connection or a timeout land here;
                    // String.valueOf keeps Log.e from receiving a null message.
                    Log.e(TAG, String.valueOf(t.getMessage()));
                    // Failures use status -2, distinct from the -1 used for a non-2xx response
                    // above, so the listener can tell the two cases apart.
                    ListingResponse response = new ListingResponse();
                    response.setStatus(-2);
                    response.setMessage("Error: " + t.getMessage());

                    if (listener != null) {
                        listener.listingReturned(response, tag);
                    }
                }
            });
        }
        catch (Exception ex) {
            // Covers exceptions thrown while creating or enqueuing the Call, and reports them the
            // same way as onFailure.
            ex.printStackTrace();
            ListingResponse response = new ListingResponse();
            response.setStatus(-2);
            response.setMessage("Error: " + ex.getMessage());

            if (listener != null) {
                listener.listingReturned(response, tag);
            }
        }
    }

    /**
     * Sends a listing update and reports through a CallbackHandler via GenericCallback; returns
     * true once the request is enqueued.
     */
    public boolean updateListing(String jwtToken, Long listingId, ListingImageAndFieldUpdate listing, String tag, final CallbackHandler<ListingResponse> callback) {
        RestClient restClient = RestClient.getInstance();
        ApiListing apiService = restClient.buildAPIService(ApiListing.class, Utility.generateBearerAuth(jwtToken));
        try {
            Call<ListingResponse> listingsResponseCall = apiService.updateListing(listingId, listing);
            listingsResponseCall.enqueue(new GenericCallback<>(callback, tag));
            return true;
        }
        catch (Exception ex) {
            // On this path the callback is not called and nothing is logged, so the false return
            // value is the caller's only signal.
            return false;
        }
    }

    /**
     * Listener for the listener overload of updateListing; it receives the server's body or a
     * locally built response with status -1 or -2, together with the tag.
     */
    public interface UpdateListingCallback {
        void listingReturned(ListingResponse listing, String tag);
    }

    /**
     * Works like the listener overload of createListing but sends the update for listingId. It
     * uses the default service, with no custom Gson, and reports "Unable to update listing." for a
     * non-2xx response.
     */
    public void updateListing(String jwtToken, Long listingId, ListingImageAndFieldUpdate listing, final String tag, final UpdateListingCallback listener) {
        RestClient restClient = RestClient.getInstance();
        ApiListing apiService = restClient.buildAPIService(ApiListing.class, Utility.generateBearerAuth(jwtToken));
        try {
            Call<ListingResponse> listingsResponseCall = apiService.updateListing(listingId, listing);
            listingsResponseCall.enqueue(new Callback<ListingResponse>() {
                @Override
                public void onResponse(Call<ListingResponse> call, Response<ListingResponse> response) {
                    // Logs the HTTP code at error level for every response, including successful
                    // ones.
                    Log.e(TAG, "update listings code " + response.code());
                    ListingResponse theResponse;
                    // As in createListing, a 2xx response passes its body through; any other code
                    // becomes status -1.
                    if (response.isSuccessful()) {
                        theResponse = response.body();
                    }
                    else {
                        theResponse = new ListingResponse();
                        theResponse.setStatus(-1);
                        theResponse.setMessage("Unable to update listing.");
                    }

                    if (listener != null) {
                        listener.listingReturned(theResponse, tag);
                    }
                }

                @Override
                public void onFailure(Call<ListingResponse> call, Throwable t) {
                    Log.e(TAG, String.valueOf(t.getMessage()));
                    // Transport failures become status -2 with the Throwable's message after
                    // "Error: ".
                    ListingResponse response = new ListingResponse();
                    response.setStatus(-2);
                    response.setMessage("Error: " + t.getMessage());

                    if (listener != null) {
                        listener.listingReturned(response, tag);
                    }
                }
            });
        }
        catch (Exception ex) {
            // Exceptions thrown while creating or enqueuing the Call reach the listener with
            // status -2, the same as transport failures.
            ex.printStackTrace();
            ListingResponse response = new ListingResponse();
            response.setStatus(-2);
            response.setMessage("Error: " + ex.getMessage());

            if (listener != null) {
                listener.listingReturned(response, tag);
            }
        }
    }

    /**
     * Favourites a listing. listingId is final because the anonymous handler below reads it when
     * it logs the analytics event.
     */
    public void favouriteListing(String jwtToken, final Long listingId, String tag, final CallbackHandler<IDResponse> callback) {
        ApiListing apiService = restClient.buildAPIService(ApiListing.class, Utility.generateBearerAuth(jwtToken));
        try {
            Call<IDResponse> idResponseCall = apiService.favouriteListing(listingId);
            // Wraps the caller's callback so that a success is also recorded as an analytics
            // event. Failures are forwarded unchanged.
            idResponseCall.enqueue(new GenericCallback<>(new CallbackHandler<IDResponse>() {
                @Override
                public void onSuccess(IDResponse obj, ErrorResponse err) {
                    // The caller is notified first, so the analytics event is logged only after
                    // the caller's onSuccess returns without throwing.
                    callback.onSuccess(obj, err);
                    // Uses the class TAG, not the caller's tag, and passes the listing id as a
                    // string and null as the last argument.
                    AnalyticsExternalHandler.logCustomEvent(TAG, AnalyticsType.ListingFavourite, "Listing", "Favourite", String.valueOf(listingId), null);
                }

                @Override
                public void onFailure(ErrorResponse err) {
                    callback.onFailure(err);
                }
            }, tag));
        }
        catch (Exception ex) {
            ex.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage(ex.getMessage());
            callback.onFailure(errorResponse);
        }
    }

    /**
     * Same request shape as favouriteListing, but the caller's callback goes straight to
     * GenericCallback and no analytics event is logged.
     */
    public void unfavouriteListing(String jwtToken, Long listingId, String tag, final CallbackHandler<IDResponse> callback) {
        ApiListing apiService = restClient.buildAPIService(ApiListing.class, Utility.generateBearerAuth(jwtToken));
        try {
            Call<IDResponse> idResponseCall = apiService.unfavouriteListing(listingId);
            idResponseCall.enqueue(new GenericCallback<>(callback, tag));
        }
        catch (Exception ex) {
            ex.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage(ex.getMessage());
            callback.onFailure(errorResponse);
        }
    }

    /**
     * Fetches the favourites of userId without paging; returns true once enqueued, or false after
     * onFailure.
     */
    public boolean getFavouriteListings(Long userId, String jwtToken, String tag, final CallbackHandler<ListingsResponse> callback) {
        ApiListing apiService = restClient.buildAPIService(ApiListing.class, Utility.generateBearerAuth(jwtToken));
        try {
            Call<ListingsResponse> listingsResponseCall = apiService.getFavouriteListings(userId);

            listingsResponseCall.enqueue(new GenericCallback<>(callback, tag));
            return true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage(ex.getMessage());
            callback.onFailure(errorResponse);
            return false;
        }
    }

    /**
     * Paged form of getFavouriteDetailedListings' endpoint: it sends page and limit with userId
     * and returns nothing, so errors reach the caller only through the callback.
     */
    public void getFavouriteDetailedListings(Long userId, String jwtToken, String tag, int page, int limit, final CallbackHandler<ListingsResponse> callback) {
        ApiListing apiService = restClient.buildAPIService(ApiListing.class, Utility.generateBearerAuth(jwtToken));
        try {
            Call<ListingsResponse> listingsResponseCall = apiService.getFavouriteDetailedListings(userId, page, limit);

            listingsResponseCall.enqueue(new GenericCallback<>(callback, tag));
        }
        catch (Exception ex) {
            ex.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage(ex.getMessage());
            callback.onFailure(errorResponse);
        }
    }

    /**
     * Lists all offers on a listing with no paging; the bearer header comes from jwtToken.
     */
    public void getListingOffers(Long listingId, String jwtToken, String tag, final CallbackHandler<ListingOffersResponse> callback) {
        ApiListing apiService = restClient.buildAPIService(ApiListing.class, Utility.generateBearerAuth(jwtToken));
        try {
            Call<ListingOffersResponse> call = apiService.getListingOffers(listingId);

            call.enqueue(new GenericCallback<>(callback, tag));
        }
        catch (Exception ex) {
            ex.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage(ex.getMessage());
            callback.onFailure(errorResponse);
        }
    }

    /**
     * Fetches one offer, identified by both listingId and offerId.
     */
    public void getListingOffer(Long listingId, Long offerId, String jwtToken, String tag, final CallbackHandler<ListingOfferResponse> callback) {
        ApiListing apiService = restClient.buildAPIService(ApiListing.class, Utility.generateBearerAuth(jwtToken));
        try {
            Call<ListingOfferResponse> call = apiService.getListingOffer(listingId, offerId);

            call.enqueue(new GenericCallback<>(callback, tag));
        }
        catch (Exception ex) {
            ex.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage(ex.getMessage());
            callback.onFailure(errorResponse);
        }
    }

    /**
     * Submits a buyer's offer and, on success, also logs an analytics event for it. The tag is
     * final because the wrapper below reads it.
     */
    public void submitListingOffer(Long listingId, String jwtToken, ListingOfferBuyer listingOfferBuyer, final String tag, final CallbackHandler<ListingOfferResponse> callback) {
        ApiListing apiService = restClient.buildAPIService(ApiListing.class, Utility.generateBearerAuth(jwtToken));
        try {
            Call<ListingOfferResponse> submitOfferResponseCall = apiService.submitOffer(listingId, listingOfferBuyer);
            submitOfferResponseCall.enqueue(new GenericCallback<>(new CallbackHandler<ListingOfferResponse>() {
                @Override
                public void onSuccess(ListingOfferResponse obj, ErrorResponse err) {
                    // The caller hears the result before the analytics step runs, so an error in
                    // the analytics code cannot stop the caller from being notified.
                    callback.onSuccess(obj, err);
                    ListingOffer listingOffer = obj.getListingOffer();
                    // The event is logged only when the response status is 1 and an offer is
                    // present in the body.
                    if (obj.getStatus() == 1 && listingOffer != null) {
                        // The amount is truncated toward zero when converted to a whole number;
                        // for example, 1250.75 becomes 1250.
                        Long value = Double.valueOf(listingOffer.getAmount()).longValue();
                        // Unlike favouriteListing, this event uses the caller's tag and the
                        // listing id read from the returned offer.
                        AnalyticsExternalHandler.logCustomEvent(tag, AnalyticsType.ListingOffer, "Listing", "Offer", String.valueOf(listingOffer.getListingId()), value);
                    }
                }

                @Override
                public void onFailure(ErrorResponse err) {
                    callback.onFailure(err);
                }
            }, tag));
        }
        catch (Exception ex) {
            ex.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage(ex.getMessage());
            callback.onFailure(errorResponse);
        }
    }

    /**
     * Fetches offers for listingId without a bearer header; returns true once enqueued, or false
     * after onFailure.
     */
    public boolean getUserListingsOffers(Long listingId, String tag, final CallbackHandler<ListingOffersResponse> callback) {
        ApiListing apiService = restClient.buildAPIService(ApiListing.class);
        try {
            Call<ListingOffersResponse> call = apiService.getUserListingsOffers(listingId);
            call.enqueue(new GenericCallback<>(callback, tag));
            return true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage(ex.getMessage());
            callback.onFailure(errorResponse);
            return false;
        }
    }

    /**
     * Cancels an offer. The literal string "{}" is sent as the request's body argument, as it is
     * for the other state-change calls below.
     */
    public void cancelListingOffer(Long listingId, Long offerId, String jwtToken, String tag, final CallbackHandler<ListingOfferResponse> callback) {
        ApiListing apiService = restClient.buildAPIService(ApiListing.class, Utility.generateBearerAuth(jwtToken));
        try {
            Call<ListingOfferResponse> call = apiService.cancelOffer(listingId, offerId, "{}");
            call.enqueue(new GenericCallback<>(callback, tag));
        }
        catch (Exception ex) {
            ex.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage(ex.getMessage());
            callback.onFailure(errorResponse);
        }
    }

    /**
     * Accepts an offer; it has the same shape as cancelListingOffer and uses the acceptOffer
     * endpoint.
     */
    public void acceptListingOffer(Long listingId, Long offerId, String jwtToken, String tag, final CallbackHandler<ListingOfferResponse> callback) {
        ApiListing apiService = restClient.buildAPIService(ApiListing.class, Utility.generateBearerAuth(jwtToken));
        try {
            Call<ListingOfferResponse> call = apiService.acceptOffer(listingId, offerId, "{}");
            call.enqueue(new GenericCallback<>(callback, tag));
        }
        catch (Exception ex) {
            ex.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage(ex.getMessage());
            callback.onFailure(errorResponse);
        }
    }

    /**
     * Reverses an acceptance through the unacceptOffer endpoint, with the same arguments and "{}"
     * body as acceptListingOffer.
     */
    public void unacceptListingOffer(Long listingId, Long offerId, String jwtToken, String tag, final CallbackHandler<ListingOfferResponse> callback) {
        ApiListing apiService = restClient.buildAPIService(ApiListing.class, Utility.generateBearerAuth(jwtToken));
        try {
            Call<ListingOfferResponse> call = apiService.unacceptOffer(listingId, offerId, "{}");
            call.enqueue(new GenericCallback<>(callback, tag));
        }
        catch (Exception ex) {
            ex.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage(ex.getMessage());
            callback.onFailure(errorResponse);
        }
    }

    /**
     * Renews a listing. There is no token parameter; the header is built from the logged-in user's
     * JWT read from MApplication at call time.
     */
    public void renewListing(Long listingId, String tag, final CallbackHandler<BaseResponse> callback) {
        // The JWT is read outside the try, so an exception from getLoginUserJWT or
        // generateBearerAuth reaches the caller instead of the callback; the same holds in
        // archiveListing, markListingAsSold and markListingAsUnsold.
        ApiListing apiService = restClient.buildAPIService(ApiListing.class, Utility.generateBearerAuth(MApplication.getLoginUserJWT()));
        try {
            Call<BaseResponse> call = apiService.renewListing(listingId, "{}");
            call.enqueue(new GenericCallback<>(callback, tag));
        }
        catch (Exception ex) {
            ex.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage(ex.getMessage());
            callback.onFailure(errorResponse);
        }
    }

    /**
     * Archives a listing, using the same token source and "{}" body as renewListing.
     */
    public void archiveListing(Long listingId, String tag, final CallbackHandler<BaseResponse> callback) {
        ApiListing apiService = restClient.buildAPIService(ApiListing.class, Utility.generateBearerAuth(MApplication.getLoginUserJWT()));
        try {
            Call<BaseResponse> call = apiService.archiveListing(listingId, "{}");
            call.enqueue(new GenericCallback<>(callback, tag));
        }
        catch (Exception ex) {
            ex.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage(ex.getMessage());
            callback.onFailure(errorResponse);
        }
    }

    /**
     * Marks a listing as sold and sends the buyer details as the body instead of "{}"; the result
     * comes back typed as a ListingOfferResponse.
     */
    public void markListingAsSold(Long listingId, ListingOfferBuyer listingOfferBuyer, String tag, final CallbackHandler<ListingOfferResponse> callback) {
        ApiListing apiService = restClient.buildAPIService(ApiListing.class, Utility.generateBearerAuth(MApplication.getLoginUserJWT()));
        try {
            Call<ListingOfferResponse> call = apiService.markListingAsSold(listingId, listingOfferBuyer);
            call.enqueue(new GenericCallback<>(callback, tag));
        }
        catch (Exception ex) {
            ex.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage(ex.getMessage());
            callback.onFailure(errorResponse);
        }
    }

    /**
     * Reverses markListingAsSold with a "{}" body; returns true once enqueued, or false after
     * onFailure.
     */
    public boolean markListingAsUnsold(Long listingId, String tag, final CallbackHandler<ListingOfferResponse> callback) {
        ApiListing apiService = restClient.buildAPIService(ApiListing.class, Utility.generateBearerAuth(MApplication.getLoginUserJWT()));
        try {
            Call<ListingOfferResponse> call = apiService.markListingAsUnsold(listingId, "{}");
            call.enqueue(new GenericCallback<>(callback, tag));
            return true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage(ex.getMessage());
            callback.onFailure(errorResponse);
            return false;
        }
    }

    /**
     * Fetches a seeker count for a listing with no bearer header; returns true once enqueued, or
     * false after onFailure.
     */
    public boolean getSeekerCount(Long listingId, String tag, final CallbackHandler<SeekerCountResponse> callback) {
        ApiListing apiService = restClient.buildAPIService(ApiListing.class);
        try {
            Call<SeekerCountResponse> call = apiService.getSeekerCount(listingId);
            call.enqueue(new GenericCallback<>(callback, tag));
            return true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage(ex.getMessage());
            callback.onFailure(errorResponse);
            return false;
        }
    }

    /**
     * Listener shape for a listings result paired with the caller's tag; none of the methods in
     * this class take it as a parameter.
     */
    public interface GetListingsCallback {
        void listingsReturned(ListingsResponse listings, String tag);
    }
}
