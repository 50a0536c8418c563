/*
 * Groups four strings for a checkout (nonce, amt, sku and promo), each set and read as is with no
 * checks or conversion. amt is text, so its number format is whatever the caller supplies.
 */
package ltd.pte.houdini.driven.models.pojo;

public class CheckoutCreate {
    private String nonce;
    private String amt;
    private String sku;
    private String promo;

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getAmt() {
        return amt;
    }

    public void setAmt(String amt) {
        this.amt = amt;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getPromo() {
        return promo;
    }

    public void setPromo(String promo) {
        this.promo = promo;
    }

    @Override
    public String toString() {
        // Includes nonce along with the other fields, so logging this object writes that value
        // too.
        return "CheckoutCreate{" +
                "nonce='" + nonce + '\'' +
                ", amt='" + amt + '\'' +
                ", sku='" + sku + '\'' +
                ", promo='" + promo + '\'' +
                '}';
    }
}
