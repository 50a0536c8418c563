// Stand-in for CrystalRangeSeekbar's listener of moving thumbs.
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarChangeListener {
    void valueChanged(Number minValue, Number maxValue);
}
