/*
 * Response adding bt_errors, an array of error messages; it stays null when the field is absent.
 */
package ltd.pte.houdini.driven.models.responses;

import ltd.pte.houdini.driven.models.pojo.BraintreeDrivenError;

public class BrainTreeTransactionResponse extends BaseResponse {
    private BraintreeDrivenError[] bt_errors;

    public BraintreeDrivenError[] getBt_errors() {
        return bt_errors;
    }
}
