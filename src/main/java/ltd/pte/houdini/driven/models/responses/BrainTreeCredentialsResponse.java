/*
 * Response adding a merchant id and a mode string, both read-only, to the common response fields.
 */
package ltd.pte.houdini.driven.models.responses;

public class BrainTreeCredentialsResponse extends BaseResponse {
    private String merchantId;
    private String mode;

    public String getMerchantId() {
        return merchantId;
    }

    public String getMode() {
        return mode;
    }
}
