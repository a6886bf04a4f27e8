/*
 * Robolectric tests for the charts screen, reached the way a user reaches it: the main screen's
 * list button starts the weekly list, and the list's graph item starts GraphActivity. Each test
 * writes day rows directly into TenFoodTable with mark and opens the screens. It then reads the
 * line chart, whose data set 0 is a band and whose data sets 4 and 5 are users 1 and 0, along with
 * the bar chart for the highlighted period, the limit lines and the date texts. A MenuBuilder
 * cached per opened graph lets tap and menu() work on the same items. Settings reach the
 * activities through the "pref" preferences.
 */
package net.velnotra.a10food_groupschecker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.jakewharton.threetenabp.AndroidThreeTen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;
import org.threeten.bp.temporal.TemporalAdjusters;

import java.util.Arrays;
import java.util.List;

/** The charts screen opened as the app opens it: main screen, weekly list, its graph menu item. */
@RunWith(RobolectricTestRunner.class)
public class GraphActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SharedPreferences pref;
    private LocalDate today, week;
    private ListActivity list;
    private Intent toGraph;
    private ActivityController<GraphActivity> graph;
    private Menu menu;

    @Before
    public void setUp() {
        // Global statics are shared with the activities, so each test starts as user 0 with future
        // mode off and no cached user icons; week is the Monday of the current week.
        AndroidThreeTen.init(app);
        today = LocalDate.now();
        week = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        pref = app.getSharedPreferences("pref", Context.MODE_PRIVATE);
        Global.iUserId = 0;
        Global.bFuture = false;
        Arrays.fill(Global.drUserIcon, null);
    }

    /** One day's row of a user: vals[i] for group i (Global.sInternalName order), the rest 0. */
    private void mark(LocalDate day, int user, int... vals) {
        SQLiteDatabase db = new TenDBOpenHelper(app).getWritableDatabase();
        ContentValues v = new ContentValues();
        v.put("date", day.format(DateTimeFormatter.ISO_LOCAL_DATE));
        v.put("userid", user);
        for (int i = 0; i < vals.length; i++) {
            v.put(Global.sInternalName[i], vals[i]);
        }
        db.insertWithOnConflict("TenFoodTable", null, v, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

    /**
     * Ten equal values, one per food group, for marking a whole day.
     */
    private static int[] all(int v) {
        int[] a = new int[10];
        Arrays.fill(a, v);
        return a;
    }

    /** Main screen, its list button, the list's graph item; user 1 is chosen in the list's menu. */
    private void open(int user) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonList).performClick();
        // The list is built from the intent the main screen actually fired, so it receives the
        // same extras the app would pass.
        list = Robolectric.buildActivity(ListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        if (user == 1) {
            shadowOf(list).clickMenuItem(R.id.menu_user_1);
        }
        shadowOf(list).clickMenuItem(R.id.menu_graph);
        // The graph is built from the list's own intent, after any user chosen in the list's menu.
        toGraph = shadowOf(list).getNextStartedActivity();
        assertEquals(GraphActivity.class.getName(), toGraph.getComponent().getClassName());
        graph = Robolectric.buildActivity(GraphActivity.class, toGraph).setup();
        // Clears the cached menu so the next menu() call builds one for the new graph activity.
        menu = null;
    }

    private void open() {
        open(0);
    }

    /** The options menu as the action bar builds it. */
    private Menu menu() {
        // Built once per opened graph and then reused, so checked and visible states changed by
        // tap stay visible to later calls.
        if (menu == null) {
            menu = new MenuBuilder(graph.get());
            graph.get().onCreateOptionsMenu(menu);
        }
        return menu;
    }

    private void tap(int id) {
        // Calls the handler directly with the item from menu(), as an action-bar tap would.
        graph.get().onOptionsItemSelected(menu().findItem(id));
    }

    private LineChart line() {
        return graph.get().findViewById(R.id.chart2);
    }

    private BarChart2 bars() {
        return graph.get().findViewById(R.id.chart1);
    }

    private String text(int id) {
        return ((TextView) graph.get().findViewById(id)).getText().toString();
    }

    private static String medium(LocalDate d) {
        return d.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM));
    }

    /** The points of user k's line (data set 5 − k). */
    private int[] rates(int user) {
        // User 0 sits at index 5 and user 1 at index 4; Y values are cut to int, so 14.28 reads as
        // 14.
        IDataSet<? extends Entry> set = line().getData().getDataSetByIndex(5 - user);
        int[] r = new int[set.getEntryCount()];
        for (int i = 0; i < r.length; i++) {
            r[i] = (int) set.getEntryForIndex(i).getY();
        }
        return r;
    }

    private BarEntry bar(int group) {
        return (BarEntry) bars().getData().getDataSetByIndex(0).getEntryForIndex(group);
    }

    private List<LimitLine> limits(Chart<?> chart) {
        return chart.getAxisLeft().getLimitLines();
    }

    private void assertHighlight(float x, int dataSet) {
        // Only the first highlight is checked: its x is the period index and its data set is the
        // user's line.
        Highlight[] h = line().getHighlighted();
        assertEquals(x, h[0].getX(), 0f);
        assertEquals(dataSet, h[0].getDataSetIndex());
    }

    // Job 1: rate per week, band and lines, the last week highlighted, the view on the last weeks.
    @Test
    public void opensWithWeeklyRatesAndLastWeekHighlighted() {
        // Seven groups on one day nine weeks back give 7 × 10 / 7 = 10 for that week; a full day
        // this week gives 10 × 10 / 7 = 14.28, read as 14, and the eight weeks between are 0.
        mark(week.minusWeeks(9), 0, 1, 1, 1, 1, 1, 1, 1);
        mark(week, 0, all(1));

        open();

        assertEquals(6, line().getData().getDataSetCount());
        assertArrayEquals(new int[]{10, 0, 0, 0, 0, 0, 0, 0, 0, 14}, rates(0));
        // User 1's line, data set 4, is not visible in this setup.
        assertFalse(line().getData().getDataSetByIndex(4).isVisible());
        IDataSet<? extends Entry> band = line().getData().getDataSetByIndex(0);
        // The band's second point sits at the last week, x 9, at height 90, the same value as the
        // Ideal limit line.
        assertEquals(9f, band.getEntryForIndex(1).getX(), 0f);
        assertEquals(90f, band.getEntryForIndex(1).getY(), 0f);
        List<LimitLine> l = limits(line());
        assertEquals(70f, l.get(0).getLimit(), 0f);
        assertEquals("Target", l.get(0).getLabel());
        assertEquals(90f, l.get(2).getLimit(), 0f);
        assertEquals("Ideal", l.get(2).getLabel());
        assertHighlight(9f, 5);
        // 7.6 of the ten weeks are in view, scrolled to the end
        assertEquals(9.001f * (1 - 7.6f / 10), line().getLowestVisibleX(), 0.001f);
        // The span runs from the Monday of the first marked week to the Sunday that ends the
        // current week.
        assertEquals(medium(week.minusWeeks(9)), text(R.id.textView_date_s2));
        assertEquals(medium(week.plusDays(6)), text(R.id.textView_date_e2));
    }

    // Job 2: the highlighted point's week fills the bar chart; another point refills it.
    @Test
    public void highlightedPointFillsBarChart() {
        // Last week has two groups on Monday and one on Tuesday, 3 marks; this week has 10.
        mark(week.minusWeeks(1), 0, 1, 1);
        mark(week.minusWeeks(1).plusDays(1), 0, 1);
        mark(week, 0, all(1));

        open();

        assertEquals(10, bars().getData().getDataSetByIndex(0).getEntryCount());
        // Group 9 was eaten on one day this week: 1 × 100 / 7 = 14.28, read as 14.
        assertEquals(14f, bar(9).getY(), 0f);
        assertEquals(medium(week), text(R.id.textView_date_s));
        // The end-date text carries a trailing space.
        assertEquals(medium(week.plusDays(6)) + " ", text(R.id.textView_date_e));
        // This week's average is 10 marks of 70, which is 14%.
        assertEquals("Average 14%", limits(bars()).get(1).getLabel());
        // user average over both weeks: 13 marks × 10 / 14 days
        assertEquals("Average 9%", limits(line()).get(1).getLabel());

        // Selects x 0, last week, on user 0's line, and the bar chart refills from that week.
        line().highlightValue(0, 5);

        assertHighlight(0f, 5);
        // Group 0 was eaten on 2 days, 2 × 100 / 7 = 28; group 1 on 1 day, 14; group 2 never.
        assertEquals(28f, bar(0).getY(), 0f);
        assertEquals(14f, bar(1).getY(), 0f);
        assertEquals(0f, bar(2).getY(), 0f);
        assertEquals(medium(week.minusWeeks(1)), text(R.id.textView_date_s));
        // Last week holds 3 marks of 70 possible: 3 × 100 / 70 = 4.3, so the average line sits at
        // 4.
        assertEquals(4f, limits(bars()).get(1).getLimit(), 0f);
    }

    // Job 3: the month item redraws by month and keeps the choice.
    @Test
    public void periodMenuRedrawsAndKeepsUnit() {
        LocalDate month = today.withDayOfMonth(1).minusMonths(2);
        // Ten marks on the first day of the month two months back; the current month makes three
        // points.
        mark(month, 0, all(1));
        open();
        assertEquals("Unit: week", text(R.id.textView_period));

        tap(R.id.menu_g_month);

        // The month choice is stored as the string "1" under GraphMode, which is what reopening
        // reads.
        assertEquals("1", pref.getString("GraphMode", null));
        assertEquals("Unit: month", text(R.id.textView_period));
        // A month's rate is its marks × 10 / its days: in a 31-day month, 100 / 31 = 3.
        assertArrayEquals(new int[]{100 / month.lengthOfMonth(), 0, 0}, rates(0));
        assertHighlight(2f, 5);

        open();
        assertEquals("Unit: month", text(R.id.textView_period));
        assertTrue(menu().findItem(R.id.menu_g_month).isChecked());
    }

    // Job 4: planned marks count in future mode, the span reaches the last planned week and the
    // current week stays highlighted; the list counts them too on return.
    @Test
    public void futureModeCountsPlannedMarks() {
        // Five groups at 1 and three at 10; normal mode leaves the 10s out, so 5 × 10 / 7 = 7.
        mark(week, 0, 1, 1, 1, 1, 1, 10, 10, 10);
        // A lone 10 next week: the week is not counted until future mode is on, so normal mode
        // shows one point.
        mark(week.plusWeeks(1), 0, 10);
        open();
        assertTrue(menu().findItem(R.id.menu_future).isVisible());
        assertArrayEquals(new int[]{7}, rates(0));

        tap(R.id.menu_future);

        assertTrue(Global.bFuture);
        // With the 10s counted this week has 8 marks, 8 × 10 / 7 = 11, and next week's one mark
        // gives 1 × 10 / 7 = 1.
        assertArrayEquals(new int[]{11, 1}, rates(0));
        assertHighlight(0f, 5);
        assertEquals(1, BarChartRenderer2.dispIconIndex);
        // Group 5's bar is stacked as 0 eaten and 14 planned (one day, 100 / 7); its Y is the
        // total of the stack.
        assertArrayEquals(new float[]{0f, 14f}, bar(5).getYVals(), 0f);
        assertEquals(14f, bar(5).getY(), 0f);

        graph.pause().stop().destroy();
        // The list redraws on a cancelled return and now counts the planned marks: 8 of 70 is 11%.
        shadowOf(list).receiveResult(toGraph, Activity.RESULT_CANCELED, null);
        assertEquals("/70 11%", ((TextView) list.findViewById(R.id.list_row_sum_text)).getText().toString());
    }

    // Job 5: with two users, their items hide and show their lines; hiding the highlighted line
    // moves the highlight and the bar chart to the other user. A later starter's own line is
    // highlighted at its last week.
    @Test
    public void userItemsHideAndShowLines() {
        // Two users: Ann, user 0, started two weeks back, and Bob, user 1, last week and this
        // week, which gives a three-week span, x 0 to 2.
        pref.edit().putInt("iNumberOfUsers", 2).putString("sUserName0", "Ann").putString("sUserName1", "Bob").apply();
        mark(week.minusWeeks(2), 0, all(1));
        mark(week.minusWeeks(1), 1, 1);
        mark(week, 1, 1, 1);
        open(1);
        // User 1 was chosen in the list, so its own line, data set 4, is highlighted at its last
        // week, x 2.
        assertHighlight(2f, 4);
        assertEquals("Bob", text(R.id.textViewUserName));
        assertEquals("Ann", menu().findItem(R.id.menu_user_0).getTitle().toString());
        assertTrue(menu().findItem(R.id.menu_user_1).isVisible());
        assertFalse(menu().findItem(R.id.menu_user_2).isVisible());

        // Tapping a user's item twice hides its line and then shows it again.
        tap(R.id.menu_user_0);
        assertFalse(line().getData().getDataSetByIndex(5).isVisible());
        tap(R.id.menu_user_0);
        assertTrue(line().getData().getDataSetByIndex(5).isVisible());

        tap(R.id.menu_user_1);

        assertFalse(line().getData().getDataSetByIndex(4).isVisible());
        // Hiding Bob's highlighted line moves the highlight to Ann's line at the same x; Ann has
        // no marks this week, so group 0's bar is 0.
        assertHighlight(2f, 5);
        assertEquals("Ann", text(R.id.textViewUserName));
        assertEquals(0f, bar(0).getY(), 0f);
    }

    // Job 6: a resume on the same day stays, though another user's point was chosen;
    // on a new day or after a user change elsewhere the app goes back to the main screen.
    @Test
    public void newDayReturnsToMainScreen() {
        pref.edit().putInt("iNumberOfUsers", 2).putString("sUserName1", "Bob").apply();
        mark(week, 0, 1);
        mark(week, 1, 1);
        open();
        // Picking Bob's point changes the shown name, yet the resume below starts nothing.
        line().highlightValue(0, 4);
        assertEquals("Bob", text(R.id.textViewUserName));
        graph.pause().resume();
        assertNull(shadowOf(graph.get()).getNextStartedActivity());
        // A user change made while the graph was paused: on resume the user goes back to 0 and
        // another activity is started.
        Global.iUserId = 1;
        graph.pause().resume();
        assertEquals(0, Global.iUserId);
        assertNotNull(shadowOf(graph.get()).getNextStartedActivity());

        // Moving the stored day back by one day makes the next resume see a new day.
        pref.edit().putString(MainActivity.S_TODAY, today.minusDays(1).toString()).apply();
        graph.pause().resume();

        Intent intent = shadowOf(graph.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, intent.getFlags());
        assertEquals(0, Global.iUserId);
    }

    // Rule: a week's rate is its marks × 10 / 7, whether the user began mid-week or not.
    @Test
    public void weekRateIsOverSevenDays() {
        // Four full days from Thursday give 40 marks; the rate is 40 × 10 / 7 = 57, not 40 × 10 /
        // 4.
        for (int d = 3; d < 7; d++) {
            mark(week.minusWeeks(2).plusDays(d), 0, all(1));
        }
        for (int d = 0; d < 7; d++) {
            // Seven groups on all seven days give 49 marks, 49 × 10 / 7 = 70.
            mark(week.minusWeeks(1).plusDays(d), 0, 1, 1, 1, 1, 1, 1, 1);
        }
        open();
        assertArrayEquals(new int[]{57, 70, 0}, rates(0));
    }

    // Rule: weeks start on the chosen day.
    @Test
    public void weeksStartOnChosenDay() {
        pref.edit().putInt("iFirstDayOfWeek", 7).apply();
        LocalDate sunday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
        // With weeks starting on Sunday (iFirstDayOfWeek 7), the Saturday falls in the previous
        // week and the Sunday opens the current one: two weeks of 10 marks, 14 each.
        mark(sunday.minusDays(1), 0, all(1));
        mark(sunday, 0, all(1));
        open();
        assertArrayEquals(new int[]{14, 14}, rates(0));
        assertEquals(medium(sunday.minusWeeks(1)), text(R.id.textView_date_s2));
        assertEquals(medium(sunday.plusDays(6)), text(R.id.textView_date_e2));
    }

    // Rule: a month runs from its first to its last day.
    @Test
    public void monthSpan() {
        pref.edit().putString("GraphMode", "1").apply();
        LocalDate month = today.withDayOfMonth(1).minusMonths(1);
        mark(month.plusDays(3), 0, all(1));
        open();
        // Ten marks in last month give 100 / its days, and the current month is 0; the start text
        // shows last month's first day and the end text shows this month's last day.
        assertArrayEquals(new int[]{100 / month.lengthOfMonth(), 0}, rates(0));
        assertEquals(medium(month), text(R.id.textView_date_s2));
        assertEquals(medium(today.withDayOfMonth(today.lengthOfMonth())), text(R.id.textView_date_e2));
        assertEquals(medium(today.withDayOfMonth(1)), text(R.id.textView_date_s));
    }

    // Rule: a year runs from 1 January to 31 December.
    @Test
    public void yearSpan() {
        pref.edit().putString("GraphMode", "2").apply();
        LocalDate year = today.withDayOfYear(1).minusYears(1);
        // Forty full days last year give 400 marks: 400 × 10 / 365 = 10 in a 365-day year.
        for (int d = 0; d < 40; d++) {
            mark(year.plusDays(d), 0, all(1));
        }
        open();
        assertArrayEquals(new int[]{4000 / year.lengthOfYear(), 0}, rates(0));
        assertEquals(medium(year), text(R.id.textView_date_s2));
        assertEquals(medium(today.withDayOfYear(1).plusYears(1).minusDays(1)), text(R.id.textView_date_e2));
    }

    // Rule: a week with every group eaten every day scores 100 and gets the circle.
    @Test
    public void weekWithAllGroupsEaten() {
        for (int d = 0; d < 7; d++) {
            // Value 11 on the first day still counts as one mark per group, which the 100 rate
            // shows: 70 × 10 / 7.
            mark(week.minusWeeks(1).plusDays(d), 0, all(d == 0 ? 11 : 1));
        }
        open();
        line().highlightValue(0, 5);
        IDataSet<? extends Entry> set = line().getData().getDataSetByIndex(5);
        assertEquals(100f, set.getEntryForIndex(0).getY(), 0f);
        // Only the full week's point carries the icon; the current week, x 1, has none.
        assertNotNull(set.getEntryForIndex(0).getIcon());
        assertNull(set.getEntryForIndex(1).getIcon());
        assertEquals(100f, bar(9).getY(), 0f);
        assertEquals("Average 100%", limits(bars()).get(1).getLabel());
    }
}
