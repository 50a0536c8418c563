/*
 * One error message, carried in a Braintree transaction response's bt_errors array.
 */
package ltd.pte.houdini.driven.models.pojo;

public class BraintreeDrivenError {
    private String message;

    public String getMessage() {
        return message;
    }
}
