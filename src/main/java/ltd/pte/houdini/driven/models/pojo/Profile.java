/*
 * A user's profile: first and last names plus the URLs of a profile image and a background image,
 * each with a getter and a setter. userId has a setter but no getter, so this class can carry it
 * out in a request but cannot expose it when read. User holds profiles as an array.
 */
package ltd.pte.houdini.driven.models.pojo;

public class Profile {
    private String userId;
    private String firstName;
    private String lastName;
    private String profileImageUrl;
    private String backgroundImageUrl;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public String getBackgroundImageUrl() {
        return backgroundImageUrl;
    }

    public void setBackgroundImageUrl(String backgroundImageUrl) {
        this.backgroundImageUrl = backgroundImageUrl;
    }
}
