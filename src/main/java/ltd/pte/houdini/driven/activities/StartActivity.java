/*
 * Entry screen that offers email login, signup, skipping, or Facebook login. The Facebook path
 * runs in three steps: setupFacebook registers a callback on the login button, the callback waits
 * for the Facebook profile if needed, and loginAfterProfileIsAvailable exchanges the Facebook
 * token with the server through LoginHandler. On a reply carrying both a user and a JWT, it stores
 * both in shared preferences, tags the user for LanviZa, logs a signup or login analytics event,
 * and replaces the task with MainActivity. onActivityResult must forward to callbackManager,
 * otherwise the login button's result never reaches the callback.
 */
package ltd.pte.houdini.driven.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.lanviza.LanviZa;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import ltd.pte.houdini.driven.MApplication;
import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.custom.DrivenActivity;
import ltd.pte.houdini.driven.handlers.AnalyticsType;
import ltd.pte.houdini.driven.handlers.CallbackHandler;
import ltd.pte.houdini.driven.handlers.LoginHandler;
import ltd.pte.houdini.driven.misc.FontUtils;
import ltd.pte.houdini.driven.misc.MSharedPreferences;
import ltd.pte.houdini.driven.misc.Utility;
import ltd.pte.houdini.driven.models.pojo.FBAccessToken;
import ltd.pte.houdini.driven.models.pojo.User;
import ltd.pte.houdini.driven.models.responses.ErrorResponse;
import ltd.pte.houdini.driven.models.responses.UserResponse;

public class StartActivity extends DrivenActivity {

    private TextView loginBtn_tv, signup_tv, skip_tv;

    /**
     * Built once in onCreate, shown just before the server call and dismissed in both server
     * callbacks.
     */
    private MaterialDialog loadingDialg;

    /**
     * Created in setupFacebook; onActivityResult dereferences it, so setupFacebook must have run
     * first.
     */
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        loadingDialg = Utility.buildLoadingDialog(this);

        loginBtn_tv = (TextView) findViewById(R.id.activity_start_login_tv);
        signup_tv = (TextView) findViewById(R.id.activity_start_signup_tv);
        skip_tv = (TextView) findViewById(R.id.activity_start_skip_tv);

        //setting typeface
        loginBtn_tv.setTypeface(FontUtils.selectTypeface(this.getApplicationContext(), Typeface.NORMAL));
        signup_tv.setTypeface(FontUtils.selectTypeface(this.getApplicationContext(), Typeface.NORMAL));
        skip_tv.setTypeface(FontUtils.selectTypeface(this.getApplicationContext(), 18));

