/*
 * Response for a car plate check. It holds a CarplateCheckerData result plus three boolean flags,
 * and its toString lists the inherited message and status with the result and flags.
 */
package ltd.pte.houdini.driven.models.responses;

import ltd.pte.houdini.driven.models.pojo.CarplateCheckerData;

public class CarPlateCheckerResponse extends BaseResponse {


    private CarplateCheckerData result;

    public CarplateCheckerData getResult() {
        return result;
    }

    public void setResult(CarplateCheckerData result) {
        this.result = result;
    }

    /**
     * Primitive booleans default to false, so a response that never sets them reads as false for
     * hasTransferFee, hasRoadTax and hasPARF.
     */
    private boolean hasTransferFee;
    private boolean hasRoadTax;
    private boolean hasPARF;

    public boolean isHasTransferFee() {
        return hasTransferFee;
    }

    public void setHasTransferFee(boolean hasTransferFee) {
        this.hasTransferFee = hasTransferFee;
    }

    public boolean isHasRoadTax() {
        return hasRoadTax;
    }

    public void setHasRoadTax(boolean hasRoadTax) {
        this.hasRoadTax = hasRoadTax;
    }

    public boolean isHasPARF() {
        return hasPARF;
    }

    public void setHasPARF(boolean hasPARF) {
        this.hasPARF = hasPARF;
    }

    @Override
    public String toString() {
        return "CarPlateCheckerResponse{" +
                ", message='" + message + '\'' +
                ", result=" + result +
                ", status=" + status +
                ", hasTransferFee=" + hasTransferFee +
                ", hasRoadTax=" + hasRoadTax +
                ", hasPARF=" + hasPARF +
                '}';
    }
}
