// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served anywhere here:
// the members GraphActivity calls on both LineData and BarData.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

public abstract class ChartData<T extends IDataSet<? extends Entry>> {

    private final List<T> dataSets;

    public ChartData(List<T> dataSets) {
        this.dataSets = dataSets;
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public T getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    /** Nothing is derived from the entries, so there is nothing to recompute. */
    public void notifyDataChanged() {
    }
}
