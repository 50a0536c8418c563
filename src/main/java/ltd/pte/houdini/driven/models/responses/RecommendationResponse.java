/*
 * Response carrying an array of recommended listings beside the BaseResponse fields.
 */
package ltd.pte.houdini.driven.models.responses;

import android.support.annotation.Nullable;

import java.util.Arrays;

import ltd.pte.houdini.driven.models.pojo.Listing;

public class RecommendationResponse extends BaseResponse {
    private Listing[] listings;
    /**
     * Marked Nullable, so callers must handle a null array when no listings were set.
     */
    @Nullable
    public Listing[] getListings() {
        return listings;
    }

    public void setListings(Listing[] listings) {
        this.listings = listings;
    }

    @Override
    public String toString() {
        return "RecommendationResponse{" +
                "listings=" + Arrays.toString(listings) +
                " parent=" + super.toString() + "}";
    }
}
