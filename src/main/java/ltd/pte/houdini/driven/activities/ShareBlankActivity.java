/*
 * Acts as an invisible landing screen for incoming links: on start it asks the Branch SDK to
 * resolve the link data from the launching intent. It then forwards to a listing detail screen
 * when that data carries a listing id and title, or to the main screen on any error or missing
 * field. Either way it finishes itself, so it never stays in the back stack.
 */
package ltd.pte.houdini.driven.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.custom.DrivenActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareBlankActivity extends DrivenActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The feature must be requested before setContentView below, because Android rejects
        // feature requests once content has been set.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        setContentView(R.layout.activity_share_blank);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Branch init
        Branch branch = Branch.getInstance();
        branch.initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                if (error == null) {
                    Log.i("BRANCH SDK", referringParams.toString());
                    Intent i = null;
                    try {
                        // getString and getLong throw JSONException when a key is absent (or, for
                        // getLong, not numeric), which sends control to the catch block and the
                        // main screen instead of starting a half-filled intent.
                        Log.i("BRANCH SDK", "listing: " + referringParams.getString("listing"));
                        Log.i("BRANCH SDK", "$og_title: " + referringParams.getString("$og_title"));
                        i = new Intent(ShareBlankActivity.this, ListingDetailsActivity.class);
                        i.putExtra("intent_listing_id", referringParams.getLong("listing"));
                        i.putExtra("intent_listing_title", referringParams.getString("$og_title"));
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        launchMainActivity();
                    }
                } else {
                    Log.i("BRANCH SDK", "failed");
                    Log.i("BRANCH SDK", error.getMessage());
                    launchMainActivity();
                }
            }
        }, this.getIntent().getData(), this);
    }

    private void launchMainActivity() {
        Intent i = new Intent(ShareBlankActivity.this, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        finish();
    }
}
