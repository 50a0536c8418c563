/*
 * Declares Retrofit endpoints for analytics: per-user and per-listing view, like, visitor and sold
 * counts, recording a view, the highest sold offer, price prediction, summary statistics and
 * recommendations. Implementations come from Retrofit.create, as in RestClient.buildAPIService,
 * and each returned Call does nothing until executed or enqueued.
 */
package ltd.pte.houdini.driven.network.retrofit.apis;

import ltd.pte.houdini.driven.models.pojo.CarMakeModelBody;
import ltd.pte.houdini.driven.models.pojo.CarPricePredictionBody;
import ltd.pte.houdini.driven.models.pojo.ViewBody;
import ltd.pte.houdini.driven.models.responses.BaseResponse;
import ltd.pte.houdini.driven.models.responses.CarSellingPriceResponse;
import ltd.pte.houdini.driven.models.responses.CarSummaryStatisticsResponse;
import ltd.pte.houdini.driven.models.responses.GenericCountResponse;
import ltd.pte.houdini.driven.models.responses.HighestOfferResponse;
import ltd.pte.houdini.driven.models.responses.RecommendationResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiAnalytic {

    @GET("/api/analytics/listings/views/users/{uid}")
    Call<GenericCountResponse> getTotalListingsSeen(
            @Path("uid") String userId);

    @GET("/api/analytics/users/{uid}/listings/views")
    Call<GenericCountResponse> getTotalImpressions(
            @Path("uid") String userId);

    @GET("/api/analytics/users/{uid}/listings/likes")
    Call<GenericCountResponse> getListingsLikesReceived(
            @Path("uid") String userId);

    /**
     * Unlike most paths here, this one and getRecommendations' path have no leading slash.
     * Retrofit resolves them against the base URL's path instead of the host root, so both forms
     * give the same URL only when the base URL has no path.
     */
    @GET("api/analytics/users/{uid}/listings/sold")
    Call<GenericCountResponse> getNumberOfListingsSold(
            @Path("uid") String userId);

    @POST("/api/analytics/users/view")
    Call<BaseResponse> createView(@Body ViewBody view);

    @GET("/api/analytics/listings/{id}/views")
    Call<GenericCountResponse> getListingViews(@Path("id") Long id);

    @GET("/api/analytics/listings/{id}/likes")
    Call<GenericCountResponse> getListingLikes(@Path("id") Long id);

    @GET("/api/analytics/listings/{id}/visitors")
    Call<GenericCountResponse> getListingUniqueVisitors(@Path("id") Long id);

    /**
     * Fills {uid} from a Long, while the other user routes here take a String.
     */
    @GET("/api/analytics/users/{uid}/listings/sold/highest")
    Call<HighestOfferResponse> getHighestSoldOffer(@Path("uid") Long id);

    /**
     * The car details travel in the JSON body and the date range as query parameters. Retrofit
     * leaves out any query parameter whose argument is null.
     */
    @POST("/api/analytics/cars/sellingPrice/nearestNeighbour")
    Call<CarSellingPriceResponse> getPredictedCarSellingPrice(
            @Query("sDate") String startDate,
            @Query("eDate") String endDate,
            @Body CarPricePredictionBody carPricePredictionBody);

    @POST("/api/analytics/cars/sellingPrice/summaryStatistics")
    Call<CarSummaryStatisticsResponse> getCarSummaryStatistics(
            @Query("sDate") String startDate,
            @Query("eDate") String endDate,
            @Query("filter") String filter,
            @Body CarMakeModelBody carPricePredictionBody);

    @GET("api/analytics/user/recommendation")
    Call<RecommendationResponse> getRecommendations(
            @Query("page") int page,
            @Query("pageSize") int pageSize);
}
