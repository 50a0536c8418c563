/*
 * Shows the activity_profile_feedback layout and nothing more; it has no listeners, data loading
 * or menu handling.
 */
package ltd.pte.houdini.driven.activities;

import android.os.Bundle;

import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.custom.DrivenActivity;

public class ProfileFeedbackActivity extends DrivenActivity{


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile_feedback);
    }


}
