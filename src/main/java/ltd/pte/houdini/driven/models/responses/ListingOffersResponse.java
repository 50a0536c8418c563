/*
 * Response holding an array of listing offers. Its toString labels itself "ListingsResponse" and
 * the array "listings", printing each offer and then the parent's text.
 */
package ltd.pte.houdini.driven.models.responses;

import java.util.Arrays;

import ltd.pte.houdini.driven.models.pojo.ListingOffer;

public class ListingOffersResponse extends BaseResponse {
    private ListingOffer[] listingOffers;

    public ListingOffer[] getListingOffers() {
        return listingOffers;
    }

    public void setListingOffers(ListingOffer[] listings) {
        this.listingOffers = listings;
    }

    @Override
    public String toString() {
        return "ListingsResponse{" +
                "listings=" + Arrays.toString(listingOffers) +
                " parent=" + super.toString() + "}";
    }
}
