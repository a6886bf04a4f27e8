// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served anywhere here:
// only what GraphActivity uses. It draws nothing: the paint only measures label text.
package com.github.mikephil.charting.renderer;

import android.graphics.Paint;

public class XAxisRenderer {

    private final Paint paintAxisLabels = new Paint();

    public Paint getPaintAxisLabels() {
        return paintAxisLabels;
    }
}
