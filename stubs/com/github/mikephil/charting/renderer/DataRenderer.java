// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served anywhere here:
// only what BarChart2 uses. It draws nothing of its own.
package com.github.mikephil.charting.renderer;

public abstract class DataRenderer {
}
