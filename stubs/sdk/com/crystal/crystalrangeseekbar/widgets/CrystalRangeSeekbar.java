// Stand-in for CrystalRangeSeekbar (not served): a range bar between app:min_value and
// app:max_value with two thumbs. setMinStartValue / setMaxStartValue then apply() move the thumbs;
// setThumbs is what a drag ends in. Values are reported as Long for data type 2 (LONG), as Float
// otherwise.
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;

/**
 * Draws no bar or thumbs and has no touch handling, unlike the library view. Thumbs move only
 * through apply or setThumbs.
 */
public class CrystalRangeSeekbar extends View {
    private static final String APP = "http://schemas.android.com/apk/res-auto";
    private final float absoluteMin;
    private final float absoluteMax;
    private float minStart;
    private float maxStart;
    private float selectedMin;
    private float selectedMax;
    private int dataType;
    private OnRangeSeekbarChangeListener changeListener;
    private OnRangeSeekbarFinalValueListener finalValueListener;

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        absoluteMin = attrs == null ? 0 : attrs.getAttributeFloatValue(APP, "min_value", 0);
        absoluteMax = attrs == null ? 100 : attrs.getAttributeFloatValue(APP, "max_value", 100);
        minStart = selectedMin = absoluteMin;
        maxStart = selectedMax = absoluteMax;
    }

    public CrystalRangeSeekbar setDataType(int dataType) {
        this.dataType = dataType;
        return this;
    }

    public CrystalRangeSeekbar setMinStartValue(float minStartValue) {
        minStart = minStartValue;
        return this;
    }

    public CrystalRangeSeekbar setMaxStartValue(float maxStartValue) {
        maxStart = maxStartValue;
        return this;
    }

    public void apply() {
        selectedMin = Math.max(absoluteMin, Math.min(minStart, absoluteMax));
        selectedMax = Math.min(absoluteMax, Math.max(maxStart, selectedMin));
        if (changeListener != null) {
            changeListener.valueChanged(value(selectedMin), value(selectedMax));
        }
    }

    /**
     * A drag of the thumbs to min and max, ended by releasing them.
     */
    public void setThumbs(float min, float max) {
        // Not in the library: a test hook for a released drag. The change listener hears the
        // values first, then the final-value listener.
        setMinStartValue(min).setMaxStartValue(max).apply();
        if (finalValueListener != null) {
            finalValueListener.finalValue(value(selectedMin), value(selectedMax));
        }
    }

    public Number getSelectedMinValue() {
        return value(selectedMin);
    }

    public Number getSelectedMaxValue() {
        return value(selectedMax);
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        changeListener = listener;
        if (listener != null) {
            listener.valueChanged(value(selectedMin), value(selectedMax));
        }
    }

    public void setOnRangeSeekbarFinalValueListener(OnRangeSeekbarFinalValueListener listener) {
        finalValueListener = listener;
    }

    private Number value(float v) {
        return dataType == 2 ? (Number) (long) v : (Number) v;
    }
}
