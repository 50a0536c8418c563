/*
 * Declares the listing endpoints: create, fetch, search and update, favourites, the offer steps
 * (submit, cancel, accept, unaccept), marking sold or unsold, archiving, renewing, offer and
 * seeker lookups, and similar listings. Paged queries take page and pageSize as primitive ints, so
 * both are always sent. Path arguments are required, because Retrofit rejects a null path value.
 */
package ltd.pte.houdini.driven.network.retrofit.apis;

import java.util.List;

import ltd.pte.houdini.driven.models.pojo.ListingCreate;
import ltd.pte.houdini.driven.models.pojo.ListingImageAndFieldUpdate;
import ltd.pte.houdini.driven.models.pojo.ListingOfferBuyer;
import ltd.pte.houdini.driven.models.responses.BaseResponse;
import ltd.pte.houdini.driven.models.responses.IDResponse;
import ltd.pte.houdini.driven.models.responses.ListingOfferResponse;
import ltd.pte.houdini.driven.models.responses.ListingOffersResponse;
import ltd.pte.houdini.driven.models.responses.ListingResponse;
import ltd.pte.houdini.driven.models.responses.ListingsResponse;
import ltd.pte.houdini.driven.models.responses.SeekerCountResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * A String body goes through the Gson converter that RestClient registers, so it is sent as a
 * quoted JSON string rather than raw text.
 */
public interface ApiListing {

    @POST("api/listing")
    Call<ListingResponse> createListing(
            @Body ListingCreate payload);

    /**
     * A null filter, sort or extraText is left out of the URL. Each element of categories becomes
     * its own categories%5B%5D parameter, so [3, 7] gives categories%5B%5D=3&categories%5B%5D=7.
     * encoded = true stops the % signs from being encoded again.
     */
    @GET("api/listings")
    Call<ListingsResponse> getListings(
            @Query("page") int page,
            @Query("pageSize") int pageSize,
            @Query("filter") String filter,
            @Query("sort") String sort,
            @Query("extraText") String text,
            @Query(value = "categories%5B%5D", encoded = true) List<Long> categories);

    /**
     * The sort order is fixed in the path string, so callers cannot change it here.
     */
    @GET("api/listings/offered?sort=(postedAt:desc)")
    Call<ListingsResponse> getUserOfferedListings(
            @Query("page") int page,
            @Query("pageSize") int pageSize);

    @GET("api/listing/{id}")
    Call<ListingResponse> getListing(@Path("id") Long id);

    /**
     * The path already holds a fixed sort. A non-null sort argument is appended as a second sort
     * parameter, while null leaves only the fixed one.
     */
    @GET("api/listings/owner/{ownerId}?sort=(postedAt:desc)")
    Call<ListingsResponse> getUserListings(
            @Path("ownerId") Long ownerId,
            @Query("page") int page,
            @Query("pageSize") int pageSize,
            @Query("sort") String sort,
            @Query("filter") String filter);

    /**
     * This and unfavouriteListing take only the listing id in the path and send no body.
     */
    @POST("api/listing/{id}/favourite")
    Call<IDResponse> favouriteListing(@Path("id") Long id);

    @POST("api/listing/{id}/unfavourite")
    Call<IDResponse> unfavouriteListing(@Path("id") Long id);

    /**
     * Fetches the favourites in one request without paging; getFavouriteDetailedListings is the
     * paged form.
     */
    @GET("api/listing/favourites/{userId}")
    Call<ListingsResponse> getFavouriteListings(@Path("userId") Long userId);

    @GET("api/listing/favourites/detailed/{userId}")
    Call<ListingsResponse> getFavouriteDetailedListings(
            @Path("userId") Long userId,
            @Query("page") int page,
            @Query("pageSize") int pageSize);

    //Propose offer
    @POST("api/listing/{listingId}/offer")
    Call<ListingOfferResponse> submitOffer(
            @Path("listingId") Long listingId,
            @Body ListingOfferBuyer listingOfferBuyer);

    //Cancel offer
    @POST("api/listing/{listingId}/offer/cancel/{offerId}")
    Call<ListingOfferResponse> cancelOffer(
            @Path("listingId") Long listingId,
            @Path("offerId") Long offerId,
            @Body String body);

    //Accept offer
    @POST("api/listing/{listingId}/offer/accept/{offerId}")
    Call<ListingOfferResponse> acceptOffer(
            @Path("listingId") Long listingId,
            @Path("offerId") Long offerId,
            @Body String body);

    //Mark as sold
    @POST("api/listing/{listingId}/sold")
    Call<ListingOfferResponse> markListingAsSold(
            @Path("listingId") Long listingId,
            @Body ListingOfferBuyer listingOfferBuyer);

    //UnAccept offer
    @POST("api/listing/{listingId}/offer/unaccept/{offerId}")
    Call<ListingOfferResponse> unacceptOffer(
            @Path("listingId") Long listingId,
            @Path("offerId") Long offerId,
            @Body String body);

    //Mark as unsold
    @POST("api/listing/{listingId}/unsold")
    Call<ListingOfferResponse> markListingAsUnsold(
            @Path("listingId") Long listingId,
            @Body String body);

    //Archive listing
    @POST("api/listing/{listingId}/archive")
    Call<BaseResponse> archiveListing(
            @Path("listingId") Long listingId,
            @Body String body);

    //Renew listing
    @POST("api/listing/{listingId}/renew")
    Call<BaseResponse> renewListing(
            @Path("listingId") Long listingId,
            @Body String body);

    /**
     * Same path as createListing plus the id, so a POST to api/listing creates and a POST with an
     * id updates that listing.
     */
    @POST("api/listing/{id}")
    Call<ListingResponse> updateListing(
            @Path("id") Long id,
            @Body ListingImageAndFieldUpdate listingImageAndFieldUpdate);

    //Get offers made to this user
    @GET("api/listing/offers/{userId}")
    Call<ListingOffersResponse> getUserListingsOffers(@Path("userId") Long userId);

    //Get offers made to this listing
    @GET("api/listing/{listingId}/offers")
    Call<ListingOffersResponse> getListingOffers(@Path("listingId") Long listingId);

    //Get offers made to this listing by this buyer
    @GET("api/listing/{listingId}/user/{userId}")
    Call<ListingOfferResponse> getListingOffer(
            @Path("listingId") Long listingId,
            @Path("userId") Long userId);

    //Get seeker count of this listing
    @GET("api/listing/{listingId}/seekerCount")
    Call<SeekerCountResponse> getSeekerCount(@Path("listingId") Long listingId);


    //Search:similar
    @GET("api/listing/{id}/similar")
    Call<ListingsResponse> getSimilarListings(
            @Path("id") Long id,
            @Query("page") int page,
            @Query("pageSize") int pageSize);
}
