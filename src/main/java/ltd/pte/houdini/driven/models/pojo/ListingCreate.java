/*
 * Holds the values for creating a listing as a plain mutable bean: car details, identifiers,
 * plate, title, price, and arrays of image references and extra fields. Each getter and setter
 * reads or writes one field directly, with no checks, copies or defaults, and toString renders
 * every field for logging or debugging.
 */
package ltd.pte.houdini.driven.models.pojo;

import java.util.Arrays;

public class ListingCreate {
    /**
     * Reached through getCarFields and setCarFields rather than accessors named after the field.
     */
    private CarFields listingCar;
    private String sgcmId;
    private String isDealer;
    private String ltaOwnerId;
    private String ltaOwnerIdType;
    private String vehiclePlate;
    private String title;
    /**
     * A primitive, so an unset price reads as 0.0 rather than null, unlike the boxed Double in
     * ListingImageAndFieldUpdate.
     */
    private double sellingPrice;
    private ImageRef[] imageRefs;
    private ListingField[] extraFields;


    public String getVehiclePlate() {
        return vehiclePlate;
    }

    public void setVehiclePlate(String vehiclePlate) {
        this.vehiclePlate = vehiclePlate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ImageRef[] getImageRefs() {
        return imageRefs;
    }

    /**
     * Stores the caller's array itself, so later changes to that array show through this object.
     */
    public void setImageRefs(ImageRef[] imageRefs) {
        this.imageRefs = imageRefs;
    }

    public CarFields getCarFields() {
        return listingCar;
    }

    public void setCarFields(CarFields carFields) {
        this.listingCar = carFields;
    }

    public String getSgcmId() {
        return sgcmId;
    }

    public void setSgcmId(String sgcmId) {
        this.sgcmId = sgcmId;
    }

    public String getIsDealer() {
        return isDealer;
    }

    public void setIsDealer(String isDealer) {
        this.isDealer = isDealer;
    }

    public String getLtaOwnerId() {
        return ltaOwnerId;
    }

    public void setLtaOwnerId(String ltaOwnerId) {
        this.ltaOwnerId = ltaOwnerId;
    }

    public String getLtaOwnerIdType() {
        return ltaOwnerIdType;
    }

    public void setLtaOwnerIdType(String ltaOwnerIdType) {
        this.ltaOwnerIdType = ltaOwnerIdType;
    }

    public double getSellingPrice() {
        return sellingPrice;
    }

    public void setSellingPrice(double sellingPrice) {
        this.sellingPrice = sellingPrice;
    }

    public ListingField[] getExtraFields() {
        return extraFields;
    }

    public void setExtraFields(ListingField[] extraFields) {
        this.extraFields = extraFields;
    }

    @Override
    public String toString() {
        // Arrays.toString prints each element's own toString inside brackets, or the text null
        // when an array is unset; null strings likewise appear as 'null' in quotes.
        return "ListingCreate{" +
                "listingCar=" + listingCar +
                ", sgcmId='" + sgcmId + '\'' +
                ", isDealer='" + isDealer + '\'' +
                ", ltaOwnerId='" + ltaOwnerId + '\'' +
                ", ltaOwnerIdType='" + ltaOwnerIdType + '\'' +
                ", vehiclePlate='" + vehiclePlate + '\'' +
                ", title='" + title + '\'' +
                ", sellingPrice=" + sellingPrice +
                ", imageRefs=" + Arrays.toString(imageRefs) +
                ", extraFields=" + Arrays.toString(extraFields) +
                '}';
    }
}
