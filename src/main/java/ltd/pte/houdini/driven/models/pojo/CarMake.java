/*
 * A car make with the number of listings it has, read back in CarMakeModelResponse.
 */
package ltd.pte.houdini.driven.models.pojo;

public class CarMake {
    private String name;
    private int listingCount;

    public String getName() {
        return name;
    }

    public int getListingCount() {
        return listingCount;
    }
}
