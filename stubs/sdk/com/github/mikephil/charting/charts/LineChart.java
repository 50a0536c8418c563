// Stand-in for MPAndroidChart's LineChart (the chart renderer is not served): a plain view that
// holds its data, axes and settings and draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private LineData data;
    private MarkerView markerView;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stores the data; the library also recomputes its axes and redraws, which never happens
     * here.
     */
    public void setData(LineData data) {
        this.data = data;
    }

    public LineData getData() {
        return data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setMarkerView(MarkerView markerView) {
        this.markerView = markerView;
    }

    public MarkerView getMarkerView() {
        return markerView;
    }

    /**
     * The largest y of the data, as the chart's top.
     */
    public float getYChartMax() {
        // Uses the largest entry y, not an axis maximum as the library does, so axis padding and
        // custom limits are ignored. The first flag lets a negative first entry count: for y
        // values -3 and -1 this returns -1, not 0. With no data or no entries it returns 0.
        float max = 0;
        boolean first = true;
        for (Entry entry : entries()) {
            max = first ? entry.getY() : Math.max(max, entry.getY());
            first = false;
        }
        return max;
    }

    /**
     * Like getYChartMax but the smallest entry y. For y values 4, 2 and 6 it returns 2; with no
     * entries it returns 0.
     */
    public float getYChartMin() {
        float min = 0;
        boolean first = true;
        for (Entry entry : entries()) {
            min = first ? entry.getY() : Math.min(min, entry.getY());
            first = false;
        }
        return min;
    }

    /**
     * Gathers entries from every data set, so the minimum and maximum span all lines together.
     */
    private java.util.List<Entry> entries() {
        java.util.List<Entry> all = new java.util.ArrayList<>();
        if (data != null) {
            for (ILineDataSet set : data.getDataSets()) {
                all.addAll(set.getEntries());
            }
        }
        return all;
    }

    /**
     * This and each setting below is empty here. Description, touch, zoom, drag, offsets,
     * animation and marker drawing change nothing, while the library applies them.
     */
    public void setDescription(String description) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setHardwareAccelerationEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDragDecelerationFrictionCoef(float coef) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    public void setVisibleXRangeMaximum(float range) {
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
    }

    public void animateX(int durationMillis) {
    }

    public void setDrawMarkerViews(boolean enabled) {
    }
}
