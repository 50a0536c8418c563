// Stand-in for the Facebook SDK (sign-in and app events), which cannot be had here: it keeps no
// session and reaches nobody.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
