/*
 * Declares car plate lookup endpoints: a live lookup, a cached lookup with the same parameters,
 * and two test endpoints that take no parameters.
 */
package ltd.pte.houdini.driven.network.retrofit.apis;

import ltd.pte.houdini.driven.models.responses.CarPlateCheckerResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiCarPlateChecker {

    @GET("api/v2/car?format=remapped&tries=4")
    Call<CarPlateCheckerResponse> getCar(@Query("ltaOwnerId") String ltaOwnerId,
                                         @Query("ltaOwnerIdType") String ltaOwnerIdType,
                                         @Query("carPlate") String carPlate,
                                         @Query("sellingPrice") int sellingPrice);

    @GET("api/v2/car_cached?format=remapped")
    Call<CarPlateCheckerResponse> getCarCached(@Query("ltaOwnerId") String ltaOwnerId,
                                               @Query("ltaOwnerIdType") String ltaOwnerIdType,
                                               @Query("carPlate") String carPlate,
                                               @Query("sellingPrice") int sellingPrice);

    @GET("api/v2/test_long_timeout")
    Call<CarPlateCheckerResponse> getCarTestLongTimeout();

    @GET("api/v2/test_short_timeout")
    Call<CarPlateCheckerResponse> getCarTestShortTimeout();


}
