/*
 * Carries a listing ID and what happened to it, with the action expected to be one of the two
 * integer constants declared here.
 */
package ltd.pte.houdini.driven.models.event;

public class FavouriteListingEvent {

    public static int ACTION_FAVOURITE = 1;
    public static int ACTION_UNFAVOURITE = 2;

    private Long listingId;
    private int action;

    public Long getListingId() {
        return listingId;
    }

    public void setListingId(Long listingId) {
        this.listingId = listingId;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }
}
