/*
 * Response carrying make entries and model entries side by side; either array stays null when its
 * field is absent.
 */
package ltd.pte.houdini.driven.models.responses;

import ltd.pte.houdini.driven.models.pojo.CarMake;
import ltd.pte.houdini.driven.models.pojo.CarModel;

public class CarMakeModelResponse extends BaseResponse {
    private CarMake[] carMakes;
    private CarModel[] carModels;

    public CarMake[] getCarMakes() {
        return carMakes;
    }

    public CarModel[] getCarModels() {
        return carModels;
    }
}
