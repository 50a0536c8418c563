/*
 * Wraps one name, value and type field with its parent ID and importance so that it can be passed
 * between Android components as a Parcelable. It can be built from a ListingField or a
 * SmartNotificationPrefField, taking the parent ID from the listing ID or the notification
 * preference ID. The parcel constructor reads values in exactly the order writeToParcel writes
 * them: parent ID, name, value, type, importance.
 */
package ltd.pte.houdini.driven.models.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import ltd.pte.houdini.driven.models.pojo.ListingField;
import ltd.pte.houdini.driven.models.pojo.SmartNotificationPrefField;

public class FieldParcelable implements Parcelable {

    private Long parentId;

    private String fName;
    private String fValue;
    private String fType;
    private int importance;

    public static final Creator<FieldParcelable> CREATOR = new Creator<FieldParcelable>() {
        @Override
        public FieldParcelable createFromParcel(Parcel in) {
            return new FieldParcelable(in);
        }

        @Override
        public FieldParcelable[] newArray(int size) {
            return new FieldParcelable[size];
        }
    };

    public int getImportance() {
        return importance;
    }

    public void setImportance(int importance) {
        this.importance = importance;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public String getfValue() {
        return fValue;
    }

    public void setfValue(String fValue) {
        this.fValue = fValue;
    }

    public String getfName() {
        return fName;
    }

    public void setfName(String fName) {
        this.fName = fName;
    }

    public String getfType() {
        return fType;
    }

    public void setfType(String fType) {
        this.fType = fType;
    }

    public FieldParcelable(Long parentId, String fName, String fValue, String fType, int importance) {
        this.parentId = parentId;
        this.fName = fName;
        this.fValue = fValue;
        this.fType = fType;
        this.importance = importance;
    }

    public FieldParcelable(ListingField listingField) {
        parentId = listingField.getListingId();
        fName = listingField.getFName();
        fValue = listingField.getFValue();
        fType = listingField.getFType();
        importance = listingField.getImportance();
    }

    public FieldParcelable(SmartNotificationPrefField smartNotificationPrefField) {
        // longValue() is called on the returned ID, so a null notification preference ID throws
        // NullPointerException here.
        parentId = smartNotificationPrefField.getNotifPrefId().longValue();
        fName = smartNotificationPrefField.getfName();
        fValue = smartNotificationPrefField.getfValue();
        fType = smartNotificationPrefField.getfType();
        importance = smartNotificationPrefField.getImportance();
    }

    protected FieldParcelable(Parcel in) {
        // readLong returns a primitive, so after a round trip the parent ID is never null even
        // though the field is a Long.
        parentId = in.readLong();
        fName = in.readString();
        fValue = in.readString();
        fType = in.readString();
        importance = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // parentId must be non-null here, because writeLong unboxes it; this write order has to
        // stay the same as the read order in the parcel constructor.
        parcel.writeLong(parentId);
        parcel.writeString(fName);
        parcel.writeString(fValue);
        parcel.writeString(fType);
        parcel.writeInt(importance);
    }
}
