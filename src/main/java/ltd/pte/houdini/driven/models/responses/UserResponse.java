/*
 * Response holding a User and a userJWT string beside the BaseResponse fields.
 */
package ltd.pte.houdini.driven.models.responses;

import ltd.pte.houdini.driven.models.pojo.User;

public class UserResponse extends BaseResponse{
    private User user;
    private String userJWT;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getUserJWT() {
        return userJWT;
    }

    public void setUserJWT(String userJWT) {
        this.userJWT = userJWT;
    }

    /**
     * Returns a new, empty UserResponse on each call rather than this instance.
     */
    public UserResponse getResponse(){
        return new UserResponse();
    }


}
