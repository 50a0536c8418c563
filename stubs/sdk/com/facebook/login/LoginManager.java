// Stand-in for the Facebook SDK's LoginManager: logging out forgets the stand-in profile.
package com.facebook.login;

import com.facebook.Profile;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logOut() {
        Profile.setCurrentProfile(null);
    }
}
