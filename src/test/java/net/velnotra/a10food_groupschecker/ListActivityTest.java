/*
 * Robolectric tests for the weekly list screen. Each test opens ListActivity with a "date" extra,
 * or through the main screen, writes records directly into TenFoodTable and reads back the table,
 * colours, header, menus and dialogs. The row and cell helpers address the table by position: rows
 * 0–6 are days and row 7 the sums; column 0 is the date, 1–10 the groups, 11 the count and 12 the
 * note. The touch, click and dialog helpers idle the main looper after acting, so posted work is
 * done before the assertions.
 */
package net.velnotra.a10food_groupschecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import com.jakewharton.threetenabp.AndroidThreeTen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Issue 4: the weekly list's jobs, driven through its views, menu and dialogs as the main screen opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class ListActivityTest {
    /**
     * Count-cell backgrounds for the top, middle and low bands, as the band tests check them.
     */
    private static final int GOLD = Color.rgb(251, 243, 200), GREEN = Color.rgb(225, 251, 237), PINK = Color.rgb(251, 225, 225);
    private final Context app = RuntimeEnvironment.getApplication();
    private SharedPreferences sp;
    private LocalDate today, mon;
    private ActivityController<ListActivity> ctl;
    private ListActivity act;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps its roots in a static cache, which would point into an earlier test's files dir.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        Global.iUserId = 0;
        Global.bFuture = false;
        // Globals are static and shared with the activities, so each test starts as user 0 with
        // future mode off and no cached icons.
        Arrays.fill(Global.drUserIcon, null);
        AndroidThreeTen.init(app);
        today = LocalDate.now();
        mon = monday(today);
        sp = app.getSharedPreferences("pref", Context.MODE_PRIVATE);
        // The main screen has settled on today, so the list's onResume stays.
        sp.edit().putString(MainActivity.S_TODAY, today.toString()).commit();
    }

    /** Opens the list as the main screen does: the day shown there goes in as "date". */
    private void open(LocalDate day) {
        open(new Intent(app, ListActivity.class).putExtra("date", day.toString()));
    }

    private void open(Intent intent) {
        // setup runs the activity up to resumed and visible; the idle then runs what it posted.
        ctl = Robolectric.buildActivity(ListActivity.class, intent).setup();
        act = ctl.get();
        idle();
    }

    private static void idle() {
        // Runs main-looper tasks due within one second, so dialogs added by fragment transactions
        // and posted redraws are in place.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static LocalDate monday(LocalDate d) {
        // ISO day values run from 1, Monday, to 7, so subtracting value − 1 days lands on Monday;
        // Thursday (4) minus 3 days, for example.
        return d.minusDays(d.getDayOfWeek().getValue() - 1);
    }

    /** Writes a record for a day and user: the first groups get the values given, the rest 0. */
    private void put(LocalDate d, int user, String note, int... v) {
        ContentValues cv = new ContentValues();
        cv.put("date", d.toString());
        cv.put("userid", user);
        cv.put("note", note);
        // Values are matched to groups in Global.sInternalName order; groups beyond v.length are
        // not put.
        for (int i = 0; i < v.length; i++) cv.put(Global.sInternalName[i], v[i]);
        new TenDBOpenHelper(app).getWritableDatabase().replace("TenFoodTable", null, cv);
    }

    /** A record eating the first n groups. */
    private void eat(LocalDate d, int n) {
        int[] v = new int[10];
        // 1 for the first n groups and 0 for the rest, for user 0 with an empty note.
        Arrays.fill(v, 0, n, 1);
        put(d, 0, "", v);
    }

    // Rows 0..6 are the days, 7 the sum row.
    private TableRow row(int i) {
        // The + 1 skips the table's first child, so row(0) is the first day.
        return (TableRow) ((ViewGroup) act.findViewById(R.id.tableLayout1)).getChildAt(i + 1);
    }

    private View cell(int row, int col, int child) {
        // Child 0 of a cell is the picture or count and child 1 the cross or mark overlay.
        return ((ViewGroup) row(row).getChildAt(col)).getChildAt(child);
    }

    private String count(int row) {
        return text(cell(row, 11, 0));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static int bg(View v) {
        // A background of any type other than ColorDrawable fails this cast.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    private static boolean mark(View v) {
        return ((ImageView) v).getDrawable() != null;
    }

    private String header() {
        return text(act.findViewById(R.id.textView_date2));
    }

    private static String header(LocalDate weekStart) {
        return weekStart.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM));
    }

    private void click(int id) {
        act.findViewById(id).performClick();
        idle();
    }

    private Menu menu() {
        // A fresh menu on each call, so visibility and titles reflect the activity's state at that
        // moment.
        Menu m = new MenuBuilder(act);
        act.onCreateOptionsMenu(m);
        return m;
    }

    private AlertDialog dialog(String tag) {
        // Idles first so a pending transaction has added the fragment; gives null when no fragment
        // has the tag.
        idle();
        DialogFragment f = (DialogFragment) act.getSupportFragmentManager().findFragmentByTag(tag);
        return f == null ? null : (AlertDialog) f.getDialog();
    }

    private static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        idle();
    }

    /** A horizontal fling over the list; dx > 0 is left to right. */
    private void fling(int dx) {
        // Down at x 300, four moves of dx / 4 at 10 ms steps, up at 300 + dx after 40 ms: 400 px
        // in 40 ms is a fast horizontal swipe.
        long t = SystemClock.uptimeMillis();
        act.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 400, 0));
        for (int k = 1; k <= 4; k++) {
            act.onTouchEvent(MotionEvent.obtain(t, t + 10 * k, MotionEvent.ACTION_MOVE, 300 + dx * k / 4, 400, 0));
        }
        act.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300 + dx, 400, 0));
        idle();
    }

    private void shareTarget(String pkg, String label) {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Share";
        ri.activityInfo.nonLocalizedLabel = label;
        ri.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), ri);
    }

    // Job 1
    @Test
    public void showsTheWeekOfTheDateWithCellsCountsNoteAndSums() {
        LocalDate week = mon.minusWeeks(2);
        // Day 0 covers each kind of value. Per the checks below, 1 and 11 count, 10 and 9 are
        // grey-tinted and not counted, 9 and −1 are crossed, and −1 and 0 take the sum row's tint.
        put(week, 0, "rice", 1, 11, 10, 9, -1, 0, 1, 1, 1, 1);
        eat(week.plusDays(2), 10);
        // User 1's record on the same day must not appear while user 0 is selected.
        put(week.plusDays(2), 1, "other user", 1, 1, 1);
        open(week.plusDays(2));

        assertEquals(header(week), header());
        assertEquals(week.format(DateTimeFormatter.ofPattern("dd")) + " " + week.format(DateTimeFormatter.ofPattern("E")), text(row(0).getChildAt(0)));
        int grey = Color.argb(200, 170, 170, 170), base = bg(row(7).getChildAt(0));
        Integer[] tint = {null, null, grey, grey, base, base};
        boolean[] crossed = {false, false, false, true, true, false};
        for (int g = 0; g < tint.length; g++) {
            assertEquals(tint[g] == null ? null : new PorterDuffColorFilter(tint[g], PorterDuff.Mode.SRC_ATOP), ((ImageView) cell(0, g + 1, 0)).getColorFilter());
            assertEquals(crossed[g] ? View.VISIBLE : View.INVISIBLE, cell(0, g + 1, 1).getVisibility());
        }
        // Six counted groups on day 0: the 1 and the 11 plus the four trailing 1s.
        assertEquals("6", count(0));
        assertFalse(mark(cell(0, 11, 1)));
        assertEquals("rice", text(row(0).getChildAt(12)));
        assertEquals("0", count(1));
        assertEquals("10", count(2));
        assertTrue(mark(cell(2, 11, 1)));
        assertEquals("", text(row(2).getChildAt(12)));

        // Group sums add days 0 and 2; group 0 has 1 + 1 = 2 and group 2 only day 2's 1. The total
        // of 16 of 70 gives 22% after truncation.
        String[] sums = {"2", "2", "1", "1", "1", "1", "2", "2", "2", "2", "16"};
        for (int c = 0; c < sums.length; c++) assertEquals(sums[c], text(cell(7, c + 1, 0)));
        assertEquals("/70 22%", text(act.findViewById(R.id.list_row_sum_text)));
    }

    // Job 2
    @Test
    public void movesByButtonsFlingAndDatePicker() {
        open(today);
        View next = act.findViewById(R.id.imageButton_next_week);
        assertEquals(header(mon), header());
        // The next button is hidden on the current week when there are no later records.
        assertEquals(View.INVISIBLE, next.getVisibility());
        click(R.id.imageButton_prev_week);
        assertEquals(header(mon.minusWeeks(1)), header());
        assertEquals(View.VISIBLE, next.getVisibility());
        // A left-to-right fling goes back a week and a right-to-left fling goes forward.
        fling(400);
        assertEquals(header(mon.minusWeeks(2)), header());
        fling(-400);
        assertEquals(header(mon.minusWeeks(1)), header());
        click(R.id.imageButton_next_week);
        assertEquals(header(mon), header());

        LocalDate picked = today.minusDays(60);
        click(R.id.textView_date2);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months in the date picker start at 0, hence the − 1; the list moves to the Monday of the
        // picked day.
        d.updateDate(picked.getYear(), picked.getMonthValue() - 1, picked.getDayOfMonth());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(header(monday(picked)), header());
    }

    // Job 3, with the round trip: OK returns the day and the main screen shows it.
    @Test
    public void okOnATappedDayReturnsItToTheMainScreen() {
        ActivityController<MainActivity> mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainCtl.get();
        idle();
        main.findViewById(R.id.buttonList).performClick();
        ShadowActivity.IntentForResult list = shadowOf(main).getNextStartedActivityForResult();
        // The main screen starts the list for a result, with its list request code.
        assertEquals(Global.i_request_code_main_to_list, list.requestCode);
        open(list.intent);

        // A group cell in the second day row: tapping it asks whether to open that day for input.
        row(1).getChildAt(4).performClick();
        AlertDialog ask = dialog("ask_move_to_input_dialog");
        LocalDate day = mon.plusDays(1);
        assertEquals(day.format(DateTimeFormatter.ofPattern("dd E")), shadowOf(ask).getTitle().toString());
        assertEquals(app.getString(R.string.ask_move_to_input), shadowOf(ask).getMessage().toString());
        press(ask, DialogInterface.BUTTON_POSITIVE);
        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertEquals(day.toString(), shadowOf(act).getResultIntent().getStringExtra("date"));

        // Feeds the list's result back to the main screen; its resume then shows the returned day.
        shadowOf(main).receiveResult(list.intent, shadowOf(act).getResultCode(), shadowOf(act).getResultIntent());
        mainCtl.pause().resume();
        idle();
        assertEquals(day, main.ldCurrent);
    }

    // Job 4
    @Test
    public void aTappedNoteOpensInADialogWhoseCloseReturnsToTheList() {
        put(mon, 0, "rice and miso", 1);
        open(mon);
        // Day 1 has no record, so tapping its note cell opens nothing.
        row(1).getChildAt(12).performClick();
        assertNull(dialog("note_dialog"));

        row(0).getChildAt(12).performClick();
        AlertDialog note = dialog("note_dialog");
        assertEquals("rice and miso", text(note.findViewById(android.R.id.message)));
        // The negative button closes the note, and the next tap opens it again.
        press(note, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(note.isShowing());
        row(0).getChildAt(12).performClick();
        assertTrue(dialog("note_dialog").isShowing());
    }

    // Job 5
    @Test
    public void draggingTheSeparatorSetsTheNoteWidthAndKeepsIt() {
        open(today);
        View sep = act.findViewById(R.id.ivSeparator);
        // The separator is square and has a real size once laid out.
        assertEquals(sep.getHeight(), sep.getWidth());
        assertTrue(sep.getWidth() > 0);
        int table = act.findViewById(R.id.tableLayout1).getWidth();
        int x = sep.getLeft() + sep.getWidth() / 2;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // Drags the separator 60 px to the left: the note column becomes the table width minus the
        // separator's new x.
        int[] xs = {x, x - 60, x - 60};
        for (int i = 0; i < 3; i++) sep.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], xs[i], 10, 0));
        idle();
        int width = table - (x - 60);
        assertEquals(width, sp.getInt("iNoteWidthP", -1));
        assertEquals(width, act.findViewById(R.id.list_title_note).getWidth());
        assertEquals(width, row(3).getChildAt(12).getWidth());

        // Reopening reads iNoteWidthP back, so the sum text takes the same width.
        open(today);
        assertEquals(width, act.findViewById(R.id.list_row_sum_text).getWidth());
    }

    // Job 6
    @Test
    public void sharesTheWeekPictureThroughTheFileProviderInAChooser() throws Exception {
        // A known share target, so the share item builds a chooser instead of the toast.
        shareTarget("com.instagram.android", "Instagram");
        open(today);
        shadowOf(act).clickMenuItem(R.id.menu_share);
        ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(0, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        assertEquals(app.getString(R.string.share), started.intent.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("net.velnotra.a10food_groupschecker.fileprovider", uri.getAuthority());
        try (FileInputStream in = new FileInputStream(new File(app.getFilesDir(), "images/10fgc_ss.jpg"))) {
            // The picture written to files/images is as wide as the table.
            assertEquals(act.findViewById(R.id.tableLayout1).getWidth(), BitmapFactory.decodeStream(in).getWidth());
        }
        Parcelable[] apps = started.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        // The registered package comes first among the chooser's initial intents.
        assertEquals("com.instagram.android", ((Intent) apps[0]).getComponent().getPackageName());
    }

    // Job 6, the mended slip: no known app toasts and leaves the menu answering.
    @Test
    public void shareWithoutAKnownAppToastsAndTheMenuStillAnswers() {
        // A target the share code does not pick: the share shows the not-found toast and starts
        // nothing.
        shareTarget("com.example.notes", "Notes");
        open(today);
        shadowOf(act).clickMenuItem(R.id.menu_share);
        assertEquals(app.getString(R.string.share_app_not_found), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(act).getNextStartedActivity());
        shadowOf(act).clickMenuItem(R.id.menu_search);
        // The search item still starts SearchNotesActivity after the toast.
        assertEquals(SearchNotesActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    // Job 7: search
    @Test
    public void searchResultMovesToThatWeek() {
        open(today);
        shadowOf(act).clickMenuItem(R.id.menu_search);
        ShadowActivity.IntentForResult s = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(SearchNotesActivity.class.getName(), s.intent.getComponent().getClassName());
        assertEquals(Global.i_request_code_list_to_search, s.requestCode);
        LocalDate found = today.minusWeeks(5);
        // A result five weeks back moves the list to that week's Monday.
        shadowOf(act).receiveResult(s.intent, Activity.RESULT_OK, new Intent().putExtra("date", found.toString()));
        idle();
        assertEquals(header(monday(found)), header());
    }

    // Job 7: future mode, from the menu and from the graph screen
    @Test
    public void futureModeCountsPlannedMarksAndFollowsTheGraphScreen() {
        // Values 10, 10, 1 today: normal mode counts only the 1, future mode all three.
        put(today, 0, "", 10, 10, 1);
        open(today);
        int i = today.getDayOfWeek().getValue() - 1;
        assertEquals("1", count(i));
        // A count of 1 is below 7, so the day cell is pink.
        assertEquals(PINK, bg(row(i).getChildAt(0)));
        assertEquals(0xFF646464, ((TextView) row(i).getChildAt(0)).getCurrentTextColor());
        Menu m = menu();
        assertTrue(m.findItem(R.id.menu_future).isVisible());
        // With one user, the user-name item is hidden.
        assertFalse(m.findItem(R.id.menu_user_name).isVisible());

        shadowOf(act).clickMenuItem(R.id.menu_future);
        assertTrue(Global.bFuture);
        assertEquals("3", count(i));

        shadowOf(act).clickMenuItem(R.id.menu_graph);
        ShadowActivity.IntentForResult g = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(GraphActivity.class.getName(), g.intent.getComponent().getClassName());
        assertEquals(Global.i_request_code_list_to_graph, g.requestCode);
        // The graph screen turned future mode off; a cancelled return redraws the list, and the
        // count drops back to 1.
        Global.bFuture = false;
        shadowOf(act).receiveResult(g.intent, Activity.RESULT_CANCELED, null);
        assertEquals("1", count(i));
    }

    @Test
    public void futureItemHiddenWithoutFutureEditingTurnsFutureModeOff() {
        // With future editing off, the item is hidden and a future mode left on from before is
        // switched off on open.
        sp.edit().putBoolean("bUseFutureEdit", false).commit();
        Global.bFuture = true;
        open(today);
        assertFalse(menu().findItem(R.id.menu_future).isVisible());
        assertFalse(Global.bFuture);
    }

    // Job 7: users
    @Test
    public void userMenuSwitchesToThatUsersRowsNamesAndPictures() throws Exception {
        // sDispName1-0 names user 1's group 0, and 1-0.png below is that group's 10 × 20 picture.
        sp.edit().putInt("iNumberOfUsers", 2).putString("sUserName1", "Ken").putString("sDispName1-0", "Beef").commit();
        put(today, 1, "Ken's", 1, 1, 1, 1);
        try (FileOutputStream out = app.openFileOutput("1-0.png", Context.MODE_PRIVATE)) {
            Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        open(today);
        int i = today.getDayOfWeek().getValue() - 1;
        Menu m = menu();
        assertTrue(m.findItem(R.id.menu_user_name).isVisible());
        assertEquals("Ken", m.findItem(R.id.menu_user_1).getTitle().toString());
        assertFalse(m.findItem(R.id.menu_user_2).isVisible());
        // Ken's record is for user 1, so user 0 sees 0 today.
        assertEquals("0", count(i));

        shadowOf(act).clickMenuItem(R.id.menu_user_1);
        assertEquals(1, Global.iUserId);
        assertEquals("4", count(i));
        assertEquals("Ken's", text(row(i).getChildAt(12)));
        assertEquals("Beef", text(act.findViewById(R.id.list_title_0)));
        Bitmap pic = ((BitmapDrawable) ((ImageView) cell(i, 1, 0)).getDrawable()).getBitmap();
        // The picture keeps its 10 × 20 proportions: width is half the height.
        assertEquals(pic.getHeight() / 2, pic.getWidth());
    }

    // Job 8
    @Test
    public void onANewDayTheListGoesBackToTheMainScreen() {
        open(today);
        Global.iUserId = 1;
        Global.bFuture = true;
        // Moving the stored day back makes the resume see a new day; it clears the user and future
        // mode and returns to the main screen with CLEAR_TOP | SINGLE_TOP.
        sp.edit().putString(MainActivity.S_TODAY, today.minusDays(1).toString()).commit();
        ctl.pause().resume();
        Intent back = shadowOf(act).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
        assertEquals(0, Global.iUserId);
        assertFalse(Global.bFuture);
    }

    // Rule: daily counts 10 gold with the mark, 7..9 green, below pink; group sums by n of 7 the same on n * 10 / 7.
    @Test
    public void countBandsColourDaysAndGroups() {
        LocalDate week = mon.minusWeeks(1);
        int[] perDay = {10, 10, 10, 10, 9, 7, 6};
        // Days with n groups eaten give per-group day counts of 7, 7, 7, 7, 7, 7, 6, 5, 5, 4.
        for (int d = 0; d < 7; d++) eat(week.plusDays(d), perDay[d]);
        open(week);
        int[] dayBg = {GOLD, GOLD, GOLD, GOLD, GREEN, GREEN, PINK};
        for (int d = 0; d < 7; d++) {
            assertEquals(dayBg[d], bg(cell(d, 11, 0)));
            assertEquals(perDay[d] == 10, mark(cell(d, 11, 1)));
        }
        // eaten on 7, 7, 7, 7, 7, 7, 6, 5, 5, 4 days of 7
        int[] groupBg = {GOLD, GOLD, GOLD, GOLD, GOLD, GOLD, GREEN, GREEN, GREEN, PINK};
        // On the n × 10 / 7 scale, 7 days give 10 (gold with the mark), 6 give 8 and 5 give 7
        // (green), and 4 give 5 (pink).
        for (int g = 0; g < 10; g++) {
            assertEquals(groupBg[g], bg(cell(7, g + 1, 0)));
            assertEquals(g < 6, mark(cell(7, g + 1, 1)));
        }
        // 10 × 4 + 9 + 7 + 6 = 62 of 70, between 49 and 63, so green.
        assertEquals("62", text(cell(7, 11, 0)));
        assertEquals(GREEN, bg(cell(7, 11, 0)));
    }

    // Rule: the week total is gold from 63 of 70, green from 49.
    @Test
    public void weekTotalBandsAt63And49() {
        // Week totals of 63, 49 and 48: the gold bound, the green bound and one below green.
        int[][] weeks = {{10, 10, 10, 10, 10, 10, 3}, {10, 10, 10, 10, 9, 0, 0}, {10, 10, 10, 10, 8, 0, 0}};
        int[] expected = {GOLD, GREEN, PINK};
        for (int w = 0; w < weeks.length; w++) {
            LocalDate week = mon.minusWeeks(w + 1);
            for (int d = 0; d < 7; d++) eat(week.plusDays(d), weeks[w][d]);
            open(week);
            assertEquals(expected[w], bg(cell(7, 11, 0)));
        }
    }

    // Rule: the week starts on iFirstDayOfWeek (ISO: 1 Monday .. 7 Sunday).
    @Test
    public void weekStartsOnTheSetFirstDay() {
        LocalDate wed = mon.minusWeeks(2).plusDays(2);
        sp.edit().putInt("iFirstDayOfWeek", 7).commit();
        open(wed);
        // With weeks starting on Sunday, a Wednesday belongs to the week from the Sunday three
        // days before.
        assertEquals(header(wed.minusDays(3)), header());
        assertTrue(text(row(0).getChildAt(0)).endsWith("Sun"));
        sp.edit().putInt("iFirstDayOfWeek", 3).commit();
        open(wed.minusDays(1));
        // With weeks starting on Wednesday, a Tuesday belongs to the week from the Wednesday
        // before, and a Wednesday starts its own week.
        assertEquals(header(wed.minusDays(7)), header());
        open(wed);
        assertEquals(header(wed), header());
    }

    // Rule: navigation stops at the week of the latest marked day of any user (or today's week).
    @Test
    public void navigationStopsAtTheWeekOfTheLatestRecordOfAnyUser() {
        // User 1 has one mark in two weeks' time; the record four weeks out has a note but no
        // marks, and it does not move the stop.
        put(mon.plusWeeks(2).plusDays(3), 1, "", 0, 1);
        put(mon.plusWeeks(4), 0, "nothing marked");
        open(today);
        View next = act.findViewById(R.id.imageButton_next_week);
        assertEquals(View.VISIBLE, next.getVisibility());
        click(R.id.imageButton_next_week);
        click(R.id.imageButton_next_week);
        assertEquals(header(mon.plusWeeks(2)), header());
        assertEquals(View.INVISIBLE, next.getVisibility());
        fling(-400);
        assertEquals(header(mon.plusWeeks(2)), header());

        open(mon.plusWeeks(6));
        // Opening on a later date is held back to the stop week.
        assertEquals(header(mon.plusWeeks(2)), header());
    }

    // Rule: a cancelled or closed ask keeps the list, returns nothing and lets the next tap ask again.
    @Test
    public void cancelledOrClosedAskKeepsTheListAndAsksAgain() {
        open(today);
        row(0).getChildAt(1).performClick();
        // Cancelling removes the dialog fragment, so the lookup then finds nothing.
        dialog("ask_move_to_input_dialog").cancel();
        idle();
        assertNull(dialog("ask_move_to_input_dialog"));
        row(1).getChildAt(2).performClick();
        // The neutral button closes the ask without finishing the list or setting a result.
        press(dialog("ask_move_to_input_dialog"), DialogInterface.BUTTON_NEUTRAL);
        assertFalse(act.isFinishing());
        assertNull(shadowOf(act).getResultIntent());
        row(2).getChildAt(3).performClick();
        assertNotNull(dialog("ask_move_to_input_dialog"));
    }
}
