/*
 * An MPAndroidChart marker that shows the highlighted entry's x label and its y value as a whole
 * percentage, and passes each highlight to GraphActivity. The bubble is normally drawn centred
 * above the point. When it would cross the chart's top edge, it rotates 180 degrees and moves
 * below the point. The text view is rotated back and its padding swapped, so the text stays
 * upright and keeps its inset.
 */
package net.velnotra.a10food_groupschecker;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.text.DecimalFormat;

public class XYMarkerView extends MarkerView{

    private Context context;
    private IAxisValueFormatter xAxisValueFormatter;
    private TextView tvContent;
    private DecimalFormat format;
    private View marker_view;
    /**
     * These hold the text view's original padding, so both orientations can restore or mirror it.
     */
    int i_l;
    int i_t;
    int i_r;
    int i_b;
    int i_y_offset;


    public XYMarkerView(Context context, IAxisValueFormatter xAxisValueFormatter) {
        super(context, R.layout.custom_marker_view2);
        this.context = context;
        this.xAxisValueFormatter = xAxisValueFormatter;
        tvContent = (TextView) findViewById(R.id.tvContent);
        // "##" prints the value with no decimals, so 66.7 shows as "67%".
        format = new DecimalFormat("##");
        marker_view = findViewById(R.id.marker_view2);
        i_l = tvContent.getPaddingLeft();
        i_t = tvContent.getPaddingTop();
        i_r = tvContent.getPaddingRight();
        i_b = tvContent.getPaddingBottom();
        i_y_offset = -getHeight();
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        tvContent.setText(xAxisValueFormatter.getFormattedValue(e.getX(), null)+"\n"+format.format(e.getY())+"%");
        ((GraphActivity)context).set_chart1_start(e, highlight);
        super.refreshContent(e, highlight);

    }

    @Override
    public MPPointF getOffset() {
        return new MPPointF(-(getWidth()/2), i_y_offset);
    }

    @Override
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
        // The height is read on every draw because at construction the view is unmeasured and can
        // report 0.
        i_y_offset = -getHeight();
        MPPointF offset = getOffset();

        // Flip the marker below the point when it would be drawn above the chart's top edge
        if(offset.y + posY < 0f) {
            // For example, with posY 20 and a height of 60 the offset gives -40, so the bubble
            // flips and the y offset becomes 0.
            marker_view.setRotation(180f);
            // Rotating both the container and the text leaves the text upright. The swapped
            // padding undoes the mirroring of its sides.
            tvContent.setPadding(i_r,i_b,i_l,i_t);
            tvContent.setRotation(180f);

            i_y_offset=0;
        }
        else{
            marker_view.setRotation(0f);
            tvContent.setPadding(i_l,i_t,i_r,i_b);
            tvContent.setRotation(0f);

            i_y_offset=-getHeight();
        }

        // The superclass calls getOffset, which now returns the updated i_y_offset.
        return super.getOffsetForDrawingAtPoint(posX, posY);
    }
}
