// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served anywhere here:
// only what GraphActivity uses.
package com.github.mikephil.charting.components;

public class LegendEntry {

    public int formColor;
    public String label;
}
