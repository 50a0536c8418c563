// Stand-in for MPAndroidChart's YAxis.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }

    public enum YAxisLabelPosition { OUTSIDE_CHART, INSIDE_CHART }

    /**
     * The label position is dropped here, while MPAndroidChart stores it.
     */
    public void setPosition(YAxisLabelPosition position) {
    }

    public void setDrawTopYLabelEntry(boolean enabled) {
    }
}