        // Must run before any activity result can arrive, since onActivityResult uses
        // callbackManager.
        setupFacebook();
        setOnClickListener();
    }

    private void setupFacebook() {
        callbackManager = CallbackManager.Factory.create();
        // Clears any cached Facebook session so every visit to this screen starts a fresh Facebook
        // login.
        LoginManager.getInstance().logOut();

        final LoginButton loginButton = (LoginButton) findViewById(R.id.activity_start_fb_login_button);
        loginButton.setReadPermissions("email", "public_profile");

        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            // Kept as a field so the tracker can reach itself inside its own callback and stop
            // after the first change.
            private ProfileTracker mProfileTracker;

            @Override
            public void onSuccess(LoginResult loginResult) {
                final String fbToken = loginResult.getAccessToken().getToken();
                // Right after login the profile may not be loaded yet, so a tracker waits for it
                // instead of reading a null profile.
                if (Profile.getCurrentProfile() == null) {
                    mProfileTracker = new ProfileTracker() {
                        @Override
                        protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                            loginAfterProfileIsAvailable(currentProfile, fbToken);
                            // Stopping after the first change keeps later profile updates from
                            // starting the server login again.
                            mProfileTracker.stopTracking();
                        }
                    };
                    // no need to call startTracking() on mProfileTracker
                    // because it is called by its constructor, internally.
                } else {
                    loginAfterProfileIsAvailable(Profile.getCurrentProfile(), fbToken);
                }
            }

            @Override
            public void onCancel() {
                // A cancelled login is only logged; the user stays on this screen with no message.
                Log.e(TAG, "Facebook cancelled!");
            }

            @Override
            public void onError(FacebookException exception) {
                Toast.makeText(MApplication.getAppContext(), "An error has occurred. Please try again!", Toast.LENGTH_SHORT).show();
                Log.e(TAG, "Facebook Error: " + exception.getMessage());
            }
        });
    }

    private void loginAfterProfileIsAvailable(Profile profile, String fbToken) {
        String fbID = profile.getId();

        // Both the token and the Facebook id are required; otherwise the else branch logs out and
        // shows an error.
        if (fbToken != null && fbID != null) {

            // The isShowing check keeps a second login attempt from showing the dialog twice.
            if (null != loadingDialg && !loadingDialg.isShowing()) {
                loadingDialg.show();
            }

            // sending fb token to server
            FBAccessToken fbAccessToken = new FBAccessToken();
            fbAccessToken.setAccessToken(fbToken);
            LoginHandler.getInstance().loginWithFaceBook(fbAccessToken, TAG, new CallbackHandler<UserResponse>() {
                @Override
                public void onSuccess(UserResponse userResponse, ErrorResponse errorResponse) {

                    // Dismissed before the result is inspected, so the dialog closes on both the
                    // good and the bad reply.
                    if (loadingDialg != null && loadingDialg.isShowing()) {
                        loadingDialg.dismiss();
                    }

                    User user = userResponse.getUser();
                    // The JWT is read from the response headers under the key "Bearer", not from
                    // the body.
                    String jwt = userResponse.getHeaders().get("Bearer");
                    if (user != null && jwt != null) {
                        String appUser = user.getId();
                        // These two keys hold the logged-in user id and the JWT that later screens
                        // can read back.
                        MSharedPreferences.getInstance(getApplicationContext()).putString("spk_login_user", appUser);
                        MSharedPreferences.getInstance(getApplicationContext()).putString("spk_user_jwt", jwt);

                        //lanviza
                        LanviZa.setUserId(appUser);


                        //checking if it is new signup
                        try {
                            // createdAt is parsed as UTC and compared with now minus five minutes.
                            // For example, created 10:02 UTC with now 10:05 UTC gives a cutoff of
                            // 10:00, so it counts as a signup; created 09:50 counts as a login.
                            Date userCreatedDate = Utility.parseDateString(user.getCreatedAt(), "yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("Etc/UTC"));
                            Calendar c = Calendar.getInstance();
                            c.add(Calendar.MINUTE, -5);
                            Date dateBefore5Mins = c.getTime();
                            if (userCreatedDate.after(dateBefore5Mins)) { //created within the last 5 mins
                                logEventForAnalytics(AnalyticsType.FacebookSignup, "Signup", "Facebook", null, null);
                            } else {
                                logEventForAnalytics(AnalyticsType.FacebookLogin, "Login", "Facebook", null, null);
                            }
                        } catch (Exception e) {
                            // Fallback when the date cannot be parsed: the server message is
                            // compared case-insensitively to tell a new account from an existing
                            // one.
                            if (userResponse.getMessage().equalsIgnoreCase("Successfully create user")) {
                                logEventForAnalytics(AnalyticsType.FacebookSignup, "Signup", "Facebook", null, null);
                            } else {
                                logEventForAnalytics(AnalyticsType.FacebookLogin, "Login", "Facebook", null, null);
                            }
                        }

                        //start Main activity
                        Intent intent = new Intent(StartActivity.this, MainActivity.class);
                        startActivity(intent);
                        // finishAffinity closes this screen and the activities below it in the
                        // task, so Back from MainActivity cannot return to the login flow.
                        finishAffinity();
                    } else {
                        // Reached when the reply lacks a user or a JWT; nothing is stored and the
                        // user stays here.
                        Log.e(TAG, userResponse.getMessage());
                        Toast.makeText(MApplication.getAppContext(), "An error has occurred. Please try again!", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(ErrorResponse errorResponse) {
                    if (null != loadingDialg && loadingDialg.isShowing()) {
                        loadingDialg.dismiss();
                    }
                    // Logging out of Facebook after a server failure means the next tap starts a
                    // new Facebook login.
                    LoginManager.getInstance().logOut();
                    Toast.makeText(MApplication.getAppContext(), "Unable to login.", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // The Facebook session is dropped when the token or profile id is missing, matching
            // the server-failure path.
            LoginManager.getInstance().logOut();
            Toast.makeText(MApplication.getAppContext(), "An error has occurred. Please try again!", Toast.LENGTH_SHORT).show();
            Log.e(TAG, "Facebook Error: ");
        }

    }

    private void setOnClickListener() {

        loginBtn_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent loginI = new Intent(StartActivity.this, LoginActivity.class);
                startActivity(loginI);
            }
        });

        signup_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent signupI = new Intent(StartActivity.this, SignupActivity.class);
                startActivity(signupI);
            }
        });

        skip_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip just closes this screen without storing any login state.
                finish();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the Facebook login activity's result to callbackManager, which dispatches it to
        // the callback registered in setupFacebook.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

}
