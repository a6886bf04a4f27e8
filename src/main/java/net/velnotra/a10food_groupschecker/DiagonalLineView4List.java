/*
 * Draws one anti-aliased grey line from the bottom-left corner to the top-right corner of the
 * view. Every constructor calls init, so the paint exists before the first draw, and onDraw reads
 * the current width and height each time, so the line follows any resize.
 */
package net.velnotra.a10food_groupschecker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DiagonalLineView4List extends View {
    private Paint paint;

    public DiagonalLineView4List(Context context) {
        super(context);
        init(context);
    }

    public DiagonalLineView4List(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DiagonalLineView4List(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
                paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.rgb(0x99,0x99,0x99));
        // The stroke is 2 dp in pixels; convertDp2Px truncates, so at density 2.75 it gives 5 px,
        // not 5.5.
        paint.setStrokeWidth(convertDp2Px(2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
                    int startX = 0;
        int startY = getHeight();
        int stopX = getWidth();
        int stopY = 0;
        canvas.drawLine(startX, startY, stopX, stopY, paint);
    }

    public int convertDp2Px(float dp) {
        return (int) (dp * getContext().getResources().getDisplayMetrics().density);
    }
}
