/*
 * Collects an email, password and dealer flag, checks them locally, and registers the user through
 * LoginHandler while a loading dialog is shown. A reply with status 1, a user and a Bearer header
 * stores the user id and token in shared preferences and tags LanviZa with the id. It then
 * replaces the task with the main screen plus the tutorial on top; any other outcome dismisses the
 * dialog and shows a toast. Tapping the profile circle runs a camera flow:
 * dispatchTakePictureIntent, then checkPermissions, which either launches the camera or asks for
 * permission and lets onRequestPermissionsResult launch it; onActivityResult shows the returned
 * thumbnail.
 */
package ltd.pte.houdini.driven.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lanviza.LanviZa;

import de.hdodenhof.circleimageview.CircleImageView;

import ltd.pte.houdini.driven.MApplication;
import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.custom.DrivenActivity;
import ltd.pte.houdini.driven.flavor.Constants;
import ltd.pte.houdini.driven.handlers.AnalyticsType;
import ltd.pte.houdini.driven.handlers.CallbackHandler;
import ltd.pte.houdini.driven.handlers.LoginHandler;
import ltd.pte.houdini.driven.misc.MSharedPreferences;
import ltd.pte.houdini.driven.misc.Utility;
import ltd.pte.houdini.driven.models.pojo.User;
import ltd.pte.houdini.driven.models.responses.ErrorResponse;
import ltd.pte.houdini.driven.models.responses.UserResponse;
import ltd.pte.houdini.driven.models.view.CustomFontEditText;
import ltd.pte.houdini.driven.models.view.CustomFontTextView;

public class SignupActivity extends DrivenActivity {

    /**
     * Shared request code for both the camera permission request and the camera activity result,
     * so onRequestPermissionsResult and onActivityResult both match on it.
     */
    private static final int REQUEST_IMAGE_UPLOAD = 1001;

    private SwitchCompat dealerSwitch;
    private ScrollView mainScrollView;

