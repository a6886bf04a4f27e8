// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served anywhere here:
// only what GraphActivity uses, plus the entry lookup the charts highlight with.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface IDataSet<T extends Entry> {

    boolean isVisible();

    int getEntryCount();

    T getEntryForIndex(int index);
}
