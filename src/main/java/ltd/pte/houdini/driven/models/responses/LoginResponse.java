/*
 * Server reply that adds a user id string to the base fields.
 */
package ltd.pte.houdini.driven.models.responses;

public class LoginResponse extends BaseResponse {
    private String userId;

    public String getUserId() {
        return userId;
    }
}
