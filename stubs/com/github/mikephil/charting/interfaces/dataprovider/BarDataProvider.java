// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served anywhere here:
// only what BarChart2 and BarChartRenderer2 use.
package com.github.mikephil.charting.interfaces.dataprovider;

public interface BarDataProvider {
}
