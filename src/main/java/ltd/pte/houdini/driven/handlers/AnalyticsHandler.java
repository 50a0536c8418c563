/*
 * Sends analytics requests through Retrofit. It can record a view, fetch recommendations, fetch
 * count responses for a listing or user (sold, likes, impressions, views, unique visitors,
 * listings seen), fetch the highest sold offer, fetch car summary statistics and fetch a predicted
 * selling price. Every request method builds an ApiAnalytic service from the shared RestClient,
 * creates a Call and enqueues it with a GenericCallback holding the caller's CallbackHandler and
 * tag, so results arrive asynchronously. Methods differ mainly in authorization: some take a JWT
 * argument, some read the logged-in user's JWT from MApplication, some send none, and
 * getRecommendations chooses based on whether its token is null. The boolean result only reports
 * whether the call was queued; if creating or queuing the Call throws, onFailure runs at once with
 * status -2 and the method returns false.
 */
package ltd.pte.houdini.driven.handlers;

import ltd.pte.houdini.driven.MApplication;
import ltd.pte.houdini.driven.misc.Utility;
import ltd.pte.houdini.driven.models.pojo.CarMakeModelBody;
import ltd.pte.houdini.driven.models.pojo.CarPricePredictionBody;
import ltd.pte.houdini.driven.models.pojo.ViewBody;
import ltd.pte.houdini.driven.models.responses.BaseResponse;
import ltd.pte.houdini.driven.models.responses.CarSellingPriceResponse;
import ltd.pte.houdini.driven.models.responses.CarSummaryStatisticsResponse;
import ltd.pte.houdini.driven.models.responses.ErrorResponse;
import ltd.pte.houdini.driven.models.responses.GenericCountResponse;
import ltd.pte.houdini.driven.models.responses.HighestOfferResponse;
import ltd.pte.houdini.driven.models.responses.RecommendationResponse;
import ltd.pte.houdini.driven.models.utility.FilterBys;
import ltd.pte.houdini.driven.network.retrofit.RestClient;
import ltd.pte.houdini.driven.network.retrofit.apis.ApiAnalytic;

import retrofit2.Call;

/**
 * Singleton with a private constructor, reached through getInstance; the instance has no fields of
 * its own, and the only shared state is the static RestClient.
 */
public class AnalyticsHandler {
    public static final String TAG = "AnalyticsHandler";

    /**
     * Created on the first getInstance call and returned on every later one.
     */
    private static AnalyticsHandler onlyOne;
    /**
     * Fetched once when the class is initialized; each request method builds a fresh service from
     * it per call, so each call carries the auth header it was given.
     */
    private static RestClient restClient = RestClient.getInstance();

    private AnalyticsHandler()
    {

    }

    public static AnalyticsHandler getInstance()
    {
        if (onlyOne == null)
        {
            onlyOne = new AnalyticsHandler();
        }
        return onlyOne;
    }

    /**
     * Sends viewBody with a bearer header built from jwt; true means only that the request was
     * queued, and the outcome reaches callbackHandler later under the given tag.
     */
    public boolean createView(final String tag, String jwt, ViewBody viewBody, final CallbackHandler<BaseResponse> callbackHandler)
    {
        // Built outside the try, so an exception while building the service or the auth header
        // propagates to the caller instead of reaching onFailure.
        ApiAnalytic apiAnalytic = restClient.buildAPIService(ApiAnalytic.class, Utility.generateBearerAuth(jwt));
        try
        {
            Call<BaseResponse> combo = apiAnalytic.createView(viewBody);
            combo.enqueue(new GenericCallback<BaseResponse>(callbackHandler, tag));
            return true;
        }
        catch (Exception ex)
        {
            // This failure path runs synchronously on the caller's thread: the handler gets status
            // -2 and the exception message, which may be null, before false is returned.
            ex.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage(ex.getMessage());
            callbackHandler.onFailure(errorResponse);
            return false;
        }
    }

