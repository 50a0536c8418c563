// Stand-in for MPAndroidChart's axis settings.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.AxisValueFormatter;

public class AxisBase extends ComponentBase {
    private AxisValueFormatter valueFormatter;

    /**
     * These three setters keep nothing here, while MPAndroidChart stores each setting.
     */
    public void setDrawAxisLine(boolean enabled) {
    }

    public void setDrawGridLines(boolean enabled) {
    }

    public void setGranularity(float granularity) {
    }

    public void setValueFormatter(AxisValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    public AxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
