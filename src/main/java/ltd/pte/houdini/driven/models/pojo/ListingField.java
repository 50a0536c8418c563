/*
 * Describes one extra name, value and type entry attached to a listing, with an importance number
 * and a remove flag, and can be passed as a Parcelable. writeToParcel and the Parcel constructor
 * share a fixed order of importance, listingId, fValue, fName, fType; any change to one must be
 * mirrored in the other.
 */
package ltd.pte.houdini.driven.models.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class ListingField implements Parcelable {
    private int importance;
    private Long listingId;
    private String fValue;
    private String fName;
    private String fType;
    /**
     * Not written to or read from the parcel, so an instance rebuilt from a Parcel always has
     * remove false.
     */
    private boolean remove = false;

    public ListingField() {
    }

    public ListingField(Parcel source) {
        this.importance = source.readInt();
        // readValue with a class loader pairs with writeValue below, which records a type tag and
        // so can carry a null listingId.
        this.listingId = (Long) source.readValue(Long.class.getClassLoader());
        this.fValue = source.readString();
        this.fName = source.readString();
        this.fType = source.readString();
    }

    /**
     * Leaves importance at 0 until setImportance is called.
     */
    public ListingField(Long listingId, String fName, String fValue, String fType) {
        this.listingId = listingId;
        this.fName = fName;
        this.fValue = fValue;
        this.fType = fType;
        this.remove = false;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.importance);
        dest.writeValue(this.listingId);
        dest.writeString(this.fValue);
        dest.writeString(this.fName);
        dest.writeString(this.fType);
    }

    /**
     * Used by Android to rebuild ListingField objects, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<ListingField> CREATOR
            = new Parcelable.Creator<ListingField>() {

        @Override
        public ListingField createFromParcel(Parcel source) {
            return new ListingField(source);
        }

        @Override
        public ListingField[] newArray(int size) {
            return new ListingField[size];

        }
    };

    public int getImportance() {
        return importance;
    }

    public void setImportance(int importance) {
        this.importance = importance;
    }

    public Long getListingId() {
        return listingId;
    }

    public void setListingId(Long listingId) {
        this.listingId = listingId;
    }

    public String getFValue() {
        return fValue;
    }

    public void setFValue(String fValue) {
        this.fValue = fValue;
    }

    public String getFName() {
        return fName;
    }

    public void setFName(String fName) {
        this.fName = fName;
    }

    public String getFType() {
        return fType;
    }

    public void setFType(String fType) {
        this.fType = fType;
    }

    public boolean isRemove() {
        return remove;
    }

    public void setRemove(boolean remove) {
        this.remove = remove;
    }

    @Override
    public String toString() {
        // Includes remove even though the parcel form leaves it out.
        return "ListingField{" +
                "importance=" + importance +
                ", listingId=" + listingId +
                ", fValue='" + fValue + '\'' +
                ", fName='" + fName + '\'' +
                ", fType='" + fType + '\'' +
                ", remove=" + remove +
                '}';
    }
}
