/*
 * Holds the details a seller enters for one car sale: a plate-check result, an optional existing
 * listing, owner id and id type, plate, price, mileage, three cost flags, description, contact
 * details and a map of image URIs. It does no computing: every setter stores its value and every
 * getter returns it as stored. Strings start empty rather than null, and the id type defaults to
 * SINGAPORE_NRIC.
 */
package ltd.pte.houdini.driven.models.pojo;

import android.net.Uri;
import android.support.annotation.Nullable;

import java.util.HashMap;

import ltd.pte.houdini.driven.models.LtaOwnerIdType;

public class CurrentSellingInfo {
    private CarplateCheckerData carplateCheckerData;
    /**
     * All three default to false, and they are read through has-prefixed getters rather than
     * get-prefixed ones.
     */
    private boolean hasPARF, hasTransferFee, hasRoadTax;
    private Listing listing;
    /**
     * Empty-string defaults mean these getters return "" rather than null until a setter runs,
     * unless a setter is handed null.
     */
    private String ltaOwnerId = "", carPlate = "", description = "", contactName = "", contactNumber = "";
    private LtaOwnerIdType ltaOwnerIdType = LtaOwnerIdType.SINGAPORE_NRIC;
    /**
     * Primitive, so it reads 0 until set, and unlike Listing's double price it only holds whole
     * numbers.
     */
    private int sellingPrice;
    /**
     * Boxed so it can be null when no mileage was entered; setMileage accepts null and getMileage
     * returns it, so callers that unbox it must check for null first.
     */
    private Integer mileage;
    /**
     * Null until setImageDescriptorUriMap runs; the getter hands back this same map instance, so a
     * caller's puts change this object's state.
     */
    private HashMap<String, Uri> imageDescriptorUriMap;

    public CurrentSellingInfo() {
    }

    public CurrentSellingInfo(String ltaOwnerId, String carPlate, CarplateCheckerData carplateCheckerData, Listing listing) {
    }

    @Nullable
    public CarplateCheckerData getCarplateCheckerData() {
        return carplateCheckerData;
    }

    public void setCarplateCheckerData(CarplateCheckerData carplateCheckerData) {
        this.carplateCheckerData = carplateCheckerData;
    }

    @Nullable
    public Listing getListing() {
        return listing;
    }

    public void setListing(Listing listing) {
        this.listing = listing;
    }

    public String getLtaOwnerId() {
        return ltaOwnerId;
    }

    public void setLtaOwnerId(String ltaOwnerId) {
        this.ltaOwnerId = ltaOwnerId;
    }

    public LtaOwnerIdType getLtaOwnerIdType() {
        return ltaOwnerIdType;
    }

    public void setLtaOwnerIdType(LtaOwnerIdType ltaOwnerIdType) {
        this.ltaOwnerIdType = ltaOwnerIdType;
    }

    public String getCarPlate() {
        return carPlate;
    }

    public void setCarPlate(String carPlate) {
        this.carPlate = carPlate;
    }

    public boolean hasPARF() {
        return hasPARF;
    }

    public void setHasPARF(boolean hasPARF) {
        this.hasPARF = hasPARF;
    }

    public boolean hasTransferFee() {
        return hasTransferFee;
    }

    public void setHasTransferFee(boolean hasTransferFee) {
        this.hasTransferFee = hasTransferFee;
    }

    public boolean hasRoadTax() {
        return hasRoadTax;
    }

    public void setHasRoadTax(boolean hasRoadTax) {
        this.hasRoadTax = hasRoadTax;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getSellingPrice() {
        return sellingPrice;
    }

    public void setSellingPrice(int sellingPrice) {
        this.sellingPrice = sellingPrice;
    }

    public Integer getMileage() {
        return mileage;
    }

    public void setMileage(Integer mileage) {
        this.mileage = mileage;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public HashMap<String, Uri> getImageDescriptorUriMap() {
        return imageDescriptorUriMap;
    }

    public void setImageDescriptorUriMap(HashMap<String, Uri> imageDescriptorUriMap) {
        this.imageDescriptorUriMap = imageDescriptorUriMap;
    }

    @Override
    public String toString() {
        // Prints every field, quoting the strings; the nested objects and the map appear through
        // their own toString.
        return "CurrentSellingInfo{" +
                "carplateCheckerData=" + carplateCheckerData +
                ", hasPARF=" + hasPARF +
                ", hasTransferFee=" + hasTransferFee +
                ", hasRoadTax=" + hasRoadTax +
                ", listing=" + listing +
                ", ltaOwnerId='" + ltaOwnerId + '\'' +
                ", ltaOwnerIdType=" + ltaOwnerIdType +
                ", carPlate='" + carPlate + '\'' +
                ", sellingPrice=" + sellingPrice +
                ", mileage=" + mileage +
                ", description='" + description + '\'' +
                ", contactName='" + contactName + '\'' +
                ", contactNumber='" + contactNumber + '\'' +
                ", imageDescriptorUriMap=" + imageDescriptorUriMap +
                '}';
    }

}
