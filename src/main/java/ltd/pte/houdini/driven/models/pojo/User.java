/*
 * An account as read back: id, email, username, active flag, creation time, and an array of
 * Profile entries. id is a String here, and the active flag is read through getIsActive.
 */
package ltd.pte.houdini.driven.models.pojo;

public class User {
    private String id;
    private String email;
    private String username;
    private boolean isActive;
    private String createdAt;
    private Profile[] profile;

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getUsername() {
        return username;
    }

    public boolean getIsActive() {
        return isActive;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public Profile[] getProfile() {
        return profile;
    }
}
