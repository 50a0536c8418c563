/*
 * Describes one lender's loan package: the lender's id and profile details, two interest-rate
 * bundles for used cars with and without PARF, and created and updated timestamps as strings. It
 * implements Parcelable so a package can be passed between Android components; the Parcel
 * constructor and writeToParcel must keep the same field order and types. The two bundles go
 * through Java serialization inside the parcel, while the other fields use the Parcel's own long
 * and string writers.
 */
package ltd.pte.houdini.driven.models.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class LoanPackage implements Parcelable {
    /**
     * Declared as a boxed Long but read and written as a primitive long by getId, setId and both
     * parcel methods, so each of those paths boxes or unboxes it.
     */
    private Long id;
    private long lenderId;
    private String lenderProfileImageUrl;
    private String lenderCompanyName;
    private String lenderEmail;
    private String lenderCompanyDescription;
    /**
     * InterestRateBundle must be Serializable, since writeSerializable accepts only that type and
     * readSerializable's result is cast back to it.
     */
    private InterestRateBundle interestRateForUsedCarWithParf;
    private InterestRateBundle interestRateForUsedCarWithoutParf;
    private String createdAt;
    private String updatedAt;

    /**
     * Leaves id and the other object fields null and lenderId 0.
     */
    public LoanPackage() {
    }

    /**
     * Reads ten values in the order writeToParcel writes them: id, lenderId, the four lender
     * strings, the two interest-rate bundles, createdAt, then updatedAt.
     */
    public LoanPackage(Parcel source) {
        this.id = source.readLong();
        this.lenderId = source.readLong();
        this.lenderProfileImageUrl = source.readString();
        this.lenderCompanyName = source.readString();
        this.lenderEmail = source.readString();
        this.lenderCompanyDescription = source.readString();
        // The cast succeeds only if the same position was written with an InterestRateBundle or
        // null.
        this.interestRateForUsedCarWithParf = (InterestRateBundle) source.readSerializable();
        this.interestRateForUsedCarWithoutParf = (InterestRateBundle) source.readSerializable();
        this.createdAt = source.readString();
        this.updatedAt = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Unboxes id for writeLong, so id must hold a value when a package is written.
        dest.writeLong(this.id);
        dest.writeLong(this.lenderId);
        dest.writeString(this.lenderProfileImageUrl);
        dest.writeString(this.lenderCompanyName);
        dest.writeString(this.lenderEmail);
        dest.writeString(this.lenderCompanyDescription);
        // Each bundle is written as one serialized object, so the receiving side needs the same
        // InterestRateBundle class to read it back.
        dest.writeSerializable(this.interestRateForUsedCarWithParf);
        dest.writeSerializable(this.interestRateForUsedCarWithoutParf);
        dest.writeString(this.createdAt);
        dest.writeString(this.updatedAt);
    }

    /**
     * Lets Android rebuild LoanPackage objects, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<LoanPackage> CREATOR
            = new Parcelable.Creator<LoanPackage>() {

        @Override
        public LoanPackage createFromParcel(Parcel source) {
            return new LoanPackage(source);
        }

        @Override
        public LoanPackage[] newArray(int size) {
            return new LoanPackage[size];

        }
    };

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getLenderId() {
        return lenderId;
    }

    public void setLenderId(long lenderId) {
        this.lenderId = lenderId;
    }

    public String getLenderProfileImageUrl() {
        return lenderProfileImageUrl;
    }

    public void setLenderProfileImageUrl(String lenderProfileImageUrl) {
        this.lenderProfileImageUrl = lenderProfileImageUrl;
    }

    public String getLenderEmail() {
        return lenderEmail;
    }

    public void setLenderEmail(String lenderEmail) {
        this.lenderEmail = lenderEmail;
    }

    public String getLenderCompanyDescription() {
        return lenderCompanyDescription;
    }

    public void setLenderCompanyDescription(String lenderCompanyDescription) {
        this.lenderCompanyDescription = lenderCompanyDescription;
    }

    public String getLenderCompanyName() {
        return lenderCompanyName;
    }

    public void setLenderCompanyName(String lenderCompanyName) {
        this.lenderCompanyName = lenderCompanyName;
    }

    /**
     * Returns the stored bundle object itself rather than a copy, so edits through it change this
     * package.
     */
    public InterestRateBundle getInterestRateForUsedCarWithParf() {
        return interestRateForUsedCarWithParf;
    }

    public void setInterestRateForUsedCarWithParf(InterestRateBundle interestRateForUsedCarWithParf) {
        this.interestRateForUsedCarWithParf = interestRateForUsedCarWithParf;
    }

    public InterestRateBundle getInterestRateForUsedCarWithoutParf() {
        return interestRateForUsedCarWithoutParf;
    }

    public void setInterestRateForUsedCarWithoutParf(InterestRateBundle interestRateForUsedCarWithoutParf) {
        this.interestRateForUsedCarWithoutParf = interestRateForUsedCarWithoutParf;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public String toString() {
        // Prints the bundles through their own toString and all strings in quotes, null ones as
        // 'null'.
        return "LoanPackage{" +
                "id=" + id +
                ", lenderId=" + lenderId +
                ", lenderProfileImageUrl='" + lenderProfileImageUrl + '\'' +
                ", lenderCompanyName='" + lenderCompanyName + '\'' +
                ", lenderEmail='" + lenderEmail + '\'' +
                ", lenderCompanyDescription='" + lenderCompanyDescription + '\'' +
                ", interestRateForUsedCarWithParf=" + interestRateForUsedCarWithParf +
                ", interestRateForUsedCarWithoutParf=" + interestRateForUsedCarWithoutParf +
                ", createdAt='" + createdAt + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                '}';
    }
}
