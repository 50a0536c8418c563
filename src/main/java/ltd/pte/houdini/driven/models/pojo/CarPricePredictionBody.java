/*
 * Holds a car make and a car model as private fields without accessors.
 */
package ltd.pte.houdini.driven.models.pojo;

public class CarPricePredictionBody {
    private String carMake;
    private String carModel;
}
