/*
 * Carries the changes for an existing listing, keyed by an int id: new image references, extra
 * fields, title, price and car details. Accessors read and write the fields directly without
 * checks.
 */
package ltd.pte.houdini.driven.models.pojo;

import java.util.Arrays;

public class ListingImageAndFieldUpdate {
    private int id;
    private ImageRefUpdate[] imageRefs;
    private ListingField[] extraFields;
    private String title;
    /**
     * A boxed Double, so the price may be left null.
     */
    private Double sellingPrice;
    private CarFields listingCar;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns the stored ImageRefUpdate array typed as an ImageRef array, which Java allows only
     * because ImageRefUpdate is a subtype of ImageRef.
     */
    public ImageRef[] getImageRefs() {
        return imageRefs;
    }

    public void setImageRefs(ImageRefUpdate[] imageRefs) {
        this.imageRefs = imageRefs;
    }

    /**
     * getFields and setFields back the extraFields field.
     */
    public ListingField[] getFields() {
        return extraFields;
    }

    public void setFields(ListingField[] extraFields) {
        this.extraFields = extraFields;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Double getSellingPrice() {
        return sellingPrice;
    }

    public void setSellingPrice(Double sellingPrice) {
        this.sellingPrice = sellingPrice;
    }

    public CarFields getListingCar() {
        return listingCar;
    }

    public void setListingCar(CarFields listingCar) {
        this.listingCar = listingCar;
    }

    @Override
    public String toString() {
        return "ListingImageAndFieldUpdate{" +
                "id=" + id +
                ", imageRefs=" + Arrays.toString(imageRefs) +
                ", extraFields=" + Arrays.toString(extraFields) +
                ", title='" + title + '\'' +
                ", sellingPrice=" + sellingPrice +
                ", listingCar=" + listingCar +
                '}';
    }
}
