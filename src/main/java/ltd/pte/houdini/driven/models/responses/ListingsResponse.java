/*
 * Server reply that adds an array of listings, which the getter hands out as is.
 */
package ltd.pte.houdini.driven.models.responses;

import ltd.pte.houdini.driven.models.pojo.Listing;

public class ListingsResponse extends BaseResponse {
    private Listing[] listings;

    public Listing[] getListings() {
        return listings;
    }
}
