/*
 * Shows two charts of how often ten food items were checked each day, read from the TenFoodTable
 * SQLite table. A line chart plots each user's completion percent per week, month or year, from
 * the earliest recorded period up to the current one. set_chart1_start takes a picked line point
 * and fills a stacked bar chart with per-item percents for that period and user. show_chart
 * computes the shared date ranges and must run after the views and the database are ready; it then
 * calls prepare_chart1 and set_chart2, which read the range fields, the per-user sums and the item
 * images loaded by makeBitmap. Menu items switch the period unit, toggle whether reserved marks
 * count and show or hide users, while a banner ad is reloaded on each resume and retried after
 * load failures.
 */
package net.velnotra.a10food_groupschecker;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.jakewharton.threetenabp.AndroidThreeTen;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;
import org.threeten.bp.temporal.ChronoUnit;

public class GraphActivity extends AppCompatActivity {
    final String TAG = "10fgcGraphA";

    private Intent restartIntent;

    private TenDBOpenHelper helper;
    private SQLiteDatabase sdb2;
    /**
     * Column names of the ten item columns in TenFoodTable, with two empty entries in front and
     * one at the end; itemcount subtracts those three, giving 10.
     */
    String[] cont_list = { "", "", "meat", "egg", "milk", "oil", "fish", "soybean", "gyvegetable", "potato", "fruit", "seaweed", "" };
    private final int itemcount = cont_list.length - 3;
    /**
     * ld_s and ld_e bound the period shown in the bar chart; ld_s2 and ld_e2 bound the whole span
     * of the line chart, from the earliest user's first period start to the end of the current
     * period.
     */
    private LocalDate ld_s, ld_e, ld_s2, ld_e2;
    /**
     * Range last passed to set_chart1, kept so it can be written to the saved instance state and
     * rebuilt after a configuration change.
     */
    private LocalDate ld_s_last, ld_e_last;
    /**
     * Total checks over all ten items in the bar chart range, set by generateBarData and used for
     * the bar chart's average line.
     */
    private int i_sum = 0;
    /**
     * l_period is the inclusive day count of the bar range; l_period2 is the inclusive day count
     * of the whole line range.
     */
    private long l_period = 0;
    private long l_period2 = 0;

    /**
     * Average lines are gold at 90% or more, green from 70% and red below; gray marks the fixed
     * 70% target, and transparent is used for lines that only carry a label.
     */
    private int C_GOLD = Color.rgb(240, 199, 0);
    private int C_RED = Color.rgb(221, 85, 85);
    private int C_GREEN = Color.rgb(0, 187, 0);
    private int C_GRAY = Color.rgb(169, 169, 169);
    private int C_TRANSPARENCY = Color.argb(0, 0, 0, 0);

    /**
     * 0 groups days by week, 1 by month and any other value by year; it is read from the
     * "GraphMode" preference and changed from the menu.
     */
    private int i_graph_mode;
    /**
     * One x-axis label per line chart period; the array index equals the x value of that period.
     */
    private String[] sa_x_ValueFormatter;

    /**
     * Set by reload so that onDestroy starts a fresh instance of this screen.
     */
    private boolean restartFlag = false;

    private TextView tv_date_s, tv_date_e, tv_date_s2, tv_date_e2, tv_period;

    /**
     * Bar chart of item percents for one period and user, and line chart of per-user percents over
     * all periods.
     */
    private BarChart2 mChart1;
    private LineChart mChart2;

    /**
     * Pending banner retry; its timer thread posts the work to mHandler so nextBanner runs on the
     * main thread.
     */
    private Timer timerB = null;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Configured user count from preferences; only the first this many slots get lines, legend
     * entries and menu items.
     */
    private int iNumberOfUsers = 1;
    private TextView tvUserName;

    // Line chart (LineChart) の 折れ線 の数に対して、それぞれ dataset を用意
    private ArrayList<Entry>[] lineEntries = new ArrayList[Global.drUserIcon.length];

    /**
     * Per user, the start of the period holding that user's first marked date and the inclusive
     * days from it to ld_e2; a user with no marked date keeps a null start and the line query
     * skips that user.
     */
    private LocalDate[] ld_s2u = new LocalDate[Global.drUserIcon.length]; // ユーザー別の初回使用日
    private long[] l_period2u = new long[Global.drUserIcon.length];

    /**
     * Summed over every period in generateLineData2 and divided by l_period2u in set_chart1_start
     * to give a user's overall average percent.
     */
    private int[] i_sum_all = new int[Global.drUserIcon.length]; // グラフのチェックマーク合計, ユーザー別

    /**
     * Menu check state per user slot; a user's line is shown only when checked and the slot is
     * below iNumberOfUsers.
     */
    private boolean[] bCheckedUserId = {true, true, true, true, true};

    /**
     * Item images for iChartUserId, resized by makeBitmap and drawn as bar icons by
     * generateBarData.
     */
    private Bitmap[] bmpG = new Bitmap[Global.sInternalName.length];

    /**
     * Picks whose item names and images are loaded; makeBitmap must run again whenever this
     * changes.
     */
    private int iChartUserId = 0;
    private int iUserIdAtStart = 0; // Global.iUserId when the screen opened; set_chart1 moves iChartUserId
    /**
     * Per-item labels for the bar chart's x axis, shortened to fit by its formatter.
     */
    private String[] sChartName = new String[Global.sInternalName.length];
    /**
     * Duration in milliseconds of the bar chart's vertical animation.
     */
    private int iAnimetionSpeed = 1400;

    /**
     * Consecutive banner load failures; reset on success and after every tenth failure.
     */
    private int bannerAdErrorReloadCount = 0;

    /**
     * User last shown in the bar chart; -1 means no user.
     */
    private int iUserIdFromEntry_last = -1;

    static final String S_LD_S_LAST = "s_ld_s_last";
    static final String S_LD_E_LAST = "s_ld_e_last";
    static final String S_I_USER_ID_FROM_ENTRY_LAST = "s_iUserIdFromEntry_last";

    private boolean bFuture = false; //チェックマーク(予約)を表示する
    /**
     * When false, isThereFutureMark reports nothing, so the future toggle stays hidden and future
     * mode is forced off.
     */
    private boolean bUseFutureEdit = true;

    // バナー広告
    private AdView mAdView;
    /**
     * Holds the banner; nextBanner empties it and adds a new AdView each time.
     */
    private FrameLayout adContainerView;

    /**
     * Walks the view tree depth-first and drops image and background drawables, so the views no
     * longer reference the bitmaps they held once the screen is destroyed.
     */
    private static void cleanupView(View view) {
        if (view instanceof ImageButton) {
            ((ImageButton) view).setImageDrawable(null);
        } else if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }

