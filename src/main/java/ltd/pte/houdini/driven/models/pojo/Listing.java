/*
 * Holds one car listing: ownership and plate strings, timestamps kept as strings, numeric ids, a
 * state code, arrays of categories, image refs, fields and favourites, and one CarFields object.
 * It moves between Android components as a Parcelable, and the Parcel constructor and
 * writeToParcel must handle the same 25 values in the same order. The cached fieldMap is not
 * parcelled and is rebuilt on demand. Derived views come from the stored data: a descriptor-keyed
 * image map, a cached name-to-value field map, and the car's age and PARF flag taken from the
 * CarFields dates. A lazily built static map turns field names into readable labels.
 */
package ltd.pte.houdini.driven.models.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import ltd.pte.houdini.driven.flavor.Constants;

public class Listing implements Parcelable {
    /**
     * Groups getListingState values: 1, 3 and 5 are ACTION_REQUIRED, 2, 4 and 6 are PENDING_ADMIN,
     * and only 7 is LIVE. 0 appears in none of them, and isCreated treats it as not created.
     * Arrays.asList returns fixed-size lists, so add or remove on them throws.
     */
    public static final List<Integer> ACTION_REQUIRED = Arrays.asList(
            1, 3, 5
    ), PENDING_ADMIN = Arrays.asList(
            2, 4, 6
    ), LIVE = Arrays.asList(
            7
    );

    /**
     * Parcelled as int 1 or 0, and read back by comparing with 1.
     */
    private boolean isVerified, isDealer, isExpired;
    private String ltaOwnerIdType, ltaOwnerId, vehiclePlate, visibility, status,
            expiry, updatedAt, title, description, createdAt, postedAt;
    /**
     * A nonzero sgcmId makes shouldSgcmCrop true, and an ownerId equal to
     * Constants.SGCM_ENGINE_USER_ID makes isSgcm true.
     */
    private long ownerId, id, sgcmId;
    /**
     * state is exposed as getListingState and setListingState; a value of 0 makes isCreated return
     * false.
     */
    private int state, duration;
    private Category[] carCategories;
    private ImageRef[] imageRefs;
    private ListingField[] fields;
    /**
     * Cache filled by getFieldMap; it is never parcelled and setFields does not clear it.
     */
    private HashMap<String, String> fieldMap;
    private ListingFavourite[] favourites;
    private double sellingPrice;
    private CarFields listingCar;

    /**
     * Reads in exactly writeToParcel's order. Adding, removing or moving a value on one side
     * without the other shifts every later read into the wrong field or fails on a type mismatch.
     */
    public Listing(Parcel in) {
        isVerified = in.readInt() == 1;
        isDealer = in.readInt() == 1;
        ltaOwnerIdType = in.readString();
        ltaOwnerId = in.readString();
        vehiclePlate = in.readString();
        visibility = in.readString();
        status = in.readString();
        ownerId = in.readLong();
        // createTypedArray rebuilds each element through its type's CREATOR, pairing with
        // writeTypedArray, and a null array written there comes back null.
        carCategories = in.createTypedArray(Category.CREATOR);
        expiry = in.readString();
        updatedAt = in.readString();
        id = in.readLong();
        sgcmId = in.readLong();
        isExpired = in.readInt() == 1;
        title = in.readString();
        state = in.readInt();
        duration = in.readInt();
        imageRefs = in.createTypedArray(ImageRef.CREATOR);
        description = in.readString();
        createdAt = in.readString();
        postedAt = in.readString();
        fields = in.createTypedArray(ListingField.CREATOR);
        favourites = in.createTypedArray(ListingFavourite.CREATOR);
        sellingPrice = in.readDouble();
        // Passes the CarFields class loader so the nested Parcelable's class can be found when it
        // is read back.
        listingCar = in.readParcelable(CarFields.class.getClassLoader());
    }

