// Stand-in for the Facebook SDK's ProfileTracker; the stand-in profile is set before the callback
// runs, so no change is ever tracked.
package com.facebook;

public abstract class ProfileTracker {
    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void stopTracking() {
    }
}
