// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served anywhere here:
// only what BarChart2 uses. No touch handling is rebuilt, so it picks nothing.
package com.github.mikephil.charting.highlight;

public class ChartHighlighter {
}
