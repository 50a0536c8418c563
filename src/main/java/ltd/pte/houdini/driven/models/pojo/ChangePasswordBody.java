/*
 * Request body for a password change, carrying the old and new passwords through setters only,
 * with no getters.
 */
package ltd.pte.houdini.driven.models.pojo;

public class ChangePasswordBody {
    private String oldPassword;
    private String newPassword;

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}
