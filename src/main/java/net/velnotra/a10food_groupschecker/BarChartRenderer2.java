package net.velnotra.a10food_groupschecker;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Bar renderer of BarChart2. It keeps which segment of a stacked bar carries the bar's icon: 0 (the
 * recorded part) normally, 1 (the reserved part on top) in reserved mode. Drawing is the chart
 * library's; the library's stand-in draws nothing.
 */
public class BarChartRenderer2 extends BarChartRenderer {

    // Static, so the value set through any BarChart2 is shared by every instance.
    public static int dispIconIndex = 0;

    // Runs inside the BarChart constructor, so it must not read BarChart2 fields.
    public BarChartRenderer2(BarChart2 chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }
}
