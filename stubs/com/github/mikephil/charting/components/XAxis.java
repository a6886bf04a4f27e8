// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served anywhere here:
// only what GraphActivity and BarChart2 use. It draws nothing; styling and labels are not kept.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    public void setPosition(XAxisPosition position) {
    }

    public void setLabelCount(int count) {
    }

    public void setGranularity(float granularity) {
    }

    public void setDrawGridLines(boolean enabled) {
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
    }

    public void setSpaceMin(float space) {
    }

    public void setSpaceMax(float space) {
    }
}
