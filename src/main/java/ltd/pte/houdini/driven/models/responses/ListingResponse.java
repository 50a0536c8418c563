/*
 * Server reply that adds a single listing to the base status and message.
 */
package ltd.pte.houdini.driven.models.responses;

import ltd.pte.houdini.driven.models.pojo.Listing;

public class ListingResponse extends BaseResponse {
    private Listing listing;

    public Listing getListing() {
        return listing;
    }
}