        // Runs for every view, groups included, before the children are visited.
        view.setBackgroundDrawable(null);

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                cleanupView(viewGroup.getChildAt(i));
            }
        }
    }

    /**
     * Saves the line chart's scroll position, the first highlight of each chart, and the last bar
     * range and user so onRestoreInstanceState can show the same state again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            // Left edge of the visible x range, restored later with moveViewToX.
            outState.putFloat(F_CURRENT_POS, mChart2.getLowestVisibleX());

            Highlight[] aHighlights;
            aHighlights = mChart2.getHighlighted();
            if (aHighlights != null) {
                outState.putBoolean(B_IS_HIGHLIGHTED_LINE, true);
                // The x and data set index are enough to restore the point, since the data set
                // index also identifies the user.
                outState.putFloat(F_HIGHLIGHT_X_LINE, aHighlights[0].getX());
                outState.putInt(I_DATA_SET_INDEX_LINE, aHighlights[0].getDataSetIndex());
            } else {
                outState.putBoolean(B_IS_HIGHLIGHTED_LINE, false);
            }

            aHighlights = mChart1.getHighlighted();
            if (aHighlights != null) {
                outState.putBoolean(B_IS_HIGHLIGHTED_BAR, true);
                outState.putFloat(F_HIGHLIGHT_X_BAR, aHighlights[0].getX());
            } else {
                outState.putBoolean(B_IS_HIGHLIGHTED_BAR, false);
            }

            // ISO form so LocalDate.parse can read it back regardless of locale.
            outState.putString(S_LD_S_LAST, ld_s_last.format(DateTimeFormatter.ISO_LOCAL_DATE));
            outState.putString(S_LD_E_LAST, ld_e_last.format(DateTimeFormatter.ISO_LOCAL_DATE));

            outState.putInt(S_I_USER_ID_FROM_ENTRY_LAST, iUserIdFromEntry_last);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Bundle keys for chart view state; only the line chart needs a data set index because the bar
     * chart has a single data set.
     */
    static final String F_CURRENT_POS = "fCurrentPos";
    static final String B_IS_HIGHLIGHTED_LINE = "bIsHighLightedLine";
    static final String B_IS_HIGHLIGHTED_BAR = "bIsHighLightedBar";
    static final String F_HIGHLIGHT_X_LINE = "fHighLightXLine";
    static final String F_HIGHLIGHT_X_BAR = "fHighLightXBar";
    static final String I_DATA_SET_INDEX_LINE = "iDataSetIndexLine";

    /**
     * Runs after onCreate, so show_chart has already filled both charts when these values are
     * applied to them.
     */
    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Rebuilds the menu so its icons and check marks match the restored state.
            invalidateOptionsMenu();

            mChart2.moveViewToX(savedInstanceState.getFloat(F_CURRENT_POS));

            // Only the first highlight of each chart is saved and restored.
            if (savedInstanceState.getBoolean(B_IS_HIGHLIGHTED_LINE, false)) {
                mChart2.highlightValue(savedInstanceState.getFloat(F_HIGHLIGHT_X_LINE), savedInstanceState.getInt(I_DATA_SET_INDEX_LINE, 0));
            } else {
                mChart2.highlightValues(null);
            }

            // A missing value falls back to today, the same default onCreate sets.
            String s = savedInstanceState.getString(S_LD_S_LAST);
            if (s != null) {
                ld_s_last = LocalDate.parse(s, DateTimeFormatter.ISO_LOCAL_DATE);
            } else {
                ld_s_last = LocalDate.now();
            }
            s = savedInstanceState.getString(S_LD_E_LAST);
            if (s != null) {
                ld_e_last = LocalDate.parse(s, DateTimeFormatter.ISO_LOCAL_DATE);
            } else {
                ld_e_last = LocalDate.now();
            }
            iUserIdFromEntry_last = savedInstanceState.getInt(S_I_USER_ID_FROM_ENTRY_LAST, -1);

            // The bar highlight is restored only when one was saved.
            if (savedInstanceState.getBoolean(B_IS_HIGHLIGHTED_BAR, false)) {
                if (mChart2.getHighlighted() != null) {
                    // When the line chart carries a highlight, the bar highlight is applied 500 ms
                    // later on the main thread; the data check inside skips it if the bar chart
                    // has no data set by then.
                    mHandler.postDelayed(new Runnable() {
                        @Override public void run() {
                            if (mChart1.getData() != null && mChart1.getData().getDataSetCount() > 0) {
                                mChart1.highlightValue(savedInstanceState.getFloat(F_HIGHLIGHT_X_BAR), 0);
                            }
                        }
                    }, 500);
                } else {
                    // Without a line highlight, the bar chart is rebuilt from the saved range and
                    // user right away and then highlighted if that produced a data set.
                    set_chart1(ld_s_last, ld_e_last, iUserIdFromEntry_last);
                    if (mChart1.getData() != null && mChart1.getData().getDataSetCount() > 0) {
                        mChart1.highlightValue(savedInstanceState.getFloat(F_HIGHLIGHT_X_BAR), 0);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds every user's line of period percents and the shaded 90 to 100 band, updating
     * existing data sets in place or creating them, then resets the x bounds, label count and
     * limit lines. Returns the value from generate_sa_x_ValueFormatter, one more than the number
     * of periods starting after today, which set_chart2 uses to find the current period. Needs
     * ld_s2, ld_e2, i_graph_mode, ld_s2u and iNumberOfUsers as set by show_chart.
     */
    private int generateLineData2() {
        int baselabel;
        String sql1;

        // Clears the old highlight before the entry lists are replaced.
        mChart2.highlightValues(null);

        // Labels are rebuilt first so the x indices built below line up with them.
        baselabel = generate_sa_x_ValueFormatter();

        for (int z = 0; z < Global.drUserIcon.length; z++) {
            lineEntries[z] = new ArrayList<>();
        }

        // 理想範囲(90-100)の塗りつぶし用
        ArrayList<Entry> shade_values = new ArrayList<>();

        // Sums, over all dates in the range for one user, how many item columns hold 1 or 11; the
        // second form also counts 10, the reserved mark, when bFuture is on. Each query yields one
        // total of checks for the whole period.
        if (bFuture == false) {
            sql1 = "select sum(CASE WHEN (meat = 1 OR meat = 11) THEN 1 ELSE 0 END)+sum(CASE WHEN (egg = 1 OR egg = 11)  THEN 1 ELSE 0 END)+sum(CASE WHEN (milk = 1 OR milk = 11) THEN 1 ELSE 0 END)+sum(CASE WHEN (oil = 1 OR oil = 11) THEN 1 ELSE 0 END)+sum(CASE WHEN (fish = 1 OR fish = 11) THEN 1 ELSE 0 END)+sum(CASE WHEN (soybean = 1 OR soybean = 11) THEN 1 ELSE 0 END)+sum(CASE WHEN (gyvegetable = 1 OR gyvegetable = 11) THEN 1 ELSE 0 END)+sum(CASE WHEN (potato = 1 OR potato = 11) THEN 1 ELSE 0 END)+sum(CASE WHEN (fruit = 1 OR fruit = 11) THEN 1 ELSE 0 END)+sum(CASE WHEN (seaweed = 1 OR seaweed = 11) THEN 1 ELSE 0 END) as s from TenFoodTable where (date between ? and ?) AND userid = ?";
        } else {
            sql1 = "select sum(CASE WHEN (meat = 1 OR meat = 11 OR meat = 10) THEN 1 ELSE 0 END)+sum(CASE WHEN (egg = 1 OR egg = 11 OR egg = 10)  THEN 1 ELSE 0 END)+sum(CASE WHEN (milk = 1 OR milk = 11 OR milk = 10) THEN 1 ELSE 0 END)+sum(CASE WHEN (oil = 1 OR oil = 11 OR oil = 10) THEN 1 ELSE 0 END)+sum(CASE WHEN (fish = 1 OR fish = 11 OR fish = 10) THEN 1 ELSE 0 END)+sum(CASE WHEN (soybean = 1 OR soybean = 11 OR soybean = 10) THEN 1 ELSE 0 END)+sum(CASE WHEN (gyvegetable = 1 OR gyvegetable = 11 OR gyvegetable = 10) THEN 1 ELSE 0 END)+sum(CASE WHEN (potato = 1 OR potato = 11 OR potato = 10) THEN 1 ELSE 0 END)+sum(CASE WHEN (fruit = 1 OR fruit = 11 OR fruit = 10) THEN 1 ELSE 0 END)+sum(CASE WHEN (seaweed = 1 OR seaweed = 11 OR seaweed = 10) THEN 1 ELSE 0 END) as s from TenFoodTable where (date between ? and ?) AND userid = ?";
        }
        Cursor c;

        LocalDate ld_from;
        LocalDate ld_to;

        int i = 0;
        int fill_count;

        // Icon scale divisor: chart text above 10 gets a half-size icon, smaller text a third-size
        // icon, the same rule as in generateBarData.
        int iOffset;
        if (getResources().getInteger(R.integer.chart_text_size) <= 10) {
            iOffset = 3;
        } else {
            iOffset = 2;
        }
        // Shrunk hanamaru image used as the point icon for periods where every item was checked
        // every day.
        Bitmap bmpHana = BitmapFactory.decodeResource(getResources(), R.drawable.s_hanamaru);
        int iHsize = bmpHana.getWidth();
        int iVsize = bmpHana.getHeight();
        Bitmap bmp2 = Bitmap.createScaledBitmap(bmpHana, iHsize / iOffset, iVsize / iOffset, false);
        Drawable circle = new BitmapDrawable(getResources(), bmp2);

        // Periods are walked from ld_s2, and the x index i counts them from 0 for the earliest
        // period.
        ld_from = ld_s2;
        for (int k = 0; k < i_sum_all.length; k++) {
            i_sum_all[k] = 0; // includes users’ future performances
        }
        // Each pass covers one period whose end is the day before the next start; a week starting
        // on a Monday ends on the following Sunday.
        while (ld_from.isBefore(ld_e2)) {
            switch (i_graph_mode) {
                case 0:
                    ld_to = ld_from.plusWeeks(1).minusDays(1);
                    break;
                case 1:
                    ld_to = ld_from.plusMonths(1).minusDays(1);
                    break;
                default:
                    ld_to = ld_from.plusYears(1).minusDays(1);
                    break;
            }
            // Inclusive days in the period: 7 for a week, 28 to 31 for a month, 365 or 366 for a
            // year.
            fill_count = 1 + (int) ChronoUnit.DAYS.between(ld_from, ld_to);

            // Opens the database again if it is not open; on failure a dialog is shown and sdb2
            // stays null.
            if (sdb2 == null) {
                if (helper == null) {
                    helper = new TenDBOpenHelper(getApplicationContext());
                }
                try {
                    sdb2 = helper.getReadableDatabase();
                } catch (SQLiteException e) {
                    (new SQLErrorDialog(e, this)).show();
                }
            }

            for (int k = 0; k < Global.drUserIcon.length; k++) {
                // Users with no marked date get no point; a user's points start at the first
                // period whose end is after that user's first period start.
                if (ld_s2u[k] != null && ld_s2u[k].isBefore(ld_to)) {
                    c = sdb2.rawQuery(sql1, new String[]{ld_from.format(DateTimeFormatter.ISO_LOCAL_DATE), ld_to.format(DateTimeFormatter.ISO_LOCAL_DATE), String.valueOf(k)});
                    if (c.moveToNext()) {
                        // 達成率の計算
                        if (c.getInt(0) == itemcount * fill_count) { // アイコンを付加して○を表示させる
                            // Ten items a day, so a full score is itemcount times days, e.g. 70
                            // checks in a week, and such a point gets the icon. The percent is
                            // checks times 10 divided by days with integer division: 50 checks in
                            // a week gives 500 / 7 = 71.
                            lineEntries[k].add(new Entry(i, c.getInt(0) * 10 / fill_count, circle));
                        } else {
                            lineEntries[k].add(new Entry(i, c.getInt(0) * 10 / fill_count));
                        }
                        // Raw checks are summed for the user's overall average shown by
                        // set_chart1_start.
                        i_sum_all[k] += c.getInt(0);
                    }

                    if (c != null) {
                        c.close();
                    }
                }
            }

            // The next period starts the day after this one ended.
            ld_from = ld_to.plusDays(1);
            i++;
        }
        // A configured user with no points gets a single 0 at the last period so each shown data
        // set has an entry.
        for (int k = 0; k < iNumberOfUsers; k++) {
            if (lineEntries[k].isEmpty()) {
                lineEntries[k].add(new Entry(i - 1, 0f)); // 記録なし
            }
        }

        // Two points at 90 across the whole x range; the fill formatter below fills from this line
        // up to 100, shading the ideal band. With one period only one point is added.
        shade_values.add(new Entry(0, 90f));
        if (1 < i) {
            shade_values.add(new Entry(i - 1, 90f));
        }

        // LineDataSet の配列を用意
        LineDataSet[] lineDataSets = new LineDataSet[Global.drUserIcon.length];

        // Per-user colors and names come from the "pref" preferences, with Global defaults when
        // unset.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("pref", MODE_PRIVATE);

        // The legend is custom only for several users and lists the checked ones with their colors
        // and names; set_chart2 disables it for a single user.
        if (1 < iNumberOfUsers) {
            Legend mLegend = mChart2.getLegend();
            List<LegendEntry> legendLabel = new ArrayList<>();
            LegendEntry legendEntry;

            for (int k = 0; k < Global.drUserIcon.length; k++) {
                if (k < iNumberOfUsers && bCheckedUserId[k] == true) {
                    legendEntry = new LegendEntry();
                    legendEntry.formColor = pref.getInt("iUserBgColor" + String.valueOf(k), Global.bgColors[k]);
                    legendEntry.label = pref.getString("sUserName" + String.valueOf(k), String.valueOf(k + 1));
                    legendLabel.add(legendEntry);
                }
            }
            mLegend.setCustom(legendLabel);
        }

        // Data sets already exist: index 0 is the shade band and user k sits at index N − k, where
        // N is Global.drUserIcon.length, because users are added in reverse order so user 0 comes
        // last in the list.
        if (mChart2.getData() != null && mChart2.getData().getDataSetCount() > 0) {
            for (int k = Global.drUserIcon.length - 1; k >= 0; k--) {
                lineDataSets[k] = (LineDataSet) mChart2.getData().getDataSetByIndex(Global.drUserIcon.length - k);
                lineDataSets[k].setValues(lineEntries[k]);
                // 非表示に設定すればレジェンドにも表示なし
                lineDataSets[k].setVisible(false);
                lineDataSets[k].setHighlightEnabled(false);
                if (k < iNumberOfUsers && bCheckedUserId[k] == true) { // チェックボックスの状態から選択ユーザーの数とIDを読み取る
                    if (lineDataSets[k] != null) {
                        lineDataSets[k].setVisible(true);
                        lineDataSets[k].setHighlightEnabled(true);
                    }
                }
            }
            ((LineDataSet) mChart2.getData().getDataSetByIndex(0)).setValues(shade_values);
            // Both the data object and the chart are notified after the values change so bounds
            // and rendering follow the new entries.
            mChart2.getData().notifyDataChanged();
            mChart2.notifyDataSetChanged();
        } else {
            // 新たに lineDataSets をつくる場合
            int iBackColor;
            // The hole color is the background of tv_date_s, which must be a plain ColorDrawable
            // or this cast fails.
            iBackColor = ((ColorDrawable) tv_date_s.getBackground()).getColor();
            for (int k = 0; k < Global.drUserIcon.length; k++) {
                lineDataSets[k] = new LineDataSet(lineEntries[k], "");
                lineDataSets[k].setLineWidth(2.500f);
                // 数字を出さない
                lineDataSets[k].setDrawValues(false);
                lineDataSets[k].setValueFormatter(new DefaultValueFormatter(0));
                lineDataSets[k].setDrawIcons(true);
                lineDataSets[k].setCircleRadius(4.0f);
                lineDataSets[k].setColor(pref.getInt("iUserBgColor" + String.valueOf(k), Global.bgColors[k]));
                lineDataSets[k].setCircleColor(lineDataSets[k].getColor());
                lineDataSets[k].setCircleColorHole(iBackColor);
            }
            // A line with zero width, no circles, no icons and no highlight; only its fill is
            // visible.
            LineDataSet shadeLineDataSet = new LineDataSet(shade_values, "");
            shadeLineDataSet.setLineWidth(0.0f);
            shadeLineDataSet.setDrawValues(false);
            shadeLineDataSet.setDrawIcons(false);
            shadeLineDataSet.setDrawCircles(false);
            shadeLineDataSet.setFillAlpha(170);
            shadeLineDataSet.setDrawFilled(true);
            shadeLineDataSet.setFillColor(Color.rgb(251, 243, 200));
            shadeLineDataSet.setColor(C_TRANSPARENCY);
            shadeLineDataSet.setDrawCircleHole(false);
            shadeLineDataSet.setHighlightEnabled(false);
            // The fill reaches y = 100 instead of the axis bottom, so the shaded area spans 90 to
            // 100.
            shadeLineDataSet.setFillFormatter(new IFillFormatter() {
                @Override
                public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider)
                {
                    return 100;
                }
            });

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(shadeLineDataSet);
            // Added from the last user slot down to 0, which gives the N − k index other methods
            // rely on; every slot gets a data set even when unused or unchecked, so the indices
            // never shift.
            for (int k = Global.drUserIcon.length - 1; k >= 0; k--) {
                dataSets.add(lineDataSets[k]);
                // チェックの数に関係なく全部をグラフ化する
                // 非表示に設定すればレジェンドにも表示なし
                lineDataSets[k].setVisible(false);
                lineDataSets[k].setHighlightEnabled(false);
                if (k < iNumberOfUsers && bCheckedUserId[k] == true) { // チェックボックスの状態から選択ユーザーの数とIDを読み取る
                    if (lineDataSets[k] != null) {
                        lineDataSets[k].setVisible(true);
                        lineDataSets[k].setHighlightEnabled(true);
                    }
                }
            }
            // create a data object with the data sets
            LineData data = new LineData(dataSets);
            mChart2.setData(data);
        }

        // X-AXIS
        XAxis xAxis = mChart2.getXAxis();

        // With several periods x runs from 0 to the last index; with one period the range −1 to 1
        // centers the single point.
        if (1 < i) {
            xAxis.setAxisMinimum(0f); // 下限設定
            xAxis.setAxisMaximum(i - 1 + 0.001f); // 上限設定
        } else {
            xAxis.setAxisMinimum(-1f); // 下限設定
            xAxis.setAxisMaximum(1f); // 上限設定
        }
        // At most 7 labels; fewer periods get one label less than the period count.
        if (7 < i) {
            xAxis.setLabelCount(7);
        } else {
            xAxis.setLabelCount(i - 1);
        }

        // add limit line configuration
        LimitLine target = new LimitLine(70f, getString(R.string.g_target));
        target.setLineWidth(3f);
        target.enableDashedLine(10f, 10f, 0f); // 点線
        target.setLineColor(C_GRAY); // 色設定

        // Placeholder average line at 0 with no label until set_chart1_start replaces it.
        LimitLine spot = new LimitLine(0f, "");
        spot.setLineWidth(3f);
        spot.enableDashedLine(10f, 10f, 0f); // 点線
        spot.setLineColor(C_RED); // 色設定

        spot.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
        target.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
        spot.setTextSize(getResources().getInteger(R.integer.chart_text_size));

        // 理想状態のラベルのみ表示(線は透明)
        LimitLine llIdeal = new LimitLine(90f, getString(R.string.g_ideal));
        llIdeal.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
        llIdeal.setLineColor(C_TRANSPARENCY); // 色設定 配置のみのケース

        // Y-AXIS
        YAxis leftAxis = mChart2.getAxisLeft();
        // Lines are removed before adding, otherwise each rebuild would add another copy.
        leftAxis.removeAllLimitLines(); // reset all limit lines to avoid overlapping lines

        int iFontColor = tv_date_s.getCurrentTextColor();
        target.setTextColor(iFontColor);
        spot.setTextColor(iFontColor);
        llIdeal.setTextColor(getResources().getColor(R.color.textColorPrimary));

        // Order matters: index 0 is the 70% target, index 1 the average line that set_chart1_start
        // replaces and changeSelectedUser blanks, and index 2 the ideal label at 90.
        leftAxis.addLimitLine(target);
        leftAxis.addLimitLine(spot);
        leftAxis.addLimitLine(llIdeal);

        // Keeps both y axes from going below 0 percent.
        if (leftAxis.getAxisMinimum() < 0f) {
            leftAxis.setAxisMinimum(0f);
        }

        YAxis rightAxis = mChart2.getAxisRight();
        if (rightAxis.getAxisMinimum() < 0f) {
            rightAxis.setAxisMinimum(0f);
        }

        return baselabel;
    }

    /**
     * Builds one label per period from ld_s2 up to ld_e2, with a pattern chosen by unit and
     * locale, and counts the periods that start after today. Returns that count plus one: 1 with
     * no future periods, 3 with two.
     */
    private int generate_sa_x_ValueFormatter() {
        int baselabel = 1;
        LocalDate ld_temp;
        List<String>list = new ArrayList<>();
        DateTimeFormatter dtf;

        // Japanese, by language alone or with Japan as country, gets numeric month and day
        // patterns; other locales get short month names, and year mode always shows four digits.
        Locale locale = Locale.getDefault();

        switch (i_graph_mode) {
            case 0:
                if (locale.equals(Locale.JAPANESE) || locale.equals(Locale.JAPAN)) {
                    dtf = DateTimeFormatter.ofPattern("M/d");
                } else {
                    dtf = DateTimeFormatter.ofPattern("MMM d");
                }
                break;
            case 1:
                if (locale.equals(Locale.JAPANESE) || locale.equals(Locale.JAPAN)) {
                    dtf = DateTimeFormatter.ofPattern("yyyy/M");
                } else {
                    dtf = DateTimeFormatter.ofPattern("MMM''yy");
                }
                break;
            default:
                dtf = DateTimeFormatter.ofPattern("yyyy");
                break;
        }

        ld_temp = ld_s2;
        LocalDate ld_now = LocalDate.now();
        // A do-while, so at least one label exists even when ld_s2 is not before ld_e2.
        do {
            if (i_graph_mode == 1 && (locale.equals(Locale.JAPANESE) || locale.equals(Locale.JAPAN))) {
                list.add(ld_temp.format(dtf));
            } else {
                list.add(ld_temp.format(dtf));
            }
            if (ld_temp.isAfter(ld_now)) {
                baselabel++;
            }

            switch (i_graph_mode) {
                case 0:
                    ld_temp = ld_temp.plusWeeks(1);
                    break;
                case 1:
                    ld_temp = ld_temp.plusMonths(1);
                    break;
                default:
                    ld_temp = ld_temp.plusYears(1);
                    break;
            }
        } while (ld_temp.isBefore(ld_e2));

        sa_x_ValueFormatter = list.toArray(new String[list.size()]);

        return baselabel;
    }

    /**
     * Sets up the line chart's look, axes, formatters and marker once, while it has no data, then
     * rebuilds its data, zooms in and scrolls to the current period with a highlight. show_chart
     * calls it after prepare_chart1.
     */
    protected void set_chart2() {
        int textColor;
        if (mChart2.getData() == null || mChart2.getData().getDataSetCount() <= 0) {
            int iBackColor;

            textColor = tv_date_s.getCurrentTextColor();
            // Chart colors copy tv_date_s so the chart matches the screen; its background must be
            // a ColorDrawable.
            iBackColor = ((ColorDrawable) tv_date_s.getBackground()).getColor();

            // no description text
            mChart2.getDescription().setEnabled(false);
            mChart2.setBackgroundColor(iBackColor); // 背景色

            mChart2.setDrawGridBackground(false);
            mChart2.highlightValues(null);
            mChart2.setExtraTopOffset(getResources().getInteger(R.integer.chart2_top_offset));

            // get the legend
            Legend l = mChart2.getLegend();

            // One user: legend off, plus extra bottom room when chart text is above 10. Several
            // users: legend below on the left, with the bottom offset pulled in by 6.
            if (iNumberOfUsers <= 1) {
                if (10 < getResources().getInteger(R.integer.chart_text_size)) {
                    // Chart 下部にスペースをとってスケール数字の拡大に対応する
                    mChart2.setExtraBottomOffset(6f);
                }
                l.setEnabled(false);
            } else {
                // modify the legend ...
                l.setEnabled(true);
                l.setForm(Legend.LegendForm.LINE);
                l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
                l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
                l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
                l.setDrawInside(false);
                l.setTextSize(getResources().getInteger(R.integer.chart_text_size));
                l.setTextColor(textColor);
                mChart2.setExtraBottomOffset(-6f);
            }

            YAxis leftAxis = mChart2.getAxisLeft();
            leftAxis.setTextSize(getResources().getInteger(R.integer.chart_text_size));
            leftAxis.setTextColor(textColor);
            // 101 leaves a little room above the 100% maximum.
            leftAxis.setAxisMaximum(101f); // Range

            YAxis rightAxis = mChart2.getAxisRight();
            rightAxis.setTextColor(textColor);
            rightAxis.setTextSize(getResources().getInteger(R.integer.chart_text_size));
            rightAxis.setAxisMaximum(101f); // Range

            XAxis xAxis = mChart2.getXAxis();
            xAxis.setTextColor(textColor);
            xAxis.setTextSize(getResources().getInteger(R.integer.chart_text_size));
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            // Granularity 1 keeps labels on whole period indices.
            xAxis.setGranularity(1.0f);
            xAxis.setDrawGridLines(false);

            // X軸ラベルは期間の開始日
            xAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // Returns a label only at 0 or at values from 1 whose rounded index fits the
                    // array; negative values, values between 0 and 1 and indices past the end get
                    // an empty string.
                    int iValue = Math.round(value);
                    if ((0f == value || (1f <= value && iValue < sa_x_ValueFormatter.length))) {
                        return sa_x_ValueFormatter[iValue];
                    } else {
                        return "";
                    }
                }
            });

            // Marker text turns the x value back into the period start by adding that many weeks,
            // months or years to ld_s2, with the year on its own line.
            XYMarkerView mv = new XYMarkerView(this, new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    DateTimeFormatter dtf;
                    LocalDate ld_temp;

                    Locale locale = Locale.getDefault();

                    ld_temp = ld_s2;

                    switch (i_graph_mode) {
                        case 0:
                            if (locale.equals(Locale.JAPANESE) || locale.equals(Locale.JAPAN)) {
                                dtf = DateTimeFormatter.ofPattern("yyyy\nM/d");
                            } else {
                                dtf = DateTimeFormatter.ofPattern("MMM d\nyyyy");
                            }
                            ld_temp = ld_temp.plusWeeks((int) value);
                            break;
                        case 1:
                            if (locale.equals(Locale.JAPANESE) || locale.equals(Locale.JAPAN)) {
                                dtf = DateTimeFormatter.ofPattern("yyyy\nM");
                            } else {
                                dtf = DateTimeFormatter.ofPattern("MMM\nyyyy");
                            }
                            ld_temp = ld_temp.plusMonths((int) value);
                            break;
                        default:
                            dtf = DateTimeFormatter.ofPattern("yyyy");
                            ld_temp = ld_temp.plusYears((int) value);
                            break;
                    }
                    return ld_temp.format(dtf);
                }
            });

            mv.setChartView(mChart2); // For bounds control
            mChart2.setMarker(mv); // Set the marker to the chart
        }

        int baselabel;
        int i, j;
        baselabel = generateLineData2();

        // zoom in
        mChart2.zoom(0f,1f,1f,1f);
        // Data set 0, the shade band, is skipped; the longest user data set has one entry per
        // period, so iBarCountMax is the period count for the earliest user.
        int iBarCountMax = 0;
        if (1 < mChart2.getData().getDataSetCount()) {
            for (j = mChart2.getData().getDataSetCount() - 1; 1 <= j ; j--) {
                int iTemp = mChart2.getData().getDataSetByIndex(j).getEntryCount();
                if (iBarCountMax < iTemp) {
                    iBarCountMax = iTemp;
                }
            }
        }
        if (1 < mChart2.getData().getDataSetCount()) {
            // 選択中のuserIdのデータを取得して表示項目数を決める
            i = mChart2.getData().getDataSetCount() - Global.iUserId - 1;
            // count − iUserId − 1 equals N − iUserId, the data set of the user selected when the
            // screen opened.
            ILineDataSet iSet = mChart2.getData().getDataSetByIndex(i);
            // If that user's line is hidden, the visible data set with the highest index is used,
            // i.e. the lowest-numbered visible user.
            if (iSet.isVisible() == false) {
                for (j = mChart2.getData().getDataSetCount() - 1; 1 <= j ; j--) {
                    if (mChart2.getData().getDataSetByIndex(j).isVisible() == true) {
                        // iBarCountMax − baselabel is the last period whose start is not after
                        // today: with 12 periods and none in the future, baselabel is 1 and x is
                        // 11.
                        mChart2.highlightValue(iBarCountMax - baselabel, j);
                        break;
                    }
                }
            } else {
                mChart2.highlightValue(iBarCountMax - baselabel, i);
            }
            // 約8本分の初期表示幅を設定
            mChart2.zoom(iBarCountMax / 7.6f, 1f, 1f, 1f);
            // The zoom factor of period count / 7.6 leaves about 7.6 periods in view, e.g. 38
            // periods zoom in 5 times, and the view then scrolls to the latest period.
            mChart2.moveViewToX(iBarCountMax - 1);
        }
    }

    /**
     * Takes a picked line point, replaces the line chart's average line with that user's overall
     * average, then fills the bar chart for the period at the point's x. The user comes from N
     * minus the data set index because of the reversed data set order.
     */
    public void set_chart1_start(Entry e, Highlight h) {
        int axidx;

        float x = e.getX();
        axidx = Global.drUserIcon.length - h.getDataSetIndex(); // 線の重なり順のためデータセットはユーザー逆順

        List<LimitLine> llListTemp;
        llListTemp = mChart2.getAxisLeft().getLimitLines();
        LimitLine llTarget = llListTemp.get(0);
        LimitLine llAve1 = llListTemp.get(1);
        LimitLine llAve0;
        // A user with no days gets a red 0% line; otherwise the average is total checks times 10
        // divided by days since the user's first period, e.g. 196 checks over 28 days gives 70,
        // drawn green.
        if (0 == l_period2u[axidx]) {
            llAve0 = new LimitLine(0f, getString(R.string.g_average) + "0%");
        } else {
            llAve0 = new LimitLine(i_sum_all[axidx] * 10 / l_period2u[axidx], getString(R.string.g_average) + (i_sum_all[axidx] * 10 / l_period2u[axidx]) + "%");
        }
        llAve0.setTextColor(tv_date_s.getCurrentTextColor());
        // The line is replaced only when its value changes; another point with the same average
        // keeps the current line and label positions.
        if (llAve1.getLimit() != llAve0.getLimit()) {
            llAve0.setLineWidth(3f);
            llAve0.enableDashedLine(10f, 10f, 0f); // 点線
            if (0 == l_period2u[axidx]) {
                llAve0.setLineColor(C_RED);
                llAve0.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
                // The target label moves to the side away from the average label: below the target
                // line when the average is 70 or more, above it otherwise.
                llTarget.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
            } else if (90 <= (i_sum_all[axidx] * 10 / l_period2u[axidx])) {
                llAve0.setLineColor(C_GOLD); // 色設定
                llAve0.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
                llTarget.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_BOTTOM);
            } else if (70 <= (i_sum_all[axidx] * 10 / l_period2u[axidx])) {
                llAve0.setLineColor(C_GREEN); // 色設定
                llAve0.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
                llTarget.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_BOTTOM);
            } else {
                llAve0.setLineColor(C_RED); // 色設定
                llAve0.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
                llTarget.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
            }
            llAve0.setTextSize(getResources().getInteger(R.integer.chart_text_size));
            // Puts the new line in slot 1 of the axis limit line list, keeping the target at 0 and
            // the ideal label at 2.
            llListTemp.set(1,llAve0);
            mChart2.invalidate();
        }

        // Rebuilds the period at index x the same way generateLineData2 walked it, as ld_s2 plus x
        // units.
        LocalDate ld_from, ld_to;
        ld_from = ld_s2;
        switch (i_graph_mode) {
            case 0:
                ld_from = ld_from.plusWeeks((int) x);
                ld_to = ld_from.plusWeeks(1).minusDays(1);
                break;
            case 1:
                ld_from = ld_from.plusMonths((int) x);
                ld_to = ld_from.plusMonths(1).minusDays(1);
                break;
            default:
                ld_from = ld_from.plusYears((int) x);
                ld_to = ld_from.plusYears(1).minusDays(1);
                break;
        }
        ld_e = ld_to;

        set_chart1(ld_from, ld_e, axidx);

    }

    /**
     * Configures the bar chart's look, axes, label formatter and marker only while it has no data,
     * so repeated calls keep the existing setup.
     */
    private void prepare_chart1() {
        // in case all datasets are removed
        if (mChart1.getData() == null || mChart1.getData().getDataSetCount() <= 0) {
            int iFontColor;
            int iBackColor;
            iFontColor = tv_date_s.getCurrentTextColor();
            iBackColor = ((ColorDrawable) tv_date_s.getBackground()).getColor();

            mChart1.getDescription().setEnabled(false);
            mChart1.setBackgroundColor(iBackColor); // 背景色

            mChart1.setDrawGridBackground(false);
            mChart1.setDrawBarShadow(false);
            mChart1.setDrawValueAboveBar(true);
            mChart1.setHighlightFullBarEnabled(false);
            Legend l = mChart1.getLegend();
            l.setDrawInside(true);
            l.setForm(Legend.LegendForm.NONE);

            YAxis leftAxis = mChart1.getAxisLeft();
            leftAxis.setAxisMinimum(0f);
            leftAxis.setTextSize(getResources().getInteger(R.integer.chart_text_size));
            leftAxis.setTextColor(iFontColor);

            YAxis rightAxis = mChart1.getAxisRight();
            rightAxis.setAxisMinimum(0f);
            rightAxis.setTextSize(getResources().getInteger(R.integer.chart_text_size));
            rightAxis.setTextColor(iFontColor);

            XAxis xAxis = mChart1.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            // Half a unit of padding on each side centers the ten bars on indices 0 to 9.
            xAxis.setAxisMinimum(-0.5f);
            xAxis.setAxisMaximum(itemcount - 0.5f);
            xAxis.setGranularity(1f);
            xAxis.setLabelCount(itemcount);
            xAxis.setTextSize(getResources().getInteger(R.integer.chart_text_size));
            xAxis.setTextColor(iFontColor);
            if (10 < getResources().getInteger(R.integer.chart_text_size)) {
                mChart1.setExtraBottomOffset(6f);
            }

            xAxis.setDrawGridLines(false);

            // 画面幅の1/12に収まるようラベルを切り詰める
            xAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    int i = (int) value;
                    if (i < 0 || i >= sChartName.length) {
                        return "";
                    } else {
                        // Each label is shortened one character at a time until its width,
                        // measured with the chart's own axis label paint, is under a twelfth of
                        // the screen width.
                        int iX_Width = getResources().getDisplayMetrics().widthPixels / 12;
                        int iLen = sChartName[i].length();
                        while (0 <= iLen) {
                            float f = mChart1.getRendererXAxis().getPaintAxisLabels().measureText(sChartName[i].substring(0, iLen));
                            if (f < iX_Width) {
                                break;
                            }
                            iLen--;
                        }

                        return sChartName[i].substring(0, iLen);
                    }
                }
            });

            YMarkerView mv = new YMarkerView(this);
            mv.setChartView(mChart1); // For bounds control
            mChart1.setMarker(mv); // Set the marker to the chart
        }
    }

    /**
     * Converts dp to pixels by screen density, truncating: 10 dp at density 2.75 gives 27 px.
     */
    public static int convertDp2Px(float dp_value, Context context) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp_value * scale);
    }

    /**
     * Shows a range and user in the bar chart: records them for state saving, updates the date and
     * user header, rebuilds the bars, and adds the 70% target and the range's average line. An
     * axidx of −1 blanks the header.
     */
    protected void set_chart1(LocalDate ld_from, LocalDate ld_to, int axidx) {
        this.ld_s_last = ld_from;
        this.ld_e_last = ld_to;
        this.iUserIdFromEntry_last = axidx;

        this.ld_s = ld_from;
        this.ld_e = ld_to;
        // Inclusive day count, so a range of a single day counts 1.
        l_period = ChronoUnit.DAYS.between(ld_s, ld_e) + 1;

        SharedPreferences pref = getApplicationContext().getSharedPreferences("pref", MODE_PRIVATE);
        String name, sfield;

        if (axidx == -1){
            tv_date_s.setText(null);
            tv_date_e.setText(null);

            tvUserName.setText(null);
            tvUserName.setBackground(null);
        } else {
            // Item names and images are per user, so they are reloaded only when the user changes.
            if (iChartUserId != axidx) {
                iChartUserId = axidx;
                makeBitmap();
            }

            tv_date_s.setText(ld_s.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)));
            tv_date_e.setText(ld_e.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)) + " ");

            sfield = "sUserName" + String.valueOf(axidx);
            name = pref.getString(sfield, String.valueOf(axidx + 1));
            tvUserName.setText(name);

            int iFontColor, iBgColor;

            iFontColor = pref.getInt("iUserFontColor" + String.valueOf(axidx), Color.WHITE);
            iBgColor = pref.getInt("iUserBgColor" + String.valueOf(axidx), Global.bgColors[axidx]);

            tvUserName.setTextColor(iFontColor);
            // 角丸
            GradientDrawable drawable = new GradientDrawable();
            // Rounded badge in the user's background color, with the corner radius taken as dp
            // from a resource and a transparent stroke two thirds that wide.
            drawable.setCornerRadius(convertDp2Px(getResources().getInteger(R.integer.tv_user_corner_radius), getApplicationContext()));
            drawable.setColor(iBgColor);
            drawable.setStroke(convertDp2Px(getResources().getInteger(R.integer.tv_user_corner_radius), getApplicationContext()) * 2 / 3, C_TRANSPARENCY);
            tvUserName.setBackground(drawable);
        }

        // Must run before the average line below, because it sets i_sum.
        generateBarData(axidx);

        // add limit line configuration
        LimitLine target = new LimitLine(70f, getString(R.string.g_target));
        target.setLineWidth(3f);
        target.enableDashedLine(10f, 10f, 0f); // 点線
        target.setLineColor(C_GRAY); // 色設定

        // i_sum is the total of checks across all ten items, so i_sum × 10 / days is a percent.
        // l_period is a long, so this is long division. A 30-day month with 240 checks gives 80, which
        // is drawn green. A range with l_period of 0 would throw here.
        LimitLine spot = new LimitLine(i_sum * 10 / l_period, getString(R.string.g_average) + (i_sum * 10 / l_period) + "%");
        spot.setLineWidth(3f);
        spot.enableDashedLine(10f, 10f, 0f); // 点線
        if (90 <= (i_sum * 10 / l_period)) {
            spot.setLineColor(C_GOLD); // 色設定
            spot.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
            target.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_BOTTOM);
        } else if (70 <= (i_sum * 10 / l_period)) {
            spot.setLineColor(C_GREEN); // 色設定
            spot.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
            target.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_BOTTOM);
        } else {
            spot.setLineColor(C_RED); // 色設定
            spot.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
            target.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
        }
        spot.setTextSize(getResources().getInteger(R.integer.chart_text_size));

        YAxis leftAxis = mChart1.getAxisLeft();
        leftAxis.removeAllLimitLines(); // reset all limit lines to avoid overlapping lines

        int iFontColor = tv_date_s.getCurrentTextColor();
        target.setTextColor(iFontColor);
        spot.setTextColor(iFontColor);

        leftAxis.addLimitLine(target);
        leftAxis.addLimitLine(spot);

        mChart1.animateY(iAnimetionSpeed);
    }

    /**
     * Counts, for one user over ld_s to ld_e, the days each item was checked (1 or 11) and
     * reserved (10), and makes one stacked bar per item: checked percent below, reserved percent
     * on top. Each bar carries an icon of the item image, with the hanamaru drawn over it when the
     * item was marked every day. Also sets i_sum, the total used for the average line.
     */
    private void generateBarData(int axidx) {
        // 項目数ループでジェネレート
        ArrayList<BarEntry> entries = new ArrayList<>();
        Cursor c1, c2;
        Bitmap bmp;
        Canvas canvas;

        mChart1.highlightValues(null);

        if (bFuture == false) {
            // setDispIconIndex gets 1 when reserved marks count and 0 otherwise.
            mChart1.setDispIconIndex(0);
        } else {
            mChart1.setDispIconIndex(1);
        }

        if (sdb2 == null) {
            if (helper == null) {
                helper = new TenDBOpenHelper(getApplicationContext());
            }
            try {
                sdb2 = helper.getReadableDatabase();
            } catch (SQLiteException e1) {
                (new SQLErrorDialog(e1, this)).show();
            }
        }

        // c1: 実績(1, 11), c2: 予約(10)
        c1 = sdb2.rawQuery("select sum(CASE WHEN (meat = 1 OR meat = 11) THEN 1 ELSE 0 END), sum(CASE WHEN (egg = 1 OR egg = 11)  THEN 1 ELSE 0 END), sum(CASE WHEN (milk = 1 OR milk = 11) THEN 1 ELSE 0 END), sum(CASE WHEN (oil = 1 OR oil = 11) THEN 1 ELSE 0 END), sum(CASE WHEN (fish = 1 OR fish = 11) THEN 1 ELSE 0 END), sum(CASE WHEN (soybean = 1 OR soybean = 11) THEN 1 ELSE 0 END), sum(CASE WHEN (gyvegetable = 1 OR gyvegetable = 11) THEN 1 ELSE 0 END), sum(CASE WHEN (potato = 1 OR potato = 11) THEN 1 ELSE 0 END), sum(CASE WHEN (fruit = 1 OR fruit = 11) THEN 1 ELSE 0 END), sum(CASE WHEN (seaweed = 1 OR seaweed = 11) THEN 1 ELSE 0 END) from TenFoodTable where (date between ? and ?) AND userid = ?",
                new String[] { ld_s.format(DateTimeFormatter.ISO_LOCAL_DATE), ld_e.format(DateTimeFormatter.ISO_LOCAL_DATE), String.valueOf(axidx) });
        c2 = sdb2.rawQuery("select sum(CASE WHEN meat = 10 THEN 1 ELSE 0 END), sum(CASE WHEN egg = 10 THEN 1 ELSE 0 END), sum(CASE WHEN milk = 10 THEN 1 ELSE 0 END), sum(CASE WHEN oil = 10 THEN 1 ELSE 0 END), sum(CASE WHEN fish = 10 THEN 1 ELSE 0 END), sum(CASE WHEN soybean = 10 THEN 1 ELSE 0 END), sum(CASE WHEN gyvegetable = 10 THEN 1 ELSE 0 END), sum(CASE WHEN potato = 10 THEN 1 ELSE 0 END), sum(CASE WHEN fruit = 10 THEN 1 ELSE 0 END), sum(CASE WHEN seaweed = 10 THEN 1 ELSE 0 END) from TenFoodTable where (date between ? and ?) AND userid = ?",
                new String[] { ld_s.format(DateTimeFormatter.ISO_LOCAL_DATE), ld_e.format(DateTimeFormatter.ISO_LOCAL_DATE), String.valueOf(axidx) }
        );

        Resources res = getResources();

        int iTemp = 0;
        int iOffset;
        // Aggregate queries return one row; both cursors are read column by column in the item
        // order of cont_list.
        if (c1.moveToFirst() && c2.moveToFirst()) {
            for (int j = 0; j < itemcount; j++) {
                int iTemp2;
                // With bFuture, reserved days count toward the icon test and the total.
                if (bFuture == false) {
                    iTemp2 = c1.getInt(j);
                } else {
                    iTemp2 = c1.getInt(j) + c2.getInt(j);
                }
                iTemp = iTemp + iTemp2;

                if (getResources().getInteger(R.integer.chart_text_size) <= 10) {
                    iOffset = 3;
                } else {
                    iOffset = 2;
                }
                Bitmap bmpHana = BitmapFactory.decodeResource(res, R.drawable.s_hanamaru);
                int iHsize = bmpHana.getWidth();
                int iVsize = bmpHana.getHeight();
                // bmpG must already hold images for the current user, loaded by makeBitmap.
                Bitmap bmp1 = bmpG[j];
                // The item image is centered on a canvas the size of the hanamaru image so both
                // layers line up.
                bmp = Bitmap.createBitmap(iHsize, iVsize, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bmp);
                int iP1 = (iHsize - bmp1.getWidth()) / 2, iP2 = (iVsize - bmp1.getHeight()) / 2;
                // Every day of the range was marked for this item, e.g. 7 of 7 days in a week.
                if (iTemp2 == l_period) { //すべてチェックされている場合
                    canvas.drawBitmap(bmp1, iP1, iP2, null);
                    canvas.drawBitmap(bmpHana, 0, 0, null);
                } else {
                    canvas.drawBitmap(bmp1, iP1, iP2, null);
                }
                //小さくする
                Bitmap bmp2 = Bitmap.createScaledBitmap(bmp, iHsize / iOffset, iVsize / iOffset, false);
                Drawable drawable = new BitmapDrawable(getResources(), bmp2);

                // Stack values are percents of days with long division: in a 30-day month, 24
                // checked and 3 reserved days give 80 and 10, and the bar's total y is 90.
                BarEntry bE = new BarEntry(j,new float[]{c1.getInt(j) * 100 / l_period, c2.getInt(j) * 100 / l_period}, drawable);
                bE.setY((c1.getInt(j) + c2.getInt(j)) * 100 / l_period);
                entries.add(bE);
            }
        }
        // Set after the loop so it holds only this range and user.
        i_sum = iTemp;
        if (c1 != null) {
            c1.close();
        }
        if (c2 != null) {
            c2.close();
        }

        BarDataSet dataSet;
        // in case all datasets are removed
        if (mChart1.getData() != null && mChart1.getData().getDataSetCount() > 0) {
            // The single existing data set is refilled so the chart settings made below are kept.
            dataSet = (BarDataSet) mChart1.getData().getDataSetByIndex(0);
            dataSet.setValues(entries);
            mChart1.getData().notifyDataChanged();
            mChart1.notifyDataSetChanged();
        } else {
            dataSet = new BarDataSet(entries, "");
            dataSet.setDrawIcons(true);
            dataSet.setDrawValues(false);

            // Blank stack labels for the two segments.
            dataSet.setStackLabels(new String[]{"", ""});

            // Colors come in pairs of one hue, opaque then at alpha 77, matching the checked and
            // reserved segments.
            dataSet.setColors(Color.rgb(192, 255, 140), Color.argb(77, 192, 255, 140),
                    Color.rgb(255, 247, 140), Color.argb(77, 255, 247, 140),
                    Color.rgb(255, 208, 140), Color.argb(77, 255, 208, 140),
                    Color.rgb(140, 234, 255), Color.argb(77, 140, 234, 255),
                    Color.rgb(255, 140, 157), Color.argb(77, 255, 140, 157));

            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(dataSet);
            BarData data = new BarData(dataSets);
            // 0.8 leaves gaps between bars spaced one unit apart.
            data.setBarWidth(0.8f); // set custom bar width
            mChart1.setData(data);
        }
    }

    /**
     * Moves a date back to the first day of its week, read from "iFirstDayOfWeek" in ISO numbering
     * where 1 is Monday, the default. With Sunday (7) as first day, a Wednesday (3) becomes 10,
     * and 7 − 10 = −3 moves it three days back; a Sunday stays.
     */
    LocalDate getFirstDayOfWeek(LocalDate ld) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("pref", MODE_PRIVATE);
        int iFirstDayOfWeek = pref.getInt("iFirstDayOfWeek", 1);
        int iTemp = ld.getDayOfWeek().getValue();
        if (iTemp < iFirstDayOfWeek) {
            iTemp = iTemp + 7;
        }
        iTemp = iFirstDayOfWeek - iTemp;

        return ld.plusDays(iTemp);
    }

    /**
     * Recomputes all date ranges and rebuilds both charts. The current period comes from today, or
     * from the latest marked date when bFuture is on; each user's first marked date sets that
     * user's start, and the earliest across users sets the line chart start. The charts are not
     * rebuilt when no user has any marked date.
     */
    private void show_chart() {
        LocalDate ld;

        if (sdb2 == null) {
            if (helper == null) {
                helper = new TenDBOpenHelper(getApplicationContext());
            }
            try {
                sdb2 = helper.getReadableDatabase();
            } catch (SQLiteException e) {
                (new SQLErrorDialog(e, this)).show();
            }
        }

        ld = LocalDate.now();

        if (bFuture == true) {
            Cursor c1;
            // Latest date with any nonzero item across all users, so with reserved marks the range
            // reaches the period of the furthest mark.
            c1 = sdb2.rawQuery("select max(date) from TenFoodTable where (meat <> 0 OR egg <> 0 OR milk <> 0 OR oil <> 0 OR fish <> 0 OR soybean <> 0 OR gyvegetable <> 0 OR potato <> 0 OR fruit <> 0 OR seaweed <> 0)", null);
            if (c1.moveToFirst()) {
                String sdt = c1.getString(0);
                if (sdt != null) {
                    ld = LocalDate.parse(sdt);
                    switch (i_graph_mode) {
                        case 0:
                            ld_s2 = getFirstDayOfWeek(ld);
                            break;
                        case 1:
                            ld_s2 = LocalDate.of(ld.getYear(), ld.getMonthValue(), 1);
                            break;
                        default:
                            ld_s2 = LocalDate.of(ld.getYear(), 1, 1);
                            break;
                    }
                }
            }
            if (c1 != null) {
                c1.close();
            }
        }

        // Current period: a week from its first day plus 6 days, a month from day 1 to its last
        // day, a year from its first day to its last.
        switch (i_graph_mode) {
            case 0:
                ld_s = getFirstDayOfWeek(ld);
                ld_e = ld_s.plusDays(6);
                break;
            case 1:
                ld_s = LocalDate.of(ld.getYear(), ld.getMonthValue(), 1);
                ld_e = ld_s.plusMonths(1).minusDays(1);
                break;
            default:
                ld_s = LocalDate.of(ld.getYear(), 1, 1);
                ld_e = ld_s.plusYears(1).minusDays(1);
                break;
        }
        // Inclusive days of the current period; set_chart1 computes it again from its own range.
        l_period = ChronoUnit.DAYS.between(ld_s, ld_e) + 1;

        LocalDate ld_temp;

        // init and get the oldest date in all users
        ld_temp = null;
        // Starts at ld_e so any user's start, which is not later, replaces it.
        LocalDate ld_min = ld_e;
        ld_s2 = null;
        Cursor c1;
        String sdt;
        for (int k = 0; k < iNumberOfUsers; k++) {
            // Earliest date with any nonzero item for user k.
            c1 = sdb2.rawQuery("select min(date) from TenFoodTable where userid = ? AND (meat <> 0 OR egg <> 0 OR milk <> 0 OR oil <> 0 OR fish <> 0 OR soybean <> 0 OR gyvegetable <> 0 OR potato <> 0 OR fruit <> 0 OR seaweed <> 0)", new String[]{String.valueOf(k)});
            if (c1.moveToFirst()) {
                sdt = c1.getString(0);
                if (sdt != null) {
                    ld = LocalDate.parse(sdt);
                    switch (i_graph_mode) {
                        case 0:
                            ld_temp = getFirstDayOfWeek(ld);
                            break;
                        case 1:
                            ld_temp = LocalDate.of(ld.getYear(), ld.getMonthValue(), 1);
                            break;
                        default:
                            ld_temp = LocalDate.of(ld.getYear(), 1, 1);
                            break;
                    }
                    // Aligned to the start of its period, so in month mode a first mark in the
                    // middle of a month gives that month's first day.
                    ld_s2u[k] = ld_temp;
                    ld_e2 = ld_e;
                    // Inclusive days from the user's start to the end of the current period, the
                    // divisor for that user's overall average.
                    l_period2u[k] = ChronoUnit.DAYS.between(ld_s2u[k], ld_e2) + 1;

                    if (ld_min.isAfter(ld_temp)) {
                        ld_min = ld_temp;
                    }
                }
            }
            if (c1 != null) {
                c1.close();
            }
        }
        // ld_temp is non-null once any user has a marked date.
        if (ld_temp != null) {
            ld_e2 = ld_e;
            ld_s2 = ld_min; // 全ユーザーで最も古い期間の開始日
            l_period2 = ChronoUnit.DAYS.between(ld_s2, ld_e2) + 1;

            tv_date_s2.setText(ld_s2.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)));
            tv_date_e2.setText(ld_e2.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)));

            // The bar chart setup runs before set_chart2 builds the line data.
            this.prepare_chart1();
            this.set_chart2();
            this.mChart2.invalidate();
        }
    }

    /**
     * Tells whether any row has a 10 or 11 in any item, which decides if the future toggle is
     * offered; returns false whenever the feature is switched off in preferences.
     */
    private boolean isThereFutureMark() {
        if (bUseFutureEdit == false) {
            return false;
        }

        boolean bFound = false;

        if (sdb2 == null) {
            if (helper == null) {
                helper = new TenDBOpenHelper(getApplicationContext());
            }
            try {
                sdb2 = helper.getReadableDatabase();
            } catch (SQLiteException e) {
                (new SQLErrorDialog(e, this)).show();
            }
        }

        Cursor c1 = sdb2.rawQuery("select userid from TenFoodTable where (meat = 10 OR egg = 10 OR milk = 10 OR oil = 10 OR fish = 10 OR soybean = 10 OR gyvegetable = 10 OR potato = 10 OR fruit = 10 OR seaweed = 10 OR meat = 11 OR egg = 11 OR milk = 11 OR oil = 11 OR fish = 11 OR soybean = 11 OR gyvegetable = 11 OR potato = 11 OR fruit = 11 OR seaweed = 11) LIMIT 1", null); //10 or 11 exist
        // With LIMIT 1 the count is 0 or 1.
        if (c1.getCount() > 0) {
            bFound = true;
        }
        if (c1 != null) {
            c1.close();
        }

        return bFound;
    }

    /**
     * Builds the menu each time it is invalidated: the future toggle, the check mark on the active
     * period unit, and one item per configured user with name and icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.graph, menu);
        boolean dispPoint = isThereFutureMark();
        // When the toggle is hidden, future mode is forced off both here and in Global.
        if (dispPoint == true) {
            if (bUseFutureEdit == true) {
                menu.findItem(R.id.menu_future).setVisible(true);
                // White icon when reserved marks are counted, gray when not.
                if (bFuture == true) {
                    menu.findItem(R.id.menu_future).setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_future_white, null));
                } else {
                    menu.findItem(R.id.menu_future).setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_future_gray, null));
                }
            } else {
                menu.findItem(R.id.menu_future).setVisible(false);
            }
        } else {
            menu.findItem(R.id.menu_future).setVisible(false);
            bFuture = false;
            Global.bFuture = false;
        }

        SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);

        Resources re = getResources();

        int menuid;
        // Ids are looked up by name, so menu_g_week, menu_g_month, menu_g_year and menu_user_0
        // upward must exist in the graph menu.
        switch (i_graph_mode) {
            case 2:
                menuid = re.getIdentifier("menu_g_year", "id", getPackageName());
                break;
            case 1:
                menuid = re.getIdentifier("menu_g_month", "id", getPackageName());
                break;
            default:
                menuid = re.getIdentifier("menu_g_week", "id", getPackageName());
                break;
        }
        menu.findItem(menuid).setChecked(true);
        menuid = re.getIdentifier("menu_user_" + String.valueOf(iChartUserId), "id", getPackageName());
        // User items appear only with more than one user; slots from iNumberOfUsers on are hidden.
        if (1 < iNumberOfUsers) {
            for (int i = 0, j; i < iNumberOfUsers; i++) {
                j = re.getIdentifier("menu_user_" + String.valueOf(i), "id", this.getPackageName());
                menu.findItem(j).setVisible(true);
                menu.findItem(j).setTitle(pref.getString("sUserName" + String.valueOf(i), String.valueOf(i + 1)));
                menu.findItem(j).setIcon(Global.drUserIcon[i]);
            }
            for (int i = iNumberOfUsers, j; i < Global.drUserIcon.length; i++) {
                j = re.getIdentifier("menu_user_" + String.valueOf(i), "id", this.getPackageName());
                menu.findItem(j).setVisible(false);
            }
        } else {
            for (int i = 0, j; i < Global.drUserIcon.length; i++) {
                j = re.getIdentifier("menu_user_" + String.valueOf(i), "id", this.getPackageName());
                menu.findItem(j).setVisible(false);
            }
        }

        return true;
    }

    /**
     * Restarts the screen without animation: finish is called, and onDestroy sees restartFlag and
     * starts a new instance; chart data is emptied meanwhile.
     */
    private void reload() {
        restartFlag = true;
        restartIntent = getIntent();
        overridePendingTransition(0, 0);
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();

        if (mChart1.getData() != null) {
            mChart1.getData().getDataSets().clear();
            mChart1.invalidate(); //  refresh
            mChart1.clear();
        }
        if (mChart2.getData() != null) {
            mChart2.getData().getDataSets().clear();
            mChart2.invalidate(); //  refresh
            mChart2.clear();
        }
    }

    /**
     * Handles up navigation, the future toggle, the per-user checkboxes and the period unit,
     * redrawing through show_chart or changeSelectedUser.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
        SharedPreferences.Editor editor;
        switch (item.getItemId()) {
            case android.R.id.home:
                //MainActiviyへ
                finish();
                return true;
            case R.id.menu_future:
                // Global.bFuture is kept equal to bFuture so onResume does not see a mismatch and
                // leave the screen.
                bFuture = !bFuture;
                Global.bFuture = bFuture;
                invalidateOptionsMenu();
                this.show_chart();
                return true;
            case R.id.menu_user_0:
                // The check state is flipped here and copied into bCheckedUserId.
                item.setChecked(!item.isChecked());
                bCheckedUserId[0] = item.isChecked();
                changeSelectedUser();
                return true;
            case R.id.menu_user_1:
                item.setChecked(!item.isChecked());
                bCheckedUserId[1] = item.isChecked();
                changeSelectedUser();
                return true;
            case R.id.menu_user_2:
                item.setChecked(!item.isChecked());
                bCheckedUserId[2] = item.isChecked();
                changeSelectedUser();
                return true;
            case R.id.menu_user_3:
                item.setChecked(!item.isChecked());
                bCheckedUserId[3] = item.isChecked();
                changeSelectedUser();
                return true;
            case R.id.menu_user_4:
                item.setChecked(!item.isChecked());
                bCheckedUserId[4] = item.isChecked();
                changeSelectedUser();
                return true;
            case R.id.menu_g_week:
                // Stored as a string because onCreate reads "GraphMode" with getString and parses
                // it.
                editor =  pref.edit();
                editor.putString("GraphMode", "0");
                editor.apply();
                i_graph_mode = 0;
                tv_period.setText(getString(R.string.g_unit) + getString(R.string.g_week));
                item.setChecked(true);
                this.show_chart();
                return true;
            case R.id.menu_g_month:
                editor =  pref.edit();
                editor.putString("GraphMode", "1");
                editor.apply();
                i_graph_mode = 1;
                tv_period.setText(getString(R.string.g_unit) + getString(R.string.g_month));
                item.setChecked(true);
                this.show_chart();
                return true;
            case R.id.menu_g_year:
                editor =  pref.edit();
                editor.putString("GraphMode", "2");
                editor.apply();
                i_graph_mode = 2;
                tv_period.setText(getString(R.string.g_unit) + getString(R.string.g_year));
                item.setChecked(true);
                this.show_chart();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Applies the user checks to line visibility without rebuilding data. If the highlighted line
     * is now hidden, the average line is blanked, the bar chart header is cleared, and the same x
     * is highlighted on the visible line with the highest index, i.e. the lowest-numbered visible
     * user.
     */
    private void changeSelectedUser() {
        LineDataSet lineDataSet;
        for (int k = Global.drUserIcon.length - 1; k >= 0; k--) {
            // User k's data set is at index N − k, as laid out in generateLineData2.
            lineDataSet = (LineDataSet) mChart2.getData().getDataSetByIndex(Global.drUserIcon.length - k);

            lineDataSet.setVisible(false);
            lineDataSet.setHighlightEnabled(false);
            if (k < iNumberOfUsers && bCheckedUserId[k] == true) { // チェックボックスの状態から選択ユーザーの数とIDを読み取る
                if (lineDataSet != null) {
                    lineDataSet.setVisible(true);
                    lineDataSet.setHighlightEnabled(true);
                }
            }
        }

        Highlight[] aHighlights;
        aHighlights = mChart2.getHighlighted();
        int iDataSetCount = mChart2.getData().getDataSetCount();

        // ハイライトされた線が非表示になったら、表示中の線にハイライトを移す
        if (1 < iDataSetCount && aHighlights != null) {
            if (!mChart2.getData().getDataSetByIndex(aHighlights[0].getDataSetIndex()).isVisible()) {
                mChart2.highlightValues(null);
                LimitLine llAve1 = mChart2.getAxisLeft().getLimitLines().get(1);
                // Transparent color and null label blank the average line until another point is
                // picked.
                llAve1.setLineColor(C_TRANSPARENCY);
                llAve1.setLabel(null);

                // User −1 blanks the date and user header, and the bars are rebuilt for the
                // one-day range at ld_e.
                set_chart1(ld_e, ld_e, -1);
                // datasetindex 0 は塗りつぶし用なので 1 まで
                for (int k = iDataSetCount - 1; 1 <= k; k--) {
                    if ((mChart2.getData().getDataSetByIndex(k)).isVisible()) {
                        mChart2.highlightValue(aHighlights[0].getX(), k);
                        break;
                    }
                }
            }
        }

        mChart2.invalidate();
    }

    /**
     * Draws a round 32 dp badge in the background color with the name's first letter, uppercased
     * and centered, in the font color; an empty name gives a plain circle.
     */
    private Drawable getUserIcon(String n, int iBgColor, int iFontColor) {
        int iFontSize;
        String s;
        if (0 < n.length()) {
            s = n.toUpperCase().substring(0,1);
        } else {
            s = "";
        }

        int iPx = convertDp2Px(32, getApplicationContext());
        int iPx2 = iPx / 2;

        Bitmap bmp = Bitmap.createBitmap(iPx, iPx, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint=new Paint();
        paint.setColor(iBgColor);
        paint.setStrokeWidth(0);
        paint.setAntiAlias(true);
        canvas.drawCircle(iPx2, iPx2, iPx2, paint);

        if (0 < s.length()) {
            // Text size is a fixed pixel value, not scaled by density.
            iFontSize = 44;
            paint.setTextSize(iFontSize);
            //文字幅計算
            float fTextWidth = paint.measureText(s);
            fTextWidth = fTextWidth / 2;
            //高さ計算
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // top is negative and bottom positive, so their mean is the offset from baseline to
            // text middle; subtracting it from the center puts the glyph's middle on the circle's
            // center.
            float fTextHeight = (fontMetrics.top + fontMetrics.bottom) / 2 ;

            paint.setColor(iFontColor);

            canvas.drawText(s, iPx2 - fTextWidth, iPx2 - fTextHeight - 1,paint);
        }
        return new BitmapDrawable(getResources(), bmp);
    }

    /**
     * Rebuilds the shared user icons from preferences when slot 0 is empty, then clears the icon
     * slots from the user count through index 4.
     */
    private void remakeUserIconIfNeeded() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("pref", MODE_PRIVATE);
        int iNumberOfUsers = pref.getInt("iNumberOfUsers", 1);

        String name;
        String sfield;
        int iBgColor, iFontColor;

        int i = 0;
        if (Global.drUserIcon[i] == null) {
            // ユーザーアイコンを再作成
            while (i < iNumberOfUsers) {
                sfield = "sUserName" + String.valueOf(i);
                name = pref.getString(sfield, String.valueOf(i + 1));

                iBgColor = pref.getInt("iUserBgColor" + String.valueOf(i), Global.bgColors[i]);
                iFontColor = pref.getInt("iUserFontColor" + String.valueOf(i), Color.WHITE);

                Global.drUserIcon[i] = getUserIcon(name, iBgColor, iFontColor);
                i++;
            }
        }
        // Slots at and above the configured count are set to null whether or not icons were
        // rebuilt.
        while (iNumberOfUsers < 5) {
            Global.drUserIcon[iNumberOfUsers] = null;
            iNumberOfUsers++;
        }
    }

    /**
     * Loads, for iChartUserId, each item's display name and image, then scales each image to fit
     * the hanamaru frame.
     */
    private void makeBitmap() {
        Resources res = getResources();
        SharedPreferences pref = getApplicationContext().getSharedPreferences("pref", MODE_PRIVATE);
        for (int i = 0; i < sChartName.length; i++) {
            int nameResId = res.getIdentifier(Global.sInternalName[i], "string", getPackageName() );
            // Per-user name key "sDispName{user}-{item}", falling back to the string resource
            // named by Global.sInternalName.
            sChartName[i] = pref.getString("sDispName" + String.valueOf(iChartUserId) + "-" + String.valueOf(i), getString(nameResId));

            // 保存済みの画像(png, jpg の順)がなければ既定の画像
            BufferedInputStream bis = null;
            // Saved image lookup order: PNG file, then JPEG file, then the bundled drawable with
            // the same internal name. Whichever stream was opened is closed in finally.
            try {
                bis = new BufferedInputStream(openFileInput(String.valueOf(iChartUserId) + "-" + String.valueOf(i) + ".png"));
                bmpG[i] = BitmapFactory.decodeStream(bis);
            } catch (FileNotFoundException e) {
                bis = null;
                try {
                    bis = new BufferedInputStream(openFileInput(String.valueOf(iChartUserId) + "-" + String.valueOf(i) + ".jpg"));
                    bmpG[i] = BitmapFactory.decodeStream(bis);
                } catch (FileNotFoundException e2) {
                    bmpG[i] = BitmapFactory.decodeResource(res, res.getIdentifier(Global.sInternalName[i], "drawable", getPackageName()));
                }
            } finally {
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException t) {
                        t.printStackTrace();
                    }
                }
            }

            // はなまる画像の幅の92%に収まるようリサイズ
            Bitmap bmpHana = BitmapFactory.decodeResource(res, R.drawable.s_hanamaru);
            // The longer side is scaled to 92% of the hanamaru width, keeping the aspect ratio:
            // with a 100 px hanamaru, a 200 × 100 image becomes 92 × 46.
            int iTargetSize = (int) (bmpHana.getWidth() * 0.92);
            if (bmpG[i].getWidth() < bmpG[i].getHeight()) {
                bmpG[i] = Bitmap.createScaledBitmap(bmpG[i], bmpG[i].getWidth() * iTargetSize / bmpG[i].getHeight(), iTargetSize, true);
            } else {
                bmpG[i] = Bitmap.createScaledBitmap(bmpG[i], iTargetSize, bmpG[i].getHeight() * iTargetSize / bmpG[i].getWidth(), true);
            }
        }
    }

    /**
     * Picks the banner size from the window: screens at least 419 dp tall get an anchored adaptive
     * banner for the width, shorter ones a banner 32 dp high. Also sets the container's minimum
     * height to the ad height so the layout reserves the space.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float heightPixels = outMetrics.heightPixels;
        // The container width is 0 before layout, so the display width is used instead; 1080 px at
        // density 2.75 gives 392 dp.
        float widthPixels = adContainerView.getWidth();

        // Height
        int adHeight_dp = (int)(heightPixels / density);

        // Width
        if (widthPixels == 0) { // if not yet done layout
            widthPixels = outMetrics.widthPixels;
        }
        int adWidth_dp = (int)(widthPixels / density);

        if (419 <= adHeight_dp) {
            AdSize adSize;

            adSize= AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth_dp);

            adContainerView.setMinimumHeight((int)(adSize.getHeight() * density));

            return adSize;
        } else {
            // 画面の高さが小さい場合は高さ32dpのバナー
            adContainerView.setMinimumHeight((int)(32 * density));

            return new AdSize(adWidth_dp, 32);
        }
    }

    /**
     * True when consent is non-personalized or the location is in the EEA or unknown, unless
     * consent is personalized.
     */
    private boolean isNpa() {
        ConsentInformation consentInformation = ConsentInformation.getInstance((this));
        boolean npa = (consentInformation.getConsentStatus() == ConsentStatus.NON_PERSONALIZED ||
                consentInformation.isRequestLocationInEeaOrUnknown()) &&
                consentInformation.getConsentStatus() != ConsentStatus.PERSONALIZED;

        return npa;
    }

    private void nextBanner() {
        // Each call destroys the previous AdView, replaces it in the container with a new one and
        // loads a new request.
        if (mAdView != null) mAdView.destroy();
        mAdView = new AdView(this);
        mAdView.setAdUnitId(getString(R.string.ad_unit_id_banner));
        adContainerView.removeAllViews();
        adContainerView.addView(mAdView);

        // The size must be set before loadAd.
        AdSize adSize = getAdSize();
        // Set an ad view size here.
        mAdView.setAdSize(adSize);

        // The listener is attached before loading so a failure schedules a retry.
        bannerAdsInit();

        // Create an ad request.
        AdRequest request;
        AdRequest.Builder builder = new AdRequest.Builder();

        // The "npa" extra set to "1" asks AdMob for non-personalized ads.
        if (isNpa()) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }

        request = builder.build();
        // Start loading the ad in the background.
        mAdView.loadAd(request);
    }

    /**
     * Sets up ads, loads item images and user icons, opens the database, finds the views, reads
     * the user count and period unit, then draws the charts; show_chart has to come after the
     * views and the database.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The threetenabp time zone data must be initialized before the LocalDate.now calls below.
        AndroidThreeTen.init(this);

        setContentView(R.layout.activity_graph);

        ld_s_last = LocalDate.now();
        ld_e_last = LocalDate.now();

        SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Level 0 mutes ads; otherwise the volume is Global.d_volume_rate raised to 10 minus the
        // level, so level 10 plays at full volume 1.0.
        int iAdsVolume = pref.getInt("iAdsVolume", 5);
        if (iAdsVolume == 0) {
            MobileAds.setAppVolume(0.0f);
            MobileAds.setAppMuted(true);
        } else {
            MobileAds.setAppMuted(false);
            MobileAds.setAppVolume((float) Math.pow(Global.d_volume_rate, (10 - iAdsVolume)));
        }

        adContainerView = findViewById(R.id.ad_view_container);

        // This early call sets the container's minimum height from the display width before
        // layout.
        getAdSize();

        // Since we're loading the banner based on the adContainerView size,
        // we need to wait until this view is laid out before we can get the width.
        adContainerView.post(new Runnable() {
            @Override
            public void run() {
                nextBanner();
            }
        });

        // 1回目のバナーひとまず
        nextBanner();

        bUseFutureEdit = pref.getBoolean("bUseFutureEdit", true);
        // Future mode and the chart user start from Global; iUserIdAtStart lets onResume notice a
        // user change made elsewhere.
        bFuture = Global.bFuture;
        iChartUserId = Global.iUserId;
        iUserIdAtStart = Global.iUserId;

        // Needs iChartUserId, set just above.
        makeBitmap();

        remakeUserIconIfNeeded();

        helper = new TenDBOpenHelper(getApplicationContext());
        try {
            sdb2 = helper.getReadableDatabase();
        } catch (SQLiteException e) {
            (new SQLErrorDialog(e, this)).show();
        }

        tv_date_s = findViewById(R.id.textView_date_s);
        tv_date_e = findViewById(R.id.textView_date_e);

        tv_date_s2 = findViewById(R.id.textView_date_s2);
        tv_date_e2 = findViewById(R.id.textView_date_e2);
        tv_period = findViewById(R.id.textView_period);

        tvUserName = findViewById(R.id.textViewUserName);

        mChart1 = findViewById(R.id.chart1);
        mChart2 = findViewById(R.id.chart2);

        iNumberOfUsers = pref.getInt("iNumberOfUsers", 1);
        // A single user hides the name badge.
        if (iNumberOfUsers == 1) {
            tvUserName.setVisibility(View.GONE);
        }

        String s = pref.getString("GraphMode", "0");
        // GraphMode must be a numeric string: 0 week, 1 month, anything else year.
        i_graph_mode = Integer.parseInt(s);
        switch (i_graph_mode) {
            case 0:
                tv_period.setText(getString(R.string.g_unit) + getString(R.string.g_week));
                break;
            case 1:
                tv_period.setText(getString(R.string.g_unit) + getString(R.string.g_month));
                break;
            default:
                tv_period.setText(getString(R.string.g_unit) + getString(R.string.g_year));
                break;
        }

        show_chart();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // enable the home button
            actionBar.setDisplayShowHomeEnabled(true);
        }
        setTitle(getString(R.string.title_charts));
    }

    /**
     * Fade-in over the given milliseconds; fill-after keeps the final alpha.
     */
    private Animation getAlphaFadeIn(int length_m_sec) {
        Animation a;
        a = new AlphaAnimation(0.0f, 1.0f);
        a.setDuration(length_m_sec);
        a.setFillAfter(true);
        return a;
    }
    private Animation getAlphaFadeIn() {
        return getAlphaFadeIn(500);
    }
    /**
     * Instant fade to transparent so the fade-in that follows starts from invisible.
     */
    private Animation getAlpha0() {
        Animation a;
        a = new AlphaAnimation(1.0f, 0.0f);
        a.setDuration(0);
        a.setFillAfter(true);
        return a;
    }

    /**
     * On load, resets the failure counter and fades the banner in. On failure, schedules
     * nextBanner after 1 s, or after 3 s on each tenth failure in a row with the counter reset;
     * any pending retry is cancelled first so only one is queued.
     */
    private void bannerAdsInit() {
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                bannerAdErrorReloadCount = 0;
                if (mAdView != null) {
                    mAdView.startAnimation(getAlpha0());
                    mAdView.startAnimation(getAlphaFadeIn());
                }
            }
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                bannerAdErrorReloadCount++;
                if (10 <= bannerAdErrorReloadCount) { // 10回失敗したら3秒後に再読み込み
                    bannerAdErrorReloadCount = 0;
                    if (timerB != null){
                        timerB.cancel();
                        timerB = null;
                    }
                    timerB = new Timer();
                    timerB.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // The timer runs on its own thread, so posting to the main-looper
                            // handler keeps nextBanner's view work on the main thread.
                            mHandler.post(new Runnable() {
                                public void run() {
                                    nextBanner();
                                };
                            });
                        };
                    }, 3000);
                } else {
                    if (bannerAdErrorReloadCount < 0) {
                        bannerAdErrorReloadCount = 0;
                    }
                    if (timerB != null){
                        timerB.cancel();
                        timerB = null;
                    }
                    timerB = new Timer();
                    timerB.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            mHandler.post(new Runnable() {
                                public void run() {
                                    nextBanner();
                                };
                            });
                        };
                    }, 1000);
                }
            }
        });
    }

    @Override
    public void onPause() {
        // The banner is paused while the screen is in the background.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    /**
     * Loads a fresh banner on each resume. If the day changed, or future mode or the selected user
     * differ from Global, it resets Global and goes back to MainActivity.
     */
    @Override
    public void onResume() {
        super.onResume();

        nextBanner();

        // 日付の変更・予約表示や選択ユーザーの変更があればMainActivityに戻る
        SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
        if (MainActivity.isNewDay(pref) == true || bFuture != Global.bFuture || iUserIdAtStart != Global.iUserId ) {
            MainActivity.avoid_inter_few_sec();
            Global.iUserId = 0;
            Global.bFuture = false;
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and finishes the
            // activities above it, this one included.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }

    }

    /**
     * Releases the ad, the retry timer, view drawables and the database helper; when reload set
     * restartFlag, starts a new instance of this activity before the base call.
     */
    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        if (timerB != null) timerB.cancel();

        cleanupView(findViewById(R.id.layoutGraph));
        if (helper != null) helper.close();

        if (restartFlag) {
            restartFlag = false;
            overridePendingTransition(0, 0);
            Intent intent = new Intent();
            intent.setClass(this, getClass());
            startActivity(intent);
        }
        super.onDestroy();
    }

}