    /**
     * Holds the latest camera thumbnail; stays null until a capture returns RESULT_OK with extras.
     */
    private Bitmap profileImage;
    private CircleImageView circular_profile_iv;
    private LinearLayout dealerDetails_ll;
    private CustomFontEditText emailInput_et;
    private CustomFontEditText passwordInput_et;
    private EditText showroomAddress_et;
    private CustomFontTextView signup_btn_tv;
    /**
     * Built once in onCreate and shown on submit; every registration outcome that does not
     * navigate away dismisses it, guarded so that a dialog which is already hidden is left alone.
     */
    private MaterialDialog loadingDialg;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_IMAGE_UPLOAD && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                // Without an output URI, the camera app returns a small thumbnail Bitmap under the
                // "data" extra; a result without extras leaves the previous image in place.
                profileImage = (Bitmap) extras.get("data");
                circular_profile_iv.setImageBitmap(profileImage);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialg = Utility.buildLoadingDialog(this);
        setContentView(R.layout.activity_signup);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_common_back);

        dealerSwitch = (SwitchCompat) findViewById(R.id.activity_signup_dealer_switch);
        circular_profile_iv = (CircleImageView) findViewById(R.id.signup_user_profile_circular_view);
        dealerDetails_ll = (LinearLayout) findViewById(R.id.activity_signup_organization_details_ll);
        mainScrollView = (ScrollView) findViewById(R.id.activity_signup_main_sv);
        showroomAddress_et = (EditText) findViewById(R.id.activity_signup_address_input);
        emailInput_et = (CustomFontEditText) findViewById(R.id.activity_signup_email_input);
        passwordInput_et = (CustomFontEditText) findViewById(R.id.activity_signup_password_input);
        signup_btn_tv = (CustomFontTextView) findViewById(R.id.activity_signup_submit_tv);

        // Fully transparent but still laid out, so the dealer details block takes up space without
        // being visible.
        dealerDetails_ll.setAlpha(0f);

        circular_profile_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchTakePictureIntent();
            }
        });

        signup_btn_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the email is trimmed; the password is kept as typed, so spaces count toward
                // its length and are sent to the server.
                String email = emailInput_et.getText().toString().trim();
                String password = passwordInput_et.getText().toString();
                boolean dealer = dealerSwitch.isChecked();
                if (!Utility.isValidEmail(email)) {
                    Toast.makeText(MApplication.getAppContext(), "Please enter a valid email.", Toast.LENGTH_SHORT).show();
                } else if (password.length() < 8) {
                    Toast.makeText(MApplication.getAppContext(), "Please enter a valid password of at least 8 characters.", Toast.LENGTH_SHORT).show();
                }
                else {
                    if (loadingDialg != null && !loadingDialg.isShowing())
                        loadingDialg.show();
                    LoginHandler.getInstance().registerNewUser(email, password, dealer, TAG, new CallbackHandler<UserResponse>() {
                        @Override
                        public void onSuccess(UserResponse response, ErrorResponse error) {
                            // Status 1 means success; any other status is treated as a server-side
                            // rejection, and its message is shown for longer.
                            if (response.getStatus() == 1) {
                                // Success. Save data and forward to home page.
                                logEventForAnalytics(AnalyticsType.EmailSignup, "Signup", "Email", null, null);
                                User user = response.getUser();
                                // The JWT comes from the response headers under the "Bearer" key;
                                // if either it or the user is missing, the signup counts as failed
                                // even with status 1.
                                String token = response.getHeaders().get("Bearer");
                                if (user != null && token != null) {
                                    String userId = user.getId();
                                    MSharedPreferences.getInstance(getApplicationContext())
                                            .putString("spk_login_user", userId);
                                    MSharedPreferences.getInstance(getApplicationContext())
                                            .putString("spk_user_jwt", token);
                                    LanviZa.setUserId(userId);

                                    // Main is started first and Tutorial second so the tutorial
                                    // sits on top; finishAffinity then closes this activity and
                                    // those below it in the task, so leaving the tutorial lands on
                                    // Main.
                                    Intent intent = new Intent(SignupActivity.this, MainActivity.class);
                                    startActivity(intent);
                                    Intent tut_intent = new Intent(SignupActivity.this, TutorialActivity.class);
                                    startActivity(tut_intent);
                                    finishAffinity();
                                } else {
                                    if (loadingDialg != null && loadingDialg.isShowing())
                                        loadingDialg.dismiss();
                                    Toast.makeText(MApplication.getAppContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Log.e(TAG, response.getMessage());
                                if (loadingDialg != null && loadingDialg.isShowing())
                                    loadingDialg.dismiss();
                                Toast.makeText(MApplication.getAppContext(), response.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onFailure(ErrorResponse error) {
                            if (loadingDialg != null && loadingDialg.isShowing())
                                loadingDialg.dismiss();
                            // The toast text is looked up by HTTP status code in
                            // Constants.TOAST_ERROR_MESSAGE.
                            Toast.makeText(MApplication.getAppContext(), Constants.TOAST_ERROR_MESSAGE.get(error.getHTTPStatusCode()), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no app can handle image capture, in which case the tap
        // does nothing.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            checkPermissions(Manifest.permission.CAMERA, REQUEST_IMAGE_UPLOAD);
        }
    }

    private void checkPermissions(String permission, int requestCode) {
        String[] permissions = {permission};
        // When the permission is not held, the request is sent and the flow resumes in
        // onRequestPermissionsResult with the same request code; otherwise the camera opens
        // straight away.
        if (!MApplication.hasPermissions(permissions)) {
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        } else {
            // Only CAMERA has a case, so any other permission that is already granted leads to no
            // action.
            switch (permission) {
                case Manifest.permission.CAMERA: {
                    Intent takePictureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(takePictureIntent, REQUEST_IMAGE_UPLOAD);
                    break;
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[]
            permissions, @NonNull int[] grantResults) {
        // The result arrays are empty when the permission request is cancelled
        if (requestCode == REQUEST_IMAGE_UPLOAD && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent takePictureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_UPLOAD);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
