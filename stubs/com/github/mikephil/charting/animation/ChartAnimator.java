// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served anywhere here:
// only what GraphActivity, BarChart2 and BarChartRenderer2 use. It draws nothing of its own.
package com.github.mikephil.charting.animation;

public class ChartAnimator {
}
