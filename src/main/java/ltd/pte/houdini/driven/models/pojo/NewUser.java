/*
 * Sign-up request body with email, password and user type, each set through a setter and none with
 * a getter.
 */
package ltd.pte.houdini.driven.models.pojo;

public class NewUser {
    private String email;
    private String password;
    private String userType;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
