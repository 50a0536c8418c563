/*
 * Response holding a user Profile beside the BaseResponse fields. Its toString prints only the
 * profile.
 */
package ltd.pte.houdini.driven.models.responses;

import ltd.pte.houdini.driven.models.pojo.Profile;

public class UserProfileResponse extends BaseResponse {
    private Profile userProfile;

    public Profile getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(Profile userProfile) {
        this.userProfile = userProfile;
    }

    @Override
    public String toString() {
        return "UserProfileResponse{" +
                "userProfile=" + userProfile +
                '}';
    }
}
