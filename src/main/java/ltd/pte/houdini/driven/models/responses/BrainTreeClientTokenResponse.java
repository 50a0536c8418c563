/*
 * Response adding a single token string to the common response fields.
 */
package ltd.pte.houdini.driven.models.responses;

public class BrainTreeClientTokenResponse extends BaseResponse {
    private String token;

    public String getToken() {
        return token;
    }
}
