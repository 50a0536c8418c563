// Stand-in for the Branch deep-link SDK (not reachable here). Links are built locally (see
// BranchUniversalObject) and initSession hands back the query parameters of the link that opened
// the app.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch {
    private static Branch instance;

    public static void enableLogging() {
    }

    public static Branch getAutoInstance(Context context) {
        if (instance == null) {
            instance = new Branch();
        }
        return instance;
    }

    public static Branch getInstance() {
        return getAutoInstance(null);
    }

    /**
     * The callback runs before this returns and gets only the link's query parameters, while
     * Branch calls back later with its own fields added.
     */
    public boolean initSession(BranchReferralInitListener callback, Uri data, Activity activity) {
        JSONObject params = new JSONObject();
        try {
            if (data != null && data.getEncodedQuery() != null) {
                for (String pair : data.getEncodedQuery().split("&")) {
                    String[] nameValue = pair.split("=", 2);
                    params.put(Uri.decode(nameValue[0]), nameValue.length > 1 ? Uri.decode(nameValue[1]) : "");
                }
            }
        } catch (JSONException e) {
            callback.onInitFinished(null, new BranchError(e.getMessage()));
            return false;
        }
        callback.onInitFinished(params, null);
        return true;
    }

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public interface BranchLinkCreateListener {
        void onLinkCreate(String url, BranchError error);
    }
}
