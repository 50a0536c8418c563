/*
 * A Serializable holder of fifteen double rates: seven keyed by term in months, from 12 to 84 in
 * steps of 12, five premium values for high OMV labelled 65 to 85, and three for low OMV labelled
 * 75 to 85. It does no computing: each getter and setter reads or writes a single field. Because
 * every field is a primitive double, default Java serialization covers the whole object without
 * custom code. A field never set reads 0.0, so a genuine zero cannot be told apart from a value
 * that was never filled in.
 */
package ltd.pte.houdini.driven.models.pojo;

import java.io.Serializable;

public class InterestRateBundle implements Serializable {
    /**
     * One rate per term step, with no fields for terms in between, so a caller holding another
     * term length has to map it onto one of these seven.
     */
    private double months12, months24, months36, months48, months60, months72, months84;
    /**
     * Five high-OMV levels in steps of 5, from 65 up to 85.
     */
    private double premium65ForHighOmv, premium70ForHighOmv, premium75ForHighOmv,
            premium80ForHighOmv, premium85ForHighOmv;
    /**
     * Only the 75, 80 and 85 levels exist for low OMV, so a caller picking a level by number must
     * handle 65 and 70 as high-OMV-only.
     */
    private double premium75ForLowOmv, premium80ForLowOmv, premium85ForLowOmv;

    /**
     * Leaves all fifteen rates at 0.0 until the setters fill them.
     */
    public InterestRateBundle() {
    }

    public double getMonths12() {
        return months12;
    }

    public void setMonths12(double months12) {
        this.months12 = months12;
    }

    public double getMonths24() {
        return months24;
    }

    public void setMonths24(double months24) {
        this.months24 = months24;
    }

    public double getMonths36() {
        return months36;
    }

    public void setMonths36(double months36) {
        this.months36 = months36;
    }

    public double getMonths48() {
        return months48;
    }

    public void setMonths48(double months48) {
        this.months48 = months48;
    }

    public double getMonths60() {
        return months60;
    }

    public void setMonths60(double months60) {
        this.months60 = months60;
    }

    public double getMonths72() {
        return months72;
    }

    public void setMonths72(double months72) {
        this.months72 = months72;
    }

    public double getMonths84() {
        return months84;
    }

    public void setMonths84(double months84) {
        this.months84 = months84;
    }

    public double getPremium65ForHighOmv() {
        return premium65ForHighOmv;
    }

    public void setPremium65ForHighOmv(double premium65ForHighOmv) {
        this.premium65ForHighOmv = premium65ForHighOmv;
    }

    public double getPremium70ForHighOmv() {
        return premium70ForHighOmv;
    }

    public void setPremium70ForHighOmv(double premium70ForHighOmv) {
        this.premium70ForHighOmv = premium70ForHighOmv;
    }

    public double getPremium75ForHighOmv() {
        return premium75ForHighOmv;
    }

    public void setPremium75ForHighOmv(double premium75ForHighOmv) {
        this.premium75ForHighOmv = premium75ForHighOmv;
    }

    public double getPremium80ForHighOmv() {
        return premium80ForHighOmv;
    }

    public void setPremium80ForHighOmv(double premium80ForHighOmv) {
        this.premium80ForHighOmv = premium80ForHighOmv;
    }

    public double getPremium85ForHighOmv() {
        return premium85ForHighOmv;
    }

    public void setPremium85ForHighOmv(double premium85ForHighOmv) {
        this.premium85ForHighOmv = premium85ForHighOmv;
    }

    public double getPremium75ForLowOmv() {
        return premium75ForLowOmv;
    }

    public void setPremium75ForLowOmv(double premium75ForLowOmv) {
        this.premium75ForLowOmv = premium75ForLowOmv;
    }

    public double getPremium80ForLowOmv() {
        return premium80ForLowOmv;
    }

    public void setPremium80ForLowOmv(double premium80ForLowOmv) {
        this.premium80ForLowOmv = premium80ForLowOmv;
    }

    public double getPremium85ForLowOmv() {
        return premium85ForLowOmv;
    }

    public void setPremium85ForLowOmv(double premium85ForLowOmv) {
        this.premium85ForLowOmv = premium85ForLowOmv;
    }

    @Override
    public String toString() {
        // Lists all fifteen values in the order the fields are declared.
        return "InterestRateBundle{" +
                "months12=" + months12 +
                ", months24=" + months24 +
                ", months36=" + months36 +
                ", months48=" + months48 +
                ", months60=" + months60 +
                ", months72=" + months72 +
                ", months84=" + months84 +
                ", premium65ForHighOmv=" + premium65ForHighOmv +
                ", premium70ForHighOmv=" + premium70ForHighOmv +
                ", premium75ForHighOmv=" + premium75ForHighOmv +
                ", premium80ForHighOmv=" + premium80ForHighOmv +
                ", premium85ForHighOmv=" + premium85ForHighOmv +
                ", premium75ForLowOmv=" + premium75ForLowOmv +
                ", premium80ForLowOmv=" + premium80ForLowOmv +
                ", premium85ForLowOmv=" + premium85ForLowOmv +
                '}';
    }
}
