/*
 * Only sets activity_profile_liked as its content view, with no action bar setup, data loading or
 * menu handling of its own.
 */
package ltd.pte.houdini.driven.activities;

import android.os.Bundle;

import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.custom.DrivenActivity;

/**
 * Activity class for Liked
 */

public class ProfileLikedActivity extends DrivenActivity{



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile_liked);
    }


}
