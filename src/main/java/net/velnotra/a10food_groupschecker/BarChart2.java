/*
 * A bar chart view that draws with BarChartRenderer2 and pads the x axis by half a bar on each
 * side. setDispIconIndex writes a static field on the renderer.
 */
package net.velnotra.a10food_groupschecker;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.highlight.BarHighlighter;

public class BarChart2 extends BarChart {

    public BarChart2(Context context) {
        super(context);
    }

    // this constructor is used (by the LayoutInflater)
    public BarChart2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected  void  init(){
        super.init();

        // super.init() installs the default renderer first, so this replacement has to come after
        // it.
        mRenderer = new BarChartRenderer2(this, mAnimator, mViewPortHandler); //オリジナルのレンダラーに差し替える
        setHighlighter(new BarHighlighter(this)); //ハイライトの設定をこのファイルで行わせる
        //本クラスでは、標準のハイライトを使用する。
        getXAxis().setSpaceMin(0.5f);
        // For example, bars at x 0 to 6 give an axis range of -0.5 to 6.5, so the outer bars are
        // not cut in half.
        getXAxis().setSpaceMax(0.5f);
    }

    public void setDispIconIndex(int dispIconIndex){
        // The field is static, so this value applies to every BarChart2 on screen.
        BarChartRenderer2.dispIconIndex = dispIconIndex;
    }
}
