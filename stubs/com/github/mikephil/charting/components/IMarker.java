// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served anywhere here:
// what a chart calls on its marker when a value is highlighted.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface IMarker {

    void refreshContent(Entry e, Highlight highlight);
}
