// Stand-in for MPAndroidChart's chart component settings.
package com.github.mikephil.charting.components;

public class ComponentBase {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The text size is dropped here, while MPAndroidChart keeps it.
     */
    public void setTextSize(float size) {
    }
}
