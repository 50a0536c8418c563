/*
 * Holds the numeric and text specs of one car, any of which may be null, and carries them through
 * Android parcels. Boxed numbers go through writeSerializable and readSerializable so that null
 * survives the round trip, strings go through writeString, and the two dates become
 * epoch-millisecond Long values or null. The Parcel constructor must read in exactly the order
 * writeToParcel writes: twelve numbers, then six strings, then registrationDate and coeExpiryDate.
 */
package ltd.pte.houdini.driven.models.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import java.sql.Date;

public class CarFields implements Parcelable {

    /**
     * Boxed types let each numeric spec be null instead of zero, and that null is kept through
     * parcelling.
     */
    private Double coe;
    private Double depreciation;
    private Integer mileage;
    private Double omv;
    private Integer owners;
    private Integer yearOfManufacture;
    private Double roadTax;
    private Double engineCap;
    private Double power;
    private Double emission;
    private Double parf;
    private Double arf;
    private String carMake;
    private String carModel;
    private String carType;
    private String carColor;
    private String transmission;
    private String fuelType;
    /**
     * The dates are java.sql.Date values, so toString shows only the year-month-day form, while
     * getTime still carries the full millisecond value across the parcel.
     */
    private Date registrationDate;
    private Date coeExpiryDate;

    /**
     * Leaves every field null; CarplateCheckerData uses this as its starting value.
     */
    public CarFields() {
    }

    public CarFields(Parcel parcel) {
        // Each readSerializable call takes the next value in the order writeToParcel wrote it, and
        // each cast must match the written type, or a ClassCastException follows (for example, a
        // Double read where an Integer was written).
        coe = (Double) parcel.readSerializable();
        depreciation = (Double) parcel.readSerializable();
        mileage = (Integer) parcel.readSerializable();
        omv = (Double) parcel.readSerializable();
        owners = (Integer) parcel.readSerializable();
        yearOfManufacture = (Integer) parcel.readSerializable();
        roadTax = (Double) parcel.readSerializable();
        engineCap = (Double) parcel.readSerializable();
        power = (Double) parcel.readSerializable();
        emission = (Double) parcel.readSerializable();
        parf = (Double) parcel.readSerializable();
        arf = (Double) parcel.readSerializable();
        // readString gives back null wherever writeString wrote null, so absent text stays absent.
        carMake = parcel.readString();
        carModel = parcel.readString();
        carType = parcel.readString();
        carColor = parcel.readString();
        transmission = parcel.readString();
        fuelType = parcel.readString();
        // Both millisecond values are read before either Date is built, which keeps the read order
        // the same as the write order.
        Long rDate = (Long) parcel.readSerializable();
        Long cDate = (Long) parcel.readSerializable();
        // A null Long means no date was written, so the field stays null instead of becoming a
        // Date at epoch zero.
        if (rDate != null) {
            registrationDate = new Date(rDate);
        } else {
            registrationDate = null;
        }
        if (cDate != null) {
            coeExpiryDate = new Date(cDate);
        } else {
            coeExpiryDate = null;
        }
    }

