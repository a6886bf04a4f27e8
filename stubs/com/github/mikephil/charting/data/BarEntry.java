// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served anywhere here:
// only what GraphActivity and YMarkerView use. It draws nothing of its own.
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

public class BarEntry extends Entry {

    private final float[] yVals;

    /** A stacked bar: y is the sum of its parts until setY changes it. */
    public BarEntry(float x, float[] vals, Drawable icon) {
        super(x, sum(vals), icon);
        this.yVals = vals;
    }

    private static float sum(float[] vals) {
        float s = 0f;
        for (float v : vals) {
            s += v;
        }
        return s;
    }

    public float[] getYVals() {
        return yVals;
    }
}
