/*
 * Implements Parcelable with no state: writeToParcel writes nothing and the parcel constructor
 * reads nothing, so a round trip only yields a new empty instance.
 */
package ltd.pte.houdini.driven.models.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

public class ListingParcelable implements Parcelable {

    public static final Parcelable.Creator<ListingParcelable> CREATOR = new Parcelable.Creator<ListingParcelable>() {
        @Override
        public ListingParcelable createFromParcel(Parcel source) {
            return new ListingParcelable(source);
        }

        @Override
        public ListingParcelable[] newArray(int size) {
            return new ListingParcelable[size];
        }
    };

    /**
     * The only constructor is protected, so outside this package and its subclasses instances are
     * made through CREATOR.
     */
    protected ListingParcelable(Parcel in) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
