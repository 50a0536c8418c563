/*
 * Wraps a single email string, read and written through getVerifyEmail and setVerifyEmail even
 * though the field is named email.
 */
package ltd.pte.houdini.driven.models.pojo;

public class EmailBody {
    private String email;

    public EmailBody() {
    }

    public String getVerifyEmail() {
        return email;
    }

    public void setVerifyEmail(String email) {
        this.email = email;
    }

    @Override
    public String toString() {
        return "EmailBody{" +
                "email='" + email + '\'' +
                '}';
    }
}
