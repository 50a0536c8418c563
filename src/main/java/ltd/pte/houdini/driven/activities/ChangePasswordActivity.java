/*
 * Lets a signed-in user change their password. A tap on the change button runs local checks on the
 * three input fields, and only when every check passes does it send the old and new password with
 * the stored JWT to the server. The checks store the request body in a field that the request step
 * then reads, so validation must run first. A status-1 reply clears the stored user id and token,
 * logs out the Facebook session and opens MainActivity while closing the screens below. Any other
 * reply or a failed call shows a toast instead.
 */
package ltd.pte.houdini.driven.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.LoginManager;

import ltd.pte.houdini.driven.MApplication;
import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.custom.DrivenActivity;
import ltd.pte.houdini.driven.flavor.Constants;
import ltd.pte.houdini.driven.handlers.CallbackHandler;
import ltd.pte.houdini.driven.handlers.GeneralHandler;
import ltd.pte.houdini.driven.misc.MSharedPreferences;
import ltd.pte.houdini.driven.models.pojo.ChangePasswordBody;
import ltd.pte.houdini.driven.models.responses.BaseResponse;
import ltd.pte.houdini.driven.models.responses.ErrorResponse;

public class ChangePasswordActivity extends DrivenActivity {

    private static final String TAG = "ChangePasswordActivity";
    /**
     * Filled only by validatePassword when all three checks pass; changePassword reads it straight
     * after, so it always holds the latest valid input when sent.
     */
    private ChangePasswordBody body;

    private EditText currentPasswordEditText;
    private EditText newPasswordEditText;
    private EditText newPasswordConfirmEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_common_back);
        getSupportActionBar().setTitle("Change Password");

        TextView changeButton = (TextView) findViewById(R.id.activity_change_password_change_tv);
        this.currentPasswordEditText = (EditText) findViewById(R.id.activity_change_password_current_password_input);
        this.newPasswordEditText = (EditText) findViewById(R.id.activity_change_password_new_password_input);
        this.newPasswordConfirmEditText = (EditText) findViewById(R.id.activity_change_password_new_password_confirm_input);

        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassword();
            }
        });
    }

    private void changePassword() {
        if (validatePassword()) {
            // The token is read at tap time rather than in onCreate, so the value stored at that
            // moment is the one sent.
            String jwt = MSharedPreferences.getInstance(getApplicationContext()).getString("spk_user_jwt");
            GeneralHandler.getInstance().changePassword(body, jwt, TAG, new CallbackHandler<BaseResponse>() {

                @Override
                public void onSuccess(BaseResponse response, ErrorResponse errorResponse) {
                    Log.d(TAG, "Success changing password");
                    // Status 1 means the change went through; any other status carries a server
                    // message that is logged and shown as is.
                    if (response.getStatus() == 1) {
                        Toast.makeText(MApplication.getAppContext(),
                                "Successfully changed password. You will be logged out now. Please login again with your new password.",
                                Toast.LENGTH_SHORT).show();
                        // Clearing both the user id and the token is what logs the user out
                        // locally; the offer screen, for one, treats a null user id as not logged
                        // in.
                        MSharedPreferences.getInstance(getApplicationContext()).putString("spk_login_user", null);
                        MSharedPreferences.getInstance(getApplicationContext()).putString("spk_user_jwt", null);
                        LoginManager.getInstance().logOut();
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(intent);
                        // finishAffinity closes this screen and the activities below it in the
                        // task with the same affinity, so back cannot return to a screen opened
                        // while logged in.
                        finishAffinity();
                    } else {
                        Log.i(TAG, response.getMessage());
                        Toast.makeText(MApplication.getAppContext(), response.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(ErrorResponse errorResponse) {
                    Log.e(TAG, "Error changing password");
                    // The toast text is looked up by the HTTP status code of the failed call.
                    Toast.makeText(MApplication.getAppContext(),
                            Constants.TOAST_ERROR_MESSAGE.get(errorResponse.getHTTPStatusCode()),
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * All three checks run even after one fails, so the toast lists every problem at once; each
     * message begins with a space and they are joined in order. Inputs are trimmed first, so outer
     * spaces don't count toward the 8-character minimum. Example: current "abc", new "password1",
     * confirm "password2" gives the short-password text plus the mismatch text, and returns false
     * without touching body.
     */
    private boolean validatePassword() {
        String currentPassword = this.currentPasswordEditText.getText().toString().trim();
        String newPassword = this.newPasswordEditText.getText().toString().trim();
        String newPasswordConfirm = this.newPasswordConfirmEditText.getText().toString().trim();

        String errorMsg = "";

        boolean validPassword = false, validNewPassword = false, validPasswordMatch = false;
        if (currentPassword.length() < 8) {
            errorMsg += "" + " Please enter a valid password of at least 8 characters.";
        } else {
            validPassword = true;
        }

        if (newPassword.length() < 8) {
            errorMsg += " Password must be at least 8 characters.";
        } else {
            validNewPassword = true;
        }

        // The match check uses the trimmed strings and runs whatever their length, so two equal
        // 5-character entries pass here but still fail the length check above.
        if (!newPassword.equals(newPasswordConfirm)) {
            errorMsg += " New passwords do not match.";
        } else {
            validPasswordMatch = true;
        }

        if (!validPassword || !validNewPassword || !validPasswordMatch) {
            Toast.makeText(MApplication.getAppContext(), errorMsg, Toast.LENGTH_SHORT).show();
            return false;
        } else {
            this.body = new ChangePasswordBody();
            this.body.setOldPassword(currentPassword);
            this.body.setNewPassword(newPassword);
            return true;
        }
    }
}
