/*
 * Request body naming an item SKU and a promo code. Both are set before sending and have no
 * getters.
 */
package ltd.pte.houdini.driven.models.pojo;

public class CheckoutWaiveCreate {
    private String sku;
    private String promo;

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setPromo(String promo) {
        this.promo = promo;
    }
}
