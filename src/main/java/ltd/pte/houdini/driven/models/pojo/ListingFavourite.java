/*
 * Records that a user favourited a listing, and can travel between Android components as a
 * Parcelable. Both constructors and writeToParcel handle the same three values, and the Parcel
 * constructor must read them in the exact order writeToParcel writes them: userId, listingId, then
 * createdAt.
 */
package ltd.pte.houdini.driven.models.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class ListingFavourite implements Parcelable {

    private Long userId;
    private Long listingId;
    private String createdAt;

    public ListingFavourite(Parcel source) {
        this.userId = source.readLong();
        this.listingId = source.readLong();
        this.createdAt = source.readString();
    }

    /**
     * Starts createdAt as an empty string, so toString and writeToParcel see a non-null value
     * until setCreatedAt replaces it.
     */
    public ListingFavourite(Long userId, Long listingId) {
        this.userId = userId;
        this.listingId = listingId;
        this.createdAt = "";
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeLong takes a primitive, so each Long here is unboxed before it is written.
        dest.writeLong(this.userId);
        dest.writeLong(this.listingId);
        dest.writeString(this.createdAt);
    }

    /**
     * Lets Android rebuild instances from a Parcel; the framework finds it by the name CREATOR.
     */
    public static final Parcelable.Creator<ListingFavourite> CREATOR
            = new Parcelable.Creator<ListingFavourite>() {

        @Override
        public ListingFavourite createFromParcel(Parcel source) {
            return new ListingFavourite(source);
        }

        @Override
        public ListingFavourite[] newArray(int size) {
            return new ListingFavourite[size];

        }
    };

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getListingId() {
        return listingId;
    }

    public void setListingId(Long listingId) {
        this.listingId = listingId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public String toString() {
        return "ListingFavourite{" +
                "userId=" + userId +
                ", listingId=" + listingId +
                ", createdAt='" + createdAt + '\'' +
                '}';
    }
}
