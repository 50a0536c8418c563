/*
 * Offer data sent by a buyer: offer id, listing id, user and amount, all write-only through
 * setters. The boxed ids may be left null.
 */
package ltd.pte.houdini.driven.models.pojo;

public class ListingOfferBuyer {
    private Long id;
    private Long listingId;
    private long userId;
    private double amount;

    public void setId(Long id) {
        this.id = id;
    }

    public void setListingId(Long listingId) {
        this.listingId = listingId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }
}
