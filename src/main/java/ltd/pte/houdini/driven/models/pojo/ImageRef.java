/*
 * A Parcelable record tying a listing id to an image URL and an image descriptor; the Parcel
 * constructor and writeToParcel must handle these three values in the same order.
 */
package ltd.pte.houdini.driven.models.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageRef implements Parcelable {
    /**
     * Boxed so the id can be null; it is parcelled with writeSerializable rather than writeLong,
     * so a null id survives the round trip.
     */
    private Long listingId;
    private String imageURL, imageDescriptor;

    public ImageRef() {
    }

    public ImageRef(Parcel in) {
        // Must read in the same order writeToParcel writes: id, URL, then descriptor. Swapping
        // either side puts the URL into the descriptor field, or the reverse.
        listingId = (Long) in.readSerializable();
        imageURL = in.readString();
        imageDescriptor = in.readString();
    }

    public static final Creator<ImageRef> CREATOR = new Creator<ImageRef>() {
        @Override
        public ImageRef createFromParcel(Parcel in) {
            return new ImageRef(in);
        }

        @Override
        public ImageRef[] newArray(int size) {
            return new ImageRef[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(listingId);
        dest.writeString(imageURL);
        dest.writeString(imageDescriptor);
    }

    public Long getListingId() {
        return listingId;
    }

    public void setListingId(Long listingId) {
        this.listingId = listingId;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getImageDescriptor() {
        return imageDescriptor;
    }

    public void setImageDescriptor(String imageDescriptor) {
        this.imageDescriptor = imageDescriptor;
    }

    @Override
    public String toString() {
        return "ImageRef{" +
                "listingId=" + listingId +
                ", imageURL='" + imageURL + '\'' +
                ", imageDescriptor='" + imageDescriptor + '\'' +
                '}';
    }
}
