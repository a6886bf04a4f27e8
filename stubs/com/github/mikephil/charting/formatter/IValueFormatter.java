// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served anywhere here:
// only what GraphActivity uses (values are not drawn, so it formats nothing).
package com.github.mikephil.charting.formatter;

public interface IValueFormatter {
}