    /**
     * The token is optional: with JWTToken null the service is built without authorization,
     * otherwise with a bearer header; pageNumber and numberOfListings are forwarded unchanged.
     */
    public boolean getRecommendations(final String tag, int pageNumber, int numberOfListings, String JWTToken, final CallbackHandler<RecommendationResponse> callbackHandler)
    {
        ApiAnalytic apiAnalytic = null;
        if (JWTToken == null)
            apiAnalytic = restClient.buildAPIService(ApiAnalytic.class);
        else
            apiAnalytic = restClient.buildAPIService(ApiAnalytic.class, Utility.generateBearerAuth(JWTToken));

        try
        {
            Call<RecommendationResponse> combo = apiAnalytic.getRecommendations(pageNumber, numberOfListings);
            combo.enqueue(new GenericCallback<RecommendationResponse>(callbackHandler, tag));
            return true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage(ex.getMessage());
            callbackHandler.onFailure(errorResponse);
            return false;
        }
    }

    /**
     * The bearer header comes from the JWT argument. listingID is sent in string form, so a null
     * listingID throws inside the try and is reported through onFailure with status -2.
     */
    public boolean getListingsSold(final String tag, Long listingID, String JWT, final CallbackHandler<GenericCountResponse> callbackHandler)
    {
        String JWTToken = MApplication.getLoginUserJWT();
        ApiAnalytic apiAnalytic = restClient.buildAPIService(ApiAnalytic.class, Utility.generateBearerAuth(JWT));
        try
        {
            Call<GenericCountResponse> combo = apiAnalytic.getNumberOfListingsSold(listingID.toString());
            combo.enqueue(new GenericCallback<GenericCountResponse>(callbackHandler, tag));
            return true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage(ex.getMessage());
            callbackHandler.onFailure(errorResponse);
            return false;
        }
    }

    /**
     * Sends no authorization header, and passes listingID as a Long rather than converting it to a
     * string.
     */
    public boolean getHighestSoldOffer(final String tag, Long listingID, final CallbackHandler<HighestOfferResponse> callbackHandler)
    {
        ApiAnalytic apiAnalytic = restClient.buildAPIService(ApiAnalytic.class);
        try
        {
            Call<HighestOfferResponse> combo = apiAnalytic.getHighestSoldOffer(listingID);
            combo.enqueue(new GenericCallback<HighestOfferResponse>(callbackHandler, tag));
            return true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage(ex.getMessage());
            callbackHandler.onFailure(errorResponse);
            return false;
        }
    }

    /**
     * Unauthenticated; listingID is converted to a string, so a null id ends in onFailure rather
     * than in an exception to the caller.
     */
    public boolean getListingsLikesReceived(final String tag, Long listingID, final CallbackHandler<GenericCountResponse> callbackHandler)
    {
        ApiAnalytic apiAnalytic = restClient.buildAPIService(ApiAnalytic.class);
        try
        {
            Call<GenericCountResponse> combo = apiAnalytic.getListingsLikesReceived(listingID.toString());
            combo.enqueue(new GenericCallback<GenericCountResponse>(callbackHandler, tag));
            return true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage(ex.getMessage());
            callbackHandler.onFailure(errorResponse);
            return false;
        }
    }

    /**
     * Requires a caller-supplied JWT for the bearer header.
     */
    public boolean getTotalImpressions(final String tag, Long listingID, String JWT, final CallbackHandler<GenericCountResponse> callbackHandler)
    {
        ApiAnalytic apiAnalytic = restClient.buildAPIService(ApiAnalytic.class, Utility.generateBearerAuth(JWT));
        try
        {
            Call<GenericCountResponse> combo = apiAnalytic.getTotalImpressions(listingID.toString());
            combo.enqueue(new GenericCallback<GenericCountResponse>(callbackHandler, tag));
            return true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage(ex.getMessage());
            callbackHandler.onFailure(errorResponse);
            return false;
        }
    }

    /**
     * Keyed by a user id rather than a listing id; the id is sent in string form, so 42L goes out
     * as 42.
     */
    public boolean getTotalListingsSeen(final String tag, Long userID, String JWT, final CallbackHandler<GenericCountResponse> callbackHandler)
    {
        ApiAnalytic apiAnalytic = restClient.buildAPIService(ApiAnalytic.class, Utility.generateBearerAuth(JWT));
        try
        {
            Call<GenericCountResponse> combo = apiAnalytic.getTotalListingsSeen(userID.toString());
            combo.enqueue(new GenericCallback<GenericCountResponse>(callbackHandler, tag));
            return true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage(ex.getMessage());
            callbackHandler.onFailure(errorResponse);
            return false;
        }
    }

