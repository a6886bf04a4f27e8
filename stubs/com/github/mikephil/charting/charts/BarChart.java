// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served anywhere here:
// only what BarChart2 and GraphActivity use. It draws nothing of its own.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.highlight.ChartHighlighter;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.renderer.XAxisRenderer;

public class BarChart extends Chart<BarData> implements BarDataProvider {

    private final XAxisRenderer rendererXAxis = new XAxisRenderer();

    public BarChart(Context context) {
        super(context, null, 0);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XAxisRenderer getRendererXAxis() {
        return rendererXAxis;
    }

    /** No touch handling is rebuilt, so the highlighter is not used. */
    public void setHighlighter(ChartHighlighter highlighter) {
    }

    public void setDrawBarShadow(boolean enabled) {
    }

    public void setDrawValueAboveBar(boolean enabled) {
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
    }

    /** Nothing is drawn, so there is nothing to animate. */
    public void animateY(int durationMillis) {
    }
}
