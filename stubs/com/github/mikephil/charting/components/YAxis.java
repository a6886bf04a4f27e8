// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served anywhere here:
// only what GraphActivity uses. It draws nothing; it keeps its limit lines in a live list.
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

public class YAxis extends AxisBase {

    private final List<LimitLine> limitLines = new ArrayList<>();

    public void addLimitLine(LimitLine limitLine) {
        limitLines.add(limitLine);
    }

    public void removeAllLimitLines() {
        limitLines.clear();
    }

    /** The axis's own list: changes to it change the axis. */
    public List<LimitLine> getLimitLines() {
        return limitLines;
    }
}