    /**
     * Unauthenticated, with itemID passed as a Long.
     */
    public boolean getListingLikes(final String tag, Long itemID, final CallbackHandler<GenericCountResponse> callbackHandler)
    {
        ApiAnalytic apiAnalytic = restClient.buildAPIService(ApiAnalytic.class);
        try
        {
            Call<GenericCountResponse> combo = apiAnalytic.getListingLikes(itemID);
            combo.enqueue(new GenericCallback<GenericCountResponse>(callbackHandler, tag));
            return true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage(ex.getMessage());
            callbackHandler.onFailure(errorResponse);
            return false;
        }
    }

    /**
     * Reads the logged-in user's JWT from MApplication at call time, so the request acts for
     * whoever is signed in when it is made.
     */
    public boolean getListingViews(final String tag, Long itemID, final CallbackHandler<GenericCountResponse> callbackHandler)
    {
        String JWT = MApplication.getLoginUserJWT();
        ApiAnalytic apiAnalytic = restClient.buildAPIService(ApiAnalytic.class, Utility.generateBearerAuth(JWT));
        try
        {
            Call<GenericCountResponse> combo = apiAnalytic.getListingViews(itemID);
            combo.enqueue(new GenericCallback<GenericCountResponse>(callbackHandler, tag));
            return true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage(ex.getMessage());
            callbackHandler.onFailure(errorResponse);
            return false;
        }
    }

    /**
     * Same token source as getListingViews; only the endpoint differs.
     */
    public boolean getListingUniqueVisitors(final String tag, Long itemID, final CallbackHandler<GenericCountResponse> callbackHandler)
    {
        String JWT = MApplication.getLoginUserJWT();
        ApiAnalytic apiAnalytic = restClient.buildAPIService(ApiAnalytic.class, Utility.generateBearerAuth(JWT));
        try
        {
            Call<GenericCountResponse> combo = apiAnalytic.getListingUniqueVisitors(itemID);
            combo.enqueue(new GenericCallback<GenericCountResponse>(callbackHandler, tag));
            return true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage(ex.getMessage());
            callbackHandler.onFailure(errorResponse);
            return false;
        }
    }

    /**
     * Unauthenticated; make and model are sent along with filterBys.toURL() and the body.
     * filterBys is dereferenced inside the try, so a null filterBys gives onFailure with status -2
     * and a false result.
     */
    public boolean getCarSummaryStatistics(final String tag, String make, String model, FilterBys filterBys, CarMakeModelBody carMakeModelBody, final CallbackHandler<CarSummaryStatisticsResponse> callbackHandler)
    {
        ApiAnalytic apiAnalytic = restClient.buildAPIService(ApiAnalytic.class);
        try
        {
            Call<CarSummaryStatisticsResponse> combo = apiAnalytic.getCarSummaryStatistics(make, model, filterBys.toURL(), carMakeModelBody);
            combo.enqueue(new GenericCallback<CarSummaryStatisticsResponse>(callbackHandler, tag));
            return true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage(ex.getMessage());
            callbackHandler.onFailure(errorResponse);
            return false;
        }
    }

    /**
     * Needs a caller-supplied JWT; make, model and the prediction body are forwarded unchanged.
     */
    public boolean getPredictedCarSellingPrice(final String tag, String JWT, String make, String model, CarPricePredictionBody carPricePredictionBody, final CallbackHandler<CarSellingPriceResponse> callbackHandler)
    {
        ApiAnalytic apiAnalytic = restClient.buildAPIService(ApiAnalytic.class, Utility.generateBearerAuth(JWT));
        try
        {
            Call<CarSellingPriceResponse> combo = apiAnalytic.getPredictedCarSellingPrice(make, model, carPricePredictionBody);
            combo.enqueue(new GenericCallback<CarSellingPriceResponse>(callbackHandler, tag));
            return true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setStatus(-2);
            errorResponse.setMessage(ex.getMessage());
            callbackHandler.onFailure(errorResponse);
            return false;
        }
    }
}
