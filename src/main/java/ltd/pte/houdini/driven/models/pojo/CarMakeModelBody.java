/*
 * Holds a car make and a car model as private fields without any accessors.
 */
package ltd.pte.houdini.driven.models.pojo;

public class CarMakeModelBody {
    private String carMake;
    private String carModel;
}
