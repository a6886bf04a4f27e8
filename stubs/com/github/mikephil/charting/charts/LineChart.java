// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served anywhere here:
// only what GraphActivity uses. It draws nothing of its own; it keeps the visible x range.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.LineData;

/**
 * The visible x range is the x axis range (its minimum to maximum) divided by the zoom factor,
 * starting at the lowest visible x and never reaching past either end of the axis.
 */
public class LineChart extends Chart<LineData> {

    private float zoomX = 1f;
    private float lowestVisibleX = 0f;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    /**
     * Multiplies the x zoom by scaleX (never below 1, the whole axis) keeping the lowest visible
     * x where it can. The y zoom and the pixel centre (x, y) are not modelled.
     */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        zoomX = Math.max(1f, zoomX * scaleX);
        moveViewToX(lowestVisibleX);
    }

    /** Scrolls so that xValue is the lowest visible x, as far as the axis range allows. */
    public void moveViewToX(float xValue) {
        XAxis axis = getXAxis();
        float width = (axis.getAxisMaximum() - axis.getAxisMinimum()) / zoomX;
        lowestVisibleX = Math.max(axis.getAxisMinimum(), Math.min(xValue, axis.getAxisMaximum() - width));
    }

    public float getLowestVisibleX() {
        return lowestVisibleX;
    }
}
