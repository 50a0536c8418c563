/*
 * Response holding one listing offer beside the BaseResponse fields.
 */
package ltd.pte.houdini.driven.models.responses;

import ltd.pte.houdini.driven.models.pojo.ListingOffer;

public class ListingOfferResponse extends BaseResponse {
    private ListingOffer listingOffer;

    public ListingOffer getListingOffer() {
        // Hides a cancelled offer: when the status equals "cancelled" ignoring case, the getter
        // returns null, while toString still prints the stored offer.
        if(listingOffer!=null && listingOffer.getStatus().equalsIgnoreCase("cancelled")){
            return null;
        }
        return listingOffer;
    }

    public void setListingOffer(ListingOffer listing) {
        this.listingOffer = listing;
    }

    @Override
    public String toString() {
        return "ListingOfferResponse{" +
                "listingOffer=" + listingOffer +
                " parent=" + super.toString() + "}";
    }
}
