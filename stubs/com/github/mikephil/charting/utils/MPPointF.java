// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served anywhere here:
// only what XYMarkerView and YMarkerView use. It draws nothing of its own.
package com.github.mikephil.charting.utils;

public class MPPointF {

    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
