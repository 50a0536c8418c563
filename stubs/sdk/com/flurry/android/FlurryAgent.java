// Stand-in for Flurry analytics: records nothing, reaches nobody.
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {
    public static void onPageView() {
    }

    public static class Builder {
        public Builder withLogEnabled(boolean enabled) {
            return this;
        }

        public void build(Context context, String apiKey) {
        }
    }
}
