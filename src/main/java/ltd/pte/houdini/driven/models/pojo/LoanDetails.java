/*
 * Holds the terms of one loan: downpayment, duration, interest rate and amount, loan amount and
 * monthly instalment. It implements Parcelable so the terms can be passed between Android
 * components; the Parcel constructor reads the six values in exactly the order writeToParcel
 * writes them, and toString prints all six.
 */
package ltd.pte.houdini.driven.models.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class LoanDetails implements Parcelable {
    private double loanDownpayment;
    /**
     * The only whole-number term, written and read with writeLong and readLong; the rest are
     * doubles.
     */
    private long loanDuration;
    private double loanInterestRate;
    private double loanInterestAmount;
    private double loanAmount;
    private double loanMonthlyInstalment;

    /**
     * Starts every term at 0, or 0.0 for the doubles, until setters fill it.
     */
    public LoanDetails() {
    }

    /**
     * Order must match writeToParcel: downpayment, duration, rate, interest amount, loan amount,
     * instalment. Reading a double where a long was written, or skipping one, shifts every later
     * value.
     */
    public LoanDetails(Parcel source) {
        this.loanDownpayment = source.readDouble();
        this.loanDuration = source.readLong();
        this.loanInterestRate = source.readDouble();
        this.loanInterestAmount = source.readDouble();
        this.loanAmount = source.readDouble();
        this.loanMonthlyInstalment = source.readDouble();
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.loanDownpayment);
        dest.writeLong(this.loanDuration);
        dest.writeDouble(this.loanInterestRate);
        dest.writeDouble(this.loanInterestAmount);
        dest.writeDouble(this.loanAmount);
        dest.writeDouble(this.loanMonthlyInstalment);
    }

    /**
     * Android calls createFromParcel to rebuild one LoanDetails and newArray to allocate a typed
     * array for a list of them.
     */
    public static final Parcelable.Creator<LoanDetails> CREATOR
            = new Parcelable.Creator<LoanDetails>() {

        @Override
        public LoanDetails createFromParcel(Parcel source) {
            return new LoanDetails(source);
        }

        @Override
        public LoanDetails[] newArray(int size) {
            return new LoanDetails[size];

        }
    };

    public double getLoanDownpayment() {
        return loanDownpayment;
    }

    public void setLoanDownpayment(double loanDownpayment) {
        this.loanDownpayment = loanDownpayment;
    }

    public long getLoanDuration() {
        return loanDuration;
    }

    public void setLoanDuration(long loanDuration) {
        this.loanDuration = loanDuration;
    }

    public double getLoanInterestRate() {
        return loanInterestRate;
    }

    public void setLoanInterestRate(double loanInterestRate) {
        // None of the setters relate the values, so a changed interest rate does not update
        // loanInterestAmount or loanMonthlyInstalment.
        this.loanInterestRate = loanInterestRate;
    }

    public double getLoanInterestAmount() {
        return loanInterestAmount;
    }

    public void setLoanInterestAmount(double loanInterestAmount) {
        this.loanInterestAmount = loanInterestAmount;
    }

    public double getLoanAmount() {
        return loanAmount;
    }

    public void setLoanAmount(double loanAmount) {
        this.loanAmount = loanAmount;
    }

    public double getLoanMonthlyInstalment() {
        return loanMonthlyInstalment;
    }

    public void setLoanMonthlyInstalment(double loanMonthlyInstalment) {
        this.loanMonthlyInstalment = loanMonthlyInstalment;
    }

    @Override
    public String toString() {
        return "LoanDetails{" +
                "loanDownpayment=" + loanDownpayment +
                ", loanDuration=" + loanDuration +
                ", loanInterestRate=" + loanInterestRate +
                ", loanInterestAmount=" + loanInterestAmount +
                ", loanAmount=" + loanAmount +
                ", loanMonthlyInstalment=" + loanMonthlyInstalment +
                '}';
    }
}
