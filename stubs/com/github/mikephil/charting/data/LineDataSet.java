// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served anywhere here:
// only what GraphActivity uses. Styling is not kept, except the colour GraphActivity reads back.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Keeps the entries and the colour only; every other setter here ignores its argument, unlike
 * MPAndroidChart, which stores it for drawing.
 */
public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

    private int color;

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setLineWidth(float width) {
    }

    public void setValueFormatter(IValueFormatter formatter) {
    }

    public void setCircleRadius(float radius) {
    }

    public void setCircleColor(int color) {
    }

    public void setCircleColorHole(int color) {
    }

    public void setDrawCircles(boolean enabled) {
    }

    public void setDrawCircleHole(boolean enabled) {
    }

    public void setFillAlpha(int alpha) {
    }

    public void setDrawFilled(boolean enabled) {
    }

    public void setFillColor(int color) {
    }

    public void setFillFormatter(IFillFormatter formatter) {
    }
}
