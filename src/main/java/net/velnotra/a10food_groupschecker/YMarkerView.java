/*
 * Shows the value of a highlighted bar as a whole-number percent in a bubble from
 * custom_marker_view, and getOffset places that bubble centered above the touched point.
 */
package net.velnotra.a10food_groupschecker;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.text.DecimalFormat;

public class YMarkerView extends MarkerView {

    private TextView tvContent;
    private DecimalFormat format;

    public YMarkerView(Context context) {
        super(context, R.layout.custom_marker_view);// マーカーを吹き出しにする
        tvContent = findViewById(R.id.tvContent);
        format = new DecimalFormat("##");// パーセント表示にするので、小数点は要らない
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // for stacked bars
        float val;
        // Stack index 1 reads the entry's Y; any other index reads the first stacked value. With
        // format "##", 42.6 shows as "43%".
        if (highlight.getStackIndex() == 1) {
            val = e.getY();
        } else {
            val = ((BarEntry) e).getYVals()[0];
        }
        tvContent.setText(format.format(val)+"%");
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Moves the marker left by half its width and up by its full height. Integer division
        // makes a 121×60 marker give (-60, -60).
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
