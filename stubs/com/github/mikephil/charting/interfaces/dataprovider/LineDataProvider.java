// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served anywhere here:
// only what GraphActivity uses (a parameter type of IFillFormatter).
package com.github.mikephil.charting.interfaces.dataprovider;

public interface LineDataProvider {
}
