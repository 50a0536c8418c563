/*
 * An offer on a listing: who made it, the amount, its status and accepted flag, and creation and
 * update times kept as strings. id and listingId are boxed Long, so they stay null if never set,
 * while userId is a primitive long that defaults to 0. Setters for the user, amount and both times
 * let an offer also be built locally.
 */
package ltd.pte.houdini.driven.models.pojo;

public class ListingOffer {
    private Long id;
    private Long listingId;
    private long userId;
    private double amount;
    private String status;
    private boolean accepted;
    private String createdAt;
    private String updatedAt;

    public boolean isAccepted() {
        return accepted;
    }

    public Long getId() {
        return id;
    }

    public Long getListingId() {
        return listingId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getStatus() {
        return status;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
