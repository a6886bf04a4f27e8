// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served anywhere here:
// the members GraphActivity calls on both XAxis and YAxis. It draws nothing; styling is not kept.
package com.github.mikephil.charting.components;

public abstract class AxisBase {

    private float axisMinimum = 0f;
    private float axisMaximum = 0f;

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    /** Read by LineChart for its visible range. */
    public float getAxisMaximum() {
        return axisMaximum;
    }

    public void setTextSize(float size) {
    }

    public void setTextColor(int color) {
    }
}