    public static final Creator<Listing> CREATOR = new Creator<Listing>() {
        @Override
        public Listing createFromParcel(Parcel in) {
            return new Listing(in);
        }

        @Override
        public Listing[] newArray(int size) {
            return new Listing[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans go in as int 1 or 0 to match the == 1 checks in the Parcel constructor.
        dest.writeInt(isVerified ? 1 : 0);
        dest.writeInt(isDealer ? 1 : 0);
        dest.writeString(ltaOwnerIdType);
        dest.writeString(ltaOwnerId);
        dest.writeString(vehiclePlate);
        dest.writeString(visibility);
        dest.writeString(status);
        dest.writeLong(ownerId);
        dest.writeTypedArray(carCategories, flags);
        dest.writeString(expiry);
        dest.writeString(updatedAt);
        dest.writeLong(id);
        dest.writeLong(sgcmId);
        dest.writeInt(isExpired ? 1 : 0);
        dest.writeString(title);
        dest.writeInt(state);
        dest.writeInt(duration);
        dest.writeTypedArray(imageRefs, flags);
        dest.writeString(description);
        dest.writeString(createdAt);
        dest.writeString(postedAt);
        dest.writeTypedArray(fields, flags);
        dest.writeTypedArray(favourites, flags);
        dest.writeDouble(sellingPrice);
        // The same flags are passed on to the nested typed arrays and to the CarFields object.
        dest.writeParcelable(listingCar, flags);
    }

    /**
     * Builds the shared static label map on the first call and returns that same instance after
     * that, so a caller that edits the result changes it for every later caller. get returns null
     * for any name not listed.
     */
    public static HashMap<String, String> getRemappedStrings() {
        if (remappedStrings == null) {
            remappedStrings = new HashMap<>();
            remappedStrings.put("arf", "ARF");
            remappedStrings.put("carMake", "Car Make");
            remappedStrings.put("carModel", "Car Model");
            remappedStrings.put("carType", "Car Type");
            remappedStrings.put("coe", "COE");
            remappedStrings.put("coeExpiryDate", "COE Expiry Date");
            remappedStrings.put("deregValue", "Dereg Value");
            remappedStrings.put("engineCap", "Engine Capacity");
            remappedStrings.put("emission", "Emission");
            remappedStrings.put("omv", "OMV");
            remappedStrings.put("owners", "Owners");
            remappedStrings.put("parf", "PARF");
            remappedStrings.put("power", "Power");
            remappedStrings.put("registrationDate", "Registration Date");
            remappedStrings.put("roadTax", "Road Tax");
            remappedStrings.put("transmission", "Transmission");
            // These four keys map to an empty string rather than being left out, so containsKey is
            // true for them even though their label is empty.
            remappedStrings.put("depreciation", "");
            remappedStrings.put("description", "");
            remappedStrings.put("mileage", "");
            remappedStrings.put("sellingPrice", "");
        }
        return remappedStrings;
    }

    private static HashMap<String, String> remappedStrings = null;

    /**
     * getIsVerified and isVerified read the same field; setIsVerified and setVerified both write
     * it.
     */
    public boolean getIsVerified() {
        return isVerified;
    }

    public void setIsVerified(boolean isVerified) {
        this.isVerified = isVerified;
    }

    public boolean isDealer() {
        return isDealer;
    }

    public void setDealer(boolean dealer) {
        isDealer = dealer;
    }

    public String getLtaOwnerIdType() {
        return ltaOwnerIdType;
    }

    public void setLtaOwnerIdType(String ltaOwnerIdType) {
        this.ltaOwnerIdType = ltaOwnerIdType;
    }

    public String getLtaOwnerId() {
        return ltaOwnerId;
    }

    public void setLtaOwnerId(String ltaOwnerId) {
        this.ltaOwnerId = ltaOwnerId;
    }

    public String getVehiclePlate() {
        return vehiclePlate;
    }

    public void setVehiclePlate(String vehiclePlate) {
        this.vehiclePlate = vehiclePlate;
    }

    public String getVisibility() {
        return visibility;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public Category[] getCarCategories() {
        return carCategories;
    }

    public void setCarCategories(Category[] carCategories) {
        this.carCategories = carCategories;
    }

    public String getExpiry() {
        return expiry;
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getSgcmId() {
        return sgcmId;
    }

    public void setSgcmId(long sgcmId) {
        this.sgcmId = sgcmId;
    }

    /**
     * getIsExpired and isExpired read the same field; setIsExpired and setExpired both write it.
     */
    public boolean getIsExpired() {
        return isExpired;
    }

    public void setIsExpired(boolean expired) {
        isExpired = expired;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getListingState() {
        return state;
    }

    public void setListingState(int state) {
        this.state = state;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public ImageRef[] getImageRefs() {
        // Never returns null: a missing array becomes a new empty array, so getImageRefMap and
        // other callers can loop without a null check, while the stored field itself stays null.
        return imageRefs == null ? new ImageRef[0] : imageRefs;
    }

    public void setImageRefs(ImageRef[] imageRefs) {
        this.imageRefs = imageRefs;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getPostedAt() {
        return postedAt;
    }

    public void setPostedAt(String postedAt) {
        this.postedAt = postedAt;
    }

    public ListingField[] getFields() {
        return fields;
    }

    public void setFields(ListingField[] fields) {
        this.fields = fields;
    }

    public boolean isVerified() {
        return isVerified;
    }

    public void setVerified(boolean verified) {
        isVerified = verified;
    }

    public boolean isExpired() {
        return isExpired;
    }

    public void setExpired(boolean expired) {
        isExpired = expired;
    }

    public ListingFavourite[] getFavourites() {
        return favourites;
    }

    public void setFavourites(ListingFavourite[] favourites) {
        this.favourites = favourites;
    }

    public double getSellingPrice() {
        return sellingPrice;
    }

    public void setSellingPrice(double sellingPrice) {
        this.sellingPrice = sellingPrice;
    }

    public CarFields getListingCar() {
        return listingCar;
    }

    public void setListingCar(CarFields listingCar) {
        this.listingCar = listingCar;
    }

    public boolean isCreated() {
        return state != 0;
    }

    public HashMap<String, ImageRef> getImageRefMap() {
        // Builds a new map on each call, keyed by each ref's descriptor. Refs that share a
        // descriptor overwrite one another, so the last in array order wins. With no refs the map
        // is empty.
        HashMap<String, ImageRef> map = new HashMap<>();
        for (ImageRef ref : getImageRefs()) {
            map.put(ref.getImageDescriptor(), ref);
        }
        return map;
    }

    // built on first call, then cached
    public HashMap<String, String> getFieldMap() {
        // Once built, the cached map is returned as is, so later setFields calls do not change it.
        // On the first call fields must be non-null, or the loop throws NullPointerException.
        if (fieldMap != null) return fieldMap;
        fieldMap = new HashMap<>();
        for (ListingField field : fields) {
            // Each value is stored as String.valueOf text; when two fields share a name, the later
            // one in the array replaces the earlier.
            fieldMap.put(field.getFName(), String.valueOf(field.getFValue()));
        }
        return fieldMap;
    }

    /**
     * Calculates the age of the car at COE expiry date, in whole years.
     * Used to determine PARF status (10 years or under).
     */
    public double getAgeOfCar() {
        Calendar registrationCal = Calendar.getInstance();
        Calendar coeExpiryCal = Calendar.getInstance();
        // listingCar must be non-null here, or this line throws NullPointerException.
        registrationCal.setTime(listingCar.getRegistrationDate());
        coeExpiryCal.setTime(listingCar.getCoeExpiryDate());
        long deltaMilliseconds = coeExpiryCal.getTimeInMillis() - registrationCal.getTimeInMillis();
        // 365*24*60*60 = 31,536,000 still fits in an int, and multiplying by 1000L switches to
        // long, because 31,536,000,000 is above int's maximum of 2,147,483,647. Leap days are
        // ignored, so a year here is exactly 365 days.
        long MILLISECONDS_IN_A_YEAR = 365 * 24 * 60 * 60 * 1000L;
        // Long division truncates before the result widens to double. For example, 3,837 days
        // gives 3,837×86,400,000 / 31,536,000,000 = 10, returned as 10.0. A COE expiry earlier
        // than registration gives a negative age.
        return deltaMilliseconds / MILLISECONDS_IN_A_YEAR;
    }

    public boolean isParfCar() {
        // True when the age is 10 or less. Since the age is always a whole number, 3,837 days
        // (10.0) gives true and 4,015 days (11.0) gives false.
        return !(getAgeOfCar() > 10);
    }

    public boolean shouldSgcmCrop() {
        // Any nonzero sgcmId returns true, and the default of 0 returns false.
        return getSgcmId() != 0;
    }

    /**
     * True only for the owner id SGCM_ENGINE_USER_ID.
     */
    public boolean isSgcm() {
        return this.ownerId == Constants.SGCM_ENGINE_USER_ID;
    }

    @Override
    public String toString() {
        // fieldMap prints as null until getFieldMap has run; the arrays go through Arrays.toString
        // so their elements show rather than array identities.
        return "Listing{" +
                "isVerified=" + isVerified +
                ", isDealer=" + isDealer +
                ", ltaOwnerIdType='" + ltaOwnerIdType + '\'' +
                ", ltaOwnerId='" + ltaOwnerId + '\'' +
                ", vehiclePlate='" + vehiclePlate + '\'' +
                ", visibility='" + visibility + '\'' +
                ", status='" + status + '\'' +
                ", ownerId=" + ownerId +
                ", carCategories=" + Arrays.toString(carCategories) +
                ", expiry='" + expiry + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                ", id=" + id +
                ", sgcmId=" + sgcmId +
                ", isExpired=" + isExpired +
                ", title='" + title + '\'' +
                ", state=" + state +
                ", duration=" + duration +
                ", imageRefs=" + Arrays.toString(imageRefs) +
                ", description='" + description + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", postedAt='" + postedAt + '\'' +
                ", fields=" + Arrays.toString(fields) +
                ", fieldMap=" + fieldMap +
                ", favourites=" + Arrays.toString(favourites) +
                ", sellingPrice=" + sellingPrice +
                ", listingCar=" + listingCar +
                '}';
    }
}
