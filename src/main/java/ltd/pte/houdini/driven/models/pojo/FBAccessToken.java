/*
 * Wraps an access token string, which is set through its one setter.
 */
package ltd.pte.houdini.driven.models.pojo;

public class FBAccessToken {
    private String accessToken;

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
