/*
 * A car model entry holding its make, its model, a combined make-and-model string and how many
 * listings it has. All fields are read-only here and arrive within CarMakeModelResponse.
 */
package ltd.pte.houdini.driven.models.pojo;

public class CarModel {
    private String carMakeModel;
    private String carMake;
    private String carModel;
    private int listingCount;

    public String getCarMakeModel() {
        return carMakeModel;
    }

    public String getCarMake() {
        return carMake;
    }

    public String getCarModel() {
        return carModel;
    }

    public int getListingCount() {
        return listingCount;
    }
}
