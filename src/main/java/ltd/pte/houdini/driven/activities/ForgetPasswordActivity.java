/*
 * Asks the server to send a password-reset email. The entered address is checked locally with
 * Utility.isValidEmail, wrapped in an EmailBody and posted through GeneralHandler with no token. A
 * status-1 reply closes the screen and shows a long confirmation toast. Any other reply or a
 * failed call shows a generic error toast and logs the message. The action-bar up arrow acts as
 * back.
 */
package ltd.pte.houdini.driven.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ltd.pte.houdini.driven.MApplication;
import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.custom.DrivenActivity;
import ltd.pte.houdini.driven.handlers.CallbackHandler;
import ltd.pte.houdini.driven.handlers.GeneralHandler;
import ltd.pte.houdini.driven.misc.Utility;
import ltd.pte.houdini.driven.models.pojo.EmailBody;
import ltd.pte.houdini.driven.models.responses.BaseResponse;
import ltd.pte.houdini.driven.models.responses.ErrorResponse;

public class ForgetPasswordActivity extends DrivenActivity {

    private static final String TAG = MainActivity.class.getSimpleName();

    private EditText email_et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_common_back);
        email_et = (EditText) findViewById(R.id.activity_forget_password_email_input);
        getSupportActionBar().setTitle(R.string.forget_password_activity_title);

        TextView verify_tv = (TextView) findViewById(R.id.activity_forget_password_tv);
        verify_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendForgetPasswordEmail();
            }
        });
    }

    private void sendForgetPasswordEmail() {
        // The address is not trimmed, so whether surrounding spaces are accepted is left to
        // Utility.isValidEmail.
        String email = email_et.getText().toString();
        if (Utility.isValidEmail(email)) {
            EmailBody body = new EmailBody();
            body.setVerifyEmail(email);
            GeneralHandler.getInstance().forgetPassword(body, TAG, new CallbackHandler<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse baseResponse, ErrorResponse errorResponse) {
                    if (baseResponse.getStatus() == 1) {
                        // finish comes before the toast; the toast uses the application context,
                        // so it still shows after this screen has closed.
                        finish();
                        Toast.makeText(MApplication.getAppContext(),
                                "We have sent an email to the address you provided. " +
                                        "Follow the instructions to change your password and log in again!", Toast.LENGTH_LONG).show();
                    } else {
                        // The server's message goes only to the log; the user sees a fixed text.
                        Toast.makeText(MApplication.getAppContext(), "An error has occurred. Please try again!", Toast.LENGTH_LONG).show();
                        Log.e(TAG, baseResponse.getMessage());
                    }
                }

                @Override
                public void onFailure(ErrorResponse errorResponse) {
                    Log.e(TAG, errorResponse.getMessage());
                    Toast.makeText(MApplication.getAppContext(), "An error has occurred. Please try again!", Toast.LENGTH_LONG).show();
                }
            });
        } else {
            Toast.makeText(MApplication.getAppContext(), "Please enter a valid email.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the id the action bar gives the up arrow enabled in onCreate; every
        // other item goes to the default handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