    /**
     * Android finds this static CREATOR field to rebuild instances from a parcel; newArray lets
     * typed arrays of this class be unparcelled.
     */
    public static final Creator<CarFields> CREATOR = new Creator<CarFields>() {
        @Override
        public CarFields createFromParcel(Parcel in) {
            return new CarFields(in);
        }

        @Override
        public CarFields[] newArray(int size) {
            return new CarFields[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeSerializable keeps boxed nulls; writeDouble or writeInt would need unboxing and
        // would throw on a null field.
        parcel.writeSerializable(this.coe);
        parcel.writeSerializable(this.depreciation);
        parcel.writeSerializable(this.mileage);
        parcel.writeSerializable(this.omv);
        parcel.writeSerializable(this.owners);
        parcel.writeSerializable(this.yearOfManufacture);
        parcel.writeSerializable(this.roadTax);
        parcel.writeSerializable(this.engineCap);
        parcel.writeSerializable(this.power);
        parcel.writeSerializable(this.emission);
        parcel.writeSerializable(this.parf);
        parcel.writeSerializable(this.arf);
        parcel.writeString(this.carMake);
        parcel.writeString(this.carModel);
        parcel.writeString(this.carType);
        parcel.writeString(this.carColor);
        parcel.writeString(this.transmission);
        parcel.writeString(this.fuelType);
        // Writes the epoch milliseconds, autoboxed to Long, or an explicit null, so each date
        // always fills exactly one slot and the reader stays aligned.
        if (registrationDate != null) {
            parcel.writeSerializable(registrationDate.getTime());
        } else {
            parcel.writeSerializable(null);
        }
        if (coeExpiryDate != null) {
            parcel.writeSerializable(coeExpiryDate.getTime());
        } else {
            parcel.writeSerializable(null);
        }
    }

    public Double getCoe() {
        return coe;
    }

    public void setCoe(Double coe) {
        this.coe = coe;
    }

    public Double getDepreciation() {
        return depreciation;
    }

    public void setDepreciation(Double depreciation) {
        this.depreciation = depreciation;
    }

    public Integer getMileage() {
        return mileage;
    }

    @Nullable
    public void setMileage(Integer mileage) {
        this.mileage = mileage;
    }

    public Double getOmv() {
        return omv;
    }

    public void setOmv(Double omv) {
        this.omv = omv;
    }

    public Integer getOwners() {
        return owners;
    }

    public void setOwners(Integer owners) {
        this.owners = owners;
    }

    public Integer getYearOfManufacture() {
        return yearOfManufacture;
    }

    public void setYearOfManufacture(Integer yearOfManufacture) {
        this.yearOfManufacture = yearOfManufacture;
    }

    public Double getRoadTax() {
        return roadTax;
    }

    public void setRoadTax(Double roadTax) {
        this.roadTax = roadTax;
    }

    public Double getEngineCap() {
        return engineCap;
    }

    public void setEngineCap(Double engineCap) {
        this.engineCap = engineCap;
    }

    public Double getPower() {
        return power;
    }

    public void setPower(Double power) {
        this.power = power;
    }

    public Double getEmission() {
        return emission;
    }

    public void setEmission(Double emission) {
        this.emission = emission;
    }

    public Double getParf() {
        return parf;
    }

    public void setParf(Double parf) {
        this.parf = parf;
    }

    public Double getArf() {
        return arf;
    }

    public void setArf(Double arf) {
        this.arf = arf;
    }

    public String getCarMake() {
        return carMake;
    }

    public void setCarMake(String carMake) {
        this.carMake = carMake;
    }

    public String getCarModel() {
        return carModel;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public String getCarColor() {
        return carColor;
    }

    public void setCarColor(String carColor) {
        this.carColor = carColor;
    }

    public String getTransmission() {
        return transmission;
    }

    public void setTransmission(String transmission) {
        this.transmission = transmission;
    }

    public String getFuelType() {
        return fuelType;
    }

    public void setFuelType(String fuelType) {
        this.fuelType = fuelType;
    }

    public Date getRegistrationDate() {
        return registrationDate;
    }

    public void setRegistrationDate(Date registrationDate) {
        this.registrationDate = registrationDate;
    }

    public Date getCoeExpiryDate() {
        return coeExpiryDate;
    }

    public void setCoeExpiryDate(Date coeExpiryDate) {
        this.coeExpiryDate = coeExpiryDate;
    }

    /**
     * Null fields print as "null", string fields are quoted, and the dates print in
     * java.sql.Date's year-month-day form.
     */
    @Override
    public String toString() {
        return "CarFields{" +
                "coe=" + coe +
                ", depreciation=" + depreciation +
                ", mileage=" + mileage +
                ", omv=" + omv +
                ", owners=" + owners +
                ", yearOfManufacture=" + yearOfManufacture +
                ", roadTax=" + roadTax +
                ", engineCap=" + engineCap +
                ", power=" + power +
                ", emission=" + emission +
                ", parf=" + parf +
                ", arf=" + arf +
                ", carMake='" + carMake + '\'' +
                ", carModel='" + carModel + '\'' +
                ", carType='" + carType + '\'' +
                ", carColor='" + carColor + '\'' +
                ", transmission='" + transmission + '\'' +
                ", fuelType='" + fuelType + '\'' +
                ", registrationDate=" + registrationDate +
                ", coeExpiryDate=" + coeExpiryDate +
                '}';
    }
}
