// Stand-in for the Facebook SDK's LoginButton (sign-in is not rebuilt here): a click signs in the
// one local test profile (system property facebook.profile.id, default "1000") and hands the
// callback a LoginResult whose token names that profile, "fb-token-<id>".
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;
import com.facebook.login.LoginResult;

public class LoginButton extends Button {
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Continue with Facebook");
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    String id = System.getProperty("facebook.profile.id", "1000");
                    Profile.setCurrentProfile(new Profile(id));
                    callback.onSuccess(new LoginResult(new AccessToken("fb-token-" + id)));
                }
            }
        });
    }

    public void setReadPermissions(String... permissions) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }
}
