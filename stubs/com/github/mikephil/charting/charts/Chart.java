// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served anywhere here:
// the members GraphActivity, BarChart2 and the markers call on both charts. It draws nothing of its
// own and handles no touches: it keeps what it is given and highlights values on request.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {

    protected ChartAnimator mAnimator;
    protected ViewPortHandler mViewPortHandler;
    protected DataRenderer mRenderer;

    private T data;
    private Highlight[] highlighted;
    private IMarker marker;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /** Runs inside the constructor; subclasses may replace the renderer here. */
    protected void init() {
        mAnimator = new ChartAnimator();
        mViewPortHandler = new ViewPortHandler();
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /** Nothing is derived from the data, so there is nothing to recompute. */
    public void notifyDataSetChanged() {
    }

    public void clear() {
        data = null;
        highlighted = null;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setExtraTopOffset(float offset) {
    }

    public void setExtraBottomOffset(float offset) {
    }

    public void setMarker(IMarker marker) {
        this.marker = marker;
    }

    /**
     * Highlights the entry of data set dataSetIndex whose x is nearest to x (the first such entry
     * on a tie) and hands it to the marker, as drawing a highlighted value would. The highlight
     * keeps the entry's x and stack index -1 (no single segment of a stacked bar). With no such
     * data set or no entry, the highlight is cleared.
     */
    public void highlightValue(float x, int dataSetIndex) {
        Entry nearest = null;
        if (data != null && 0 <= dataSetIndex && dataSetIndex < data.getDataSetCount()) {
            IDataSet<? extends Entry> set = data.getDataSetByIndex(dataSetIndex);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (nearest == null || Math.abs(e.getX() - x) < Math.abs(nearest.getX() - x)) {
                    nearest = e;
                }
            }
        }
        if (nearest == null) {
            highlighted = null;
            return;
        }
        Highlight h = new Highlight(nearest.getX(), dataSetIndex, -1);
        highlighted = new Highlight[]{h};
        if (marker != null) {
            marker.refreshContent(nearest, h);
        }
    }

    /** null clears the highlight. */
    public void highlightValues(Highlight[] highs) {
        highlighted = highs;
    }

    /** null when nothing is highlighted. */
    public Highlight[] getHighlighted() {
        return highlighted;
    }
}
