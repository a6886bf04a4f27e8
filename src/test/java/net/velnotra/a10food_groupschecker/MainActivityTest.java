/*
 * Robolectric tests that drive the main screen through its buttons, swipes, menu, dialogs and
 * activity results, then check what lands in TenFoodTable, the "pref" preferences, broadcasts,
 * toasts and the static fields of Global. Each test seeds rows through its own TenDBOpenHelper and
 * preferences before start() builds the activity, so the activity reads that data on creation.
 * After every click, press, swipe or resume, the helpers idle the main looper so posted work and
 * dialog fragments settle before anything is asserted. Global's statics are reset before each test
 * because they outlive both the activity and the test method.
 */
package net.velnotra.a10food_groupschecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.ads.AdView;
import com.jakewharton.threetenabp.AndroidThreeTen;

import net.velnotra.a10food_groupschecker.databinding.ActivityMainBinding;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.threeten.bp.LocalDate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Issue 3: the main screen's jobs, driven through its views, menu and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Application context from Robolectric, shared by the preferences, the icon file, the database
     * helper and string lookups, so the tests and the activity see the same storage.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private SharedPreferences sp;
    private LocalDate today;
    /**
     * Kept so tests can pause, resume, send a new intent to or save the state of the same activity
     * instance that start() created.
     */
    private ActivityController<MainActivity> ctl;
    private MainActivity act;
    private ActivityMainBinding b;
    /**
     * Opened per test on the application context to seed and read rows directly, and closed in
     * tearDown.
     */
    private TenDBOpenHelper helper;

    @Before
    public void setUp() {
        // Global fields are static, so without these resets a user id of 1 or future mode set by
        // an earlier test would carry into the next one.
        Global.iUserId = 0;
        Global.bFuture = false;
        // Emptied so the users-screen test can see which icon slots the activity fills again.
        Arrays.fill(Global.drUserIcon, null);
        // ThreeTenABP must be initialised before LocalDate.now() can read the time-zone data it
        // needs.
        AndroidThreeTen.init(app);
        today = LocalDate.now();
        // The same preferences file the activity reads; tests write keys here to change its
        // behaviour and read flags back.
        sp = app.getSharedPreferences("pref", Context.MODE_PRIVATE);
        helper = new TenDBOpenHelper(app);
    }

    @After
    public void tearDown() {
        helper.close();
    }

    private void start() {
        // setup() runs the activity through create, start, post-create, resume and visible in one
        // call.
        ctl = Robolectric.buildActivity(MainActivity.class).setup();
        act = ctl.get();
        // Binds to the root layout_main view so the tests get typed access to every view on the
        // screen.
        b = binding(act);
        idle();
    }

    private static ActivityMainBinding binding(Activity a) {
        return ActivityMainBinding.bind(a.findViewById(R.id.layout_main));
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /**
     * Builds one placeholder per value, plus a final one for the date. For example, row(d, "meat,
     * egg", 0, 10) runs "insert into TenFoodTable (meat, egg, date) values (?, ?, ?)" with args 0,
     * 10 and the ISO date. Columns not listed, userid among them, keep the table defaults.
     */
    private void row(LocalDate d, String columns, Object... values) {
        // The copy has one extra slot at the end for the date string.
        Object[] args = Arrays.copyOf(values, values.length + 1);
        args[values.length] = d.toString();
        helper.getWritableDatabase().execSQL("insert into TenFoodTable (" + columns + ", date) values ("
                + "?, ".repeat(values.length) + "?)", args);
    }

    /**
     * Reads a single column for the given day and the current Global.iUserId, returned as a
     * string, such as "-1". A null result means no row exists for that day and user, which is how
     * the tests prove that nothing was written.
     */
    private String db(LocalDate d, String column) {
        try (Cursor c = helper.getReadableDatabase().rawQuery("select " + column
                + " from TenFoodTable where date = ? and userid = ?", new String[]{d.toString(), String.valueOf(Global.iUserId)})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Idles first so that a pending fragment transaction is committed. Returns null when no dialog
     * fragment carries the tag, letting a test assert that a dialog was not shown.
     */
    private AlertDialog fragmentDialog(String tag) {
        idle();
        DialogFragment f = (DialogFragment) act.getSupportFragmentManager().findFragmentByTag(tag);
        return f == null ? null : (AlertDialog) f.getDialog();
    }

    /**
     * The which argument is a DialogInterface button constant; idling afterwards lets the button's
     * handler finish its posted work.
     */
    private static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        idle();
    }

    /**
     * All the clicks run before a single idle, so the repeated taps are handled in order and only
     * then is queued work drained.
     */
    private void click(View v, int times) {
        for (int i = 0; i < times; i++) v.performClick();
        idle();
    }

    /** Down, two moves dx apart and up, 10 ms each, along v. */
    private static void swipe(View v, int x, int y, int dx) {
        // Events are stamped t, t+10, t+20 and t+30 ms at x, x+dx, x+2dx and x+3dx. With x=20 and
        // dx=90 the finger goes 20, 110, 200, 290, a 270 px move to the right. With dx=0 every
        // event lands on the same point, so the gesture acts as a tap.
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], x + dx * i, y, 0));
        }
        idle();
    }

    /**
     * Pausing first makes the activity go through onResume again, so it reloads the preferences or
     * rows a test changed after start.
     */
    private void resume() {
        ctl.pause().resume();
        idle();
    }

    // Job 1
    @Test
    public void showsTodaysGroupsCountAndNote() throws Exception {
        // Meat 1 counts as eaten; egg -1 and milk 10 do not, which is why the score below is 1/10.
        row(today, "meat, egg, milk, note", 1, -1, 10, "Rice and fish");
        // The keys follow user-group numbering: "sDispName0-0" renames the first group for user 0.
        // The note is set to 20 sp and at most 2 lines.
        sp.edit().putString("sDispName0-0", "Beef").putFloat("fNoteTextSize", 20f).putInt("iNoteMaxLinesP", 2).apply();
        Bitmap own = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
        // Egg's own icon file for user 0. The 3-pixel width checked after start proves the screen
        // loaded this file in place of the built-in icon.
        try (FileOutputStream out = app.openFileOutput("0-1.png", Context.MODE_PRIVATE)) {
            own.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        start();
        assertEquals(today, act.ldCurrent);
        assertEquals("Beef", b.textViewLabelMeat.getText().toString());
        assertEquals(app.getString(R.string.milk), b.textViewLabelMilk.getText().toString());
        // Meat at 1 shows no colour filter; egg at -1 is filtered and shows dlEgg; milk at 10
        // shows ivFMilk.
        assertEquals(3, ((BitmapDrawable) b.imageButtonEgg.getDrawable()).getBitmap().getWidth());
        assertNull(b.imageButtonMeat.getColorFilter());
        assertNotNull(b.imageButtonEgg.getColorFilter());
        assertEquals(View.VISIBLE, b.dlEgg.getVisibility());
        assertEquals(View.INVISIBLE, b.dlMeat.getVisibility());
        assertEquals(View.VISIBLE, b.ivFMilk.getVisibility());
        assertEquals("1/10", b.textViewAssessment.getText().toString());
        assertNull(b.imageViewHanamaru.getDrawable());
        assertEquals("Rice and fish", b.textViewNote.getText().toString());
        assertEquals(2, b.textViewNote.getMaxLines());
        // The text size in pixels is the sp value times scaledDensity; 0.5 px tolerance covers
        // rounding.
        assertEquals(20f * app.getResources().getDisplayMetrics().scaledDensity, b.textViewNote.getTextSize(), 0.5f);
        // On today, outside future mode, there is no later day to go to.
        assertEquals(View.INVISIBLE, b.imageButtonNextDay.getVisibility());

        // A maximum of 0 lines makes the note view GONE after the resume.
        sp.edit().putInt("iNoteMaxLinesP", 0).apply();
        // Sets every one of the ten groups to 1 on every row, which gives 10/10 and a drawable in
        // imageViewHanamaru.
        helper.getWritableDatabase().execSQL("update TenFoodTable set egg = 1, milk = 1, oil = 1, fish = 1,"
                + " soybean = 1, gyvegetable = 1, potato = 1, fruit = 1, seaweed = 1");
        resume();
        assertEquals("10/10", b.textViewAssessment.getText().toString());
        assertNotNull(b.imageViewHanamaru.getDrawable());
        assertEquals(View.GONE, b.textViewNote.getVisibility());
    }

    // Job 2
    @Test
    public void tapRecordsGroupAndTellsWidget() {
        start();
        click(b.imageButtonMeat, 1);
        assertEquals("1", db(today, "meat"));
        assertEquals("1/10", b.textViewAssessment.getText().toString());
        // Picks the first broadcast with the date-changed action; its explicit component must be
        // HomeWidget.
        Intent sent = shadowOf(act.getApplication()).getBroadcastIntents().stream()
                .filter(i -> Global.A10FGC_DATE_CHANGED.equals(i.getAction())).findFirst().orElse(null);
        assertNotNull(sent);
        assertEquals(HomeWidget.class.getName(), sent.getComponent().getClassName());
    }

    // Job 3
    @Test
    public void lockedDayAsksThenAllowsUntilAnotherDay() {
        start();
        // Three days back is the first day the default lock covers, as lockByDays shows.
        click(b.imageButtonPrevDay, 3);
        click(b.imageButtonFish, 1);
        // A tap on a locked day writes nothing and opens the "ask_allow_edit" dialog instead.
        assertNull(db(today.minusDays(3), "fish"));
        press(fragmentDialog("ask_allow_edit"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("1", db(today.minusDays(3), "fish"));
        // Once allowed, the next tap moves the value from 1 to -1 without asking again.
        click(b.imageButtonFish, 1);
        assertEquals("-1", db(today.minusDays(3), "fish"));
        // Leaving the day and coming back drops the permission, so the day is locked once more.
        click(b.imageButtonPrevDay, 1);
        click(b.imageButtonNextDay, 1);
        assertTrue(act.isLocked(act.ldCurrent));
    }

    // Job 4
    @Test
    @Config(qualifiers = "xhdpi") // a group button is wide enough for a swipe inside it
    public void movesBetweenDaysByButtonsPickerAndSwipe() {
        // On fresh preferences the first check reports a new day; after start the current day is
        // stored, so the check turns false.
        assertTrue(MainActivity.isNewDay(sp));
        start();
        assertFalse(MainActivity.isNewDay(sp));
        click(b.imageButtonPrevDay, 2);
        assertEquals(today.minusDays(2), act.ldCurrent);
        click(b.imageButtonNextDay, 1);
        assertEquals(today.minusDays(1), act.ldCurrent);

        b.textViewDate.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestDialog();
        LocalDate d = LocalDate.of(2024, 2, 29);
        // DatePicker months are zero-based, so February is passed as 1.
        picker.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        press(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals(d, act.ldCurrent);

        // A 270 px drag to the right over the content, just inside its second child, moves one day
        // back.
        swipe(b.MyContent, 20, b.MyContent.getChildAt(1).getTop() + 5, 90);
        assertEquals(d.minusDays(1), act.ldCurrent);

        // A new day brings the screen back to today; past today only in future mode.
        sp.edit().putString(MainActivity.S_TODAY, "2000-01-01").apply();
        // A stored day in the past makes the resume treat this as a new day and jump back to
        // today.
        resume();
        assertEquals(today, act.ldCurrent);
        assertFalse(MainActivity.isNewDay(sp));
        assertEquals(View.INVISIBLE, b.imageButtonNextDay.getVisibility());
        // performClick fires the listener even on an invisible view, so staying on today shows the
        // activity itself refuses to go past today outside future mode.
        click(b.imageButtonNextDay, 1);
        assertEquals(today, act.ldCurrent);

        // A swipe over a group button or the note changes the day only; a tap there still records.
        swipe(b.imageButtonEgg, 5, 5, 40);
        assertEquals(today.minusDays(1), act.ldCurrent);
        assertNull(db(today.minusDays(1), "egg"));
        // A leftward drag over the note goes forward a day; the latest dialog is still the date
        // picker, so no note dialog opened.
        swipe(b.textViewNote, 130, 5, -40);
        assertEquals(today, act.ldCurrent);
        assertSame(picker, ShadowAlertDialog.getLatestAlertDialog());
        // With dx 0 the gesture over the egg button is a tap, and it records egg as 1.
        swipe(b.imageButtonEgg, 5, 5, 0);
        assertEquals("1", db(today, "egg"));
        // The static time stamp becomes positive once this is called.
        MainActivity.avoid_inter_few_sec();
        assertTrue(MainActivity.lAvoidInterMillis > 0);
    }

    // Job 5
    @Test
    public void noteIsEditedAndShownOnLockedDay() {
        start();
        // Today is unlocked, so tapping the note opens the editor directly, and its view is an
        // EditTextField.
        b.textViewNote.performClick();
        AlertDialog editor = ShadowAlertDialog.getLatestAlertDialog();
        EditText et = (EditText) shadowOf(editor).getView();
        assertTrue(et instanceof EditTextField);
        et.setText("Natto");
        // The editor draws no clear button, so a tap at its right edge keeps the text.
        et.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, et.getWidth() - 1, et.getHeight() / 2f, 0));
        assertEquals("Natto", et.getText().toString());
        press(editor, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Natto", db(today, "note"));
        assertEquals("Natto", b.textViewNote.getText().toString());

        // Five days back is locked, so tapping there opens the read-only "show_note" viewer with
        // the stored text; its positive button leads on to the editor.
        row(today.minusDays(5), "note", "Old note");
        click(b.imageButtonPrevDay, 5);
        b.textViewNote.performClick();
        AlertDialog shown = fragmentDialog("show_note");
        assertEquals("Old note", ((TextView) shown.findViewById(android.R.id.message)).getText().toString());
        press(shown, DialogInterface.BUTTON_POSITIVE);
        AlertDialog editor2 = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(editor2.isShowing());
        ((EditText) shadowOf(editor2).getView()).setText("New note");
        press(editor2, DialogInterface.BUTTON_POSITIVE);
        assertEquals("New note", db(today.minusDays(5), "note"));
    }

    // Job 6
    @Test
    public void longTapShowsDescription() {
        start();
        // A long press opens a dialog titled with the group name and showing its description, and
        // shares the button's bitmap through Global.bmpDesc.
        b.imageButtonMeat.performLongClick();
        idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.meat), shadowOf(d).getTitle().toString());
        assertEquals(app.getString(R.string.meat_desc), ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        assertSame(((BitmapDrawable) b.imageButtonMeat.getDrawable()).getBitmap(), Global.bmpDesc);
        // The description lives in a platform fragment, so it is looked up through
        // getFragmentManager rather than the support manager.
        assertNotNull(act.getFragmentManager().findFragmentByTag("description"));

        press(d, DialogInterface.BUTTON_NEGATIVE);
        // "sDesc0-1" overrides egg's built-in description for user 0, and the next long press
        // shows it.
        sp.edit().putString("sDesc0-1", "Boiled eggs count").apply();
        b.imageButtonEgg.performLongClick();
        idle();
        d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Boiled eggs count", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
    }

    // Job 7
    @Test
    public void usersAndFutureModeFromMenuSurviveRecreation() {
        // Two users, so the menu shows the user section with the second user named "Bob" and the
        // third slot hidden.
        sp.edit().putInt("iNumberOfUsers", 2).putString("sUserName1", "Bob").apply();
        start();
        // A PopupMenu supplies an empty Menu for onCreateOptionsMenu to fill, so item visibility,
        // titles and checks can be read.
        Menu menu = new PopupMenu(act, b.buttonList).getMenu();
        act.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.menu_user_name).isVisible());
        assertEquals("Bob", menu.findItem(R.id.menu_user_1).getTitle().toString());
        assertFalse(menu.findItem(R.id.menu_user_2).isVisible());
        assertNotNull(menu.findItem(R.id.menu_user_1).getIcon());

        assertTrue(menu.findItem(R.id.menu_user_0).isChecked());

        // Choosing user 1 sets Global.iUserId, so db() now reads user 1's rows, and the next menu
        // build checks that user.
        shadowOf(act).clickMenuItem(R.id.menu_user_1);
        assertEquals(1, Global.iUserId);
        act.onCreateOptionsMenu(menu = new PopupMenu(act, b.buttonList).getMenu());
        assertTrue(menu.findItem(R.id.menu_user_1).isChecked());
        click(b.imageButtonMeat, 1);
        assertEquals("1", db(today, "meat"));
        // Future mode on lets the next-day button go past today.
        shadowOf(act).clickMenuItem(R.id.menu_future);
        assertTrue(Global.bFuture);
        click(b.imageButtonNextDay, 1);
        assertEquals(today.plusDays(1), act.ldCurrent);

        // Saved state is the only source here, since the statics are reset before the new activity
        // is built; it restores the user, future mode and the day past today.
        Bundle state = new Bundle();
        ctl.saveInstanceState(state);
        Global.iUserId = 0;
        Global.bFuture = false;
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        assertEquals(1, Global.iUserId);
        assertTrue(Global.bFuture);
        assertEquals(today.plusDays(1), again.ldCurrent);

        // With future editing switched off in preferences, the resume clears future mode and
        // brings the screen back to today.
        sp.edit().putBoolean("bUseFutureEdit", false).apply();
        resume();
        assertFalse(Global.bFuture);
        assertEquals(today, act.ldCurrent);
    }

    // Job 8
    @Test
    public void opensOtherScreensWithRequestCodesAndTakesResults() {
        start();
        click(b.imageButtonPrevDay, 1);
        b.buttonList.performClick();
        // The list screen receives the current day as a "date" extra and is started for a result.
        Intent list = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(ListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(today.minusDays(1).toString(), list.getStringExtra("date"));
        // Future mode is set first, so a returned date three days ahead can be shown.
        Global.bFuture = true;
        shadowOf(act).receiveResult(list, Activity.RESULT_OK, new Intent().putExtra("date", today.plusDays(3).toString()));
        resume();
        assertEquals(today.plusDays(3), act.ldCurrent);

        int[] items = {R.id.menu_search, R.id.menu_title_icon, R.id.menu_user_setting, R.id.menu_first_day_of_week,
                R.id.menu_edit_restriction, R.id.menu_note_setting, R.id.menu_notification, R.id.menu_sound_volume, R.id.menu_version};
        Class<?>[] screens = {SearchNotesActivity.class, TitleIconActivity.class, UserActivity.class, FirstDayOfWeek.class,
                EdRestActivity.class, NoteActivity.class, NotificationActivity.class, SetSoundVolumeActivity.class, VersionActivity.class};
        // Only search, title icon and users are started for a result, with codes 2, 3 and 4;
        // Robolectric records -1 for screens opened with a plain startActivity.
        int[] codes = {2, 3, 4, -1, -1, -1, -1, -1, -1};
        for (int i = 0; i < items.length; i++) {
            shadowOf(act).clickMenuItem(items[i]);
            org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
            assertEquals(screens[i].getName(), started.intent.getComponent().getClassName());
            assertEquals(codes[i], started.requestCode);
        }

        // Back from the users screen with fewer users: icons rebuilt, user 0 again.
        Global.iUserId = 1;
        // A cancelled return from the users screen still makes the activity rebuild its user
        // icons. With the default single user, only slot 0 is filled and the selection falls back
        // to user 0.
        shadowOf(act).clickMenuItem(R.id.menu_user_setting);
        Intent users = shadowOf(act).getNextStartedActivityForResult().intent;
        shadowOf(act).receiveResult(users, Activity.RESULT_CANCELED, null);
        resume();
        assertEquals(0, Global.iUserId);
        assertNotNull(Global.drUserIcon[0]);
        assertNull(Global.drUserIcon[1]);
    }

    // Job 9
    @Test
    public void exportsAndImportsCsvThroughFilePicker() throws Exception {
        // Today's row belongs to user 0 and yesterday's to user 1, so the export, run as user 0,
        // must hold only today's row.
        row(today, "meat, note, userid", 1, "Toast", 0);
        row(today.minusDays(1), "fish, userid", 1, 1);
        start();
        Uri out = Uri.parse("content://picked/export.csv");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // Captures every byte the activity writes to the picked document.
        shadowOf(act.getContentResolver()).registerOutputStream(out, written);
        shadowOf(act).clickMenuItem(R.id.menu_export);
        Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, pick.getAction());
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(out));
        // Polls until the toast appears, since the write may finish after posted work.
        waitForToast(R.string.main_export_done);
        String csv = written.toString("UTF-8");
        // A header of twelve columns ending in CRLF, then counts in group order and the note in
        // double quotes.
        assertTrue(csv, csv.startsWith("date,meat,egg,milk,oil,fish,soybean,gyvegetable,potato,fruit,seaweed,note\r\n"));
        assertTrue(csv, csv.contains(today + ",1,0,0,0,0,0,0,0,0,0,\"Toast\""));
        assertFalse(csv, csv.contains(today.minusDays(1).toString()));

        Uri in = Uri.parse("content://picked/import.csv");
        // Importing overwrites today's row for the current user with meat 0, egg 1 and the note
        // "Bread", which the screen shows after the resume.
        byte[] file = ("date,meat,egg,milk,oil,fish,soybean,gyvegetable,potato,fruit,seaweed,note\r\n"
                + today + ",0,1,0,0,0,0,0,0,0,0,\"Bread\"\r\n").getBytes(StandardCharsets.UTF_8);
        shadowOf(act.getContentResolver()).registerInputStreamSupplier(in, () -> new ByteArrayInputStream(file));
        shadowOf(act).clickMenuItem(R.id.menu_import);
        pick = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(in));
        waitForToast(R.string.main_import_done);
        assertEquals("Bread", b.textViewNote.getText().toString());
        assertEquals("1", db(today, "egg"));
    }

    // A failed write is no success; an unreadable count skips its row, and fields without a food
    // header are ignored.
    @Test
    public void csvWriteFailureAndUnreadableRows() throws Exception {
        row(today, "meat", 1);
        start();
        Uri out = Uri.parse("content://picked/full.csv");
        // Every write throws, so the export has to end with the failure toast.
        shadowOf(act.getContentResolver()).registerOutputStream(out, new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("No space left on device");
            }
        });
        shadowOf(act).clickMenuItem(R.id.menu_export);
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(out));
        waitForToast(R.string.main_export_failed);

        Uri in = Uri.parse("content://picked/rows.csv");
        // The last header is "memo", not a food, so the "lunch" field under it is ignored while
        // egg 1 is still imported. The second row's "yes" is not a count, so that whole row is
        // skipped and the bad-data toast is shown.
        byte[] file = ("date,meat,egg,milk,oil,fish,soybean,gyvegetable,potato,fruit,seaweed,memo\r\n"
                + today + ",0,1,0,0,0,0,0,0,0,0,lunch,\r\n"
                + today.minusDays(1) + ",0,yes,0,0,0,0,0,0,0,0,\r\n").getBytes(StandardCharsets.UTF_8);
        shadowOf(act.getContentResolver()).registerInputStreamSupplier(in, () -> new ByteArrayInputStream(file));
        shadowOf(act).clickMenuItem(R.id.menu_import);
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(in));
        waitForToast(R.string.main_import_bad_date);
        assertEquals("1", db(today, "egg"));
        assertNull(db(today.minusDays(1), "egg"));
    }

    /**
     * Waits up to 200 rounds of 25 ms, about 5 s, idling the main looper each round so results
     * posted back from background work can run; the final assertion reports the mismatch if the
     * toast never came.
     */
    private void waitForToast(int id) throws InterruptedException {
        String want = app.getString(id);
        for (int i = 0; i < 200 && !want.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(25);
            idle();
        }
        assertEquals(want, ShadowToast.getTextOfLatestToast());
    }

    // Job 10
    @Test
    public void widgetAndReminderLaunchesShowToday() {
        start();
        // User 1 on yesterday, so the widget launch below has both a user and a day to reset.
        Global.iUserId = 1;
        click(b.imageButtonPrevDay, 1);
        ctl.pause();
        // Delivered while paused, as a real relaunch from the widget would be; the resume then
        // returns to user 0 and today.
        ctl.newIntent(new Intent(app, MainActivity.class).putExtra(Global.s_from_widget, true));
        ctl.resume();
        idle();
        assertEquals(0, Global.iUserId);
        assertEquals(today, act.ldCurrent);

        click(b.imageButtonPrevDay, 1);
        // Both flags make the resume show today, and each is cleared back to false once it is
        // used.
        sp.edit().putBoolean("force_show_today", true).putBoolean("notification_launch", true).apply();
        resume();
        assertEquals(today, act.ldCurrent);
        assertFalse(sp.getBoolean("force_show_today", true));
        assertFalse(sp.getBoolean("notification_launch", true));
    }

    // Job 11 and issue 7 job 3: the banner slot and the reminder armed at start.
    @Test
    public void startPlacesBannerAndArmsReminder() {
        start();
        // The banner is the first child placed in the container and carries the banner unit id
        // from resources.
        AdView ad = (AdView) b.adViewContainer.getChildAt(0);
        assertEquals(app.getString(R.string.ad_unit_id_banner), ad.getAdUnitId());
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Start schedules an alarm, which is read back from the shadow AlarmManager.
        assertNotNull(shadowOf(am).getNextScheduledAlarm());
    }

    // Rule: the value cycle, planned values keeping their plan, and the plan toggle on later days.
    @Test
    public void valueCycleKeepsPlans() {
        // Meat starts at 0 and egg at the planned value 10.
        row(today, "meat, egg", 0, 10);
        start();
        String[] meat = {"1", "-1", "0"};
        // Taps cycle 0, 1, -1, 0; a planned value keeps its plan and adds the step, so egg goes
        // 10+1=11, 10-1=9 and back to 10.
        String[] egg = {"11", "9", "10"};
        for (int i = 0; i < 3; i++) {
            click(b.imageButtonMeat, 1);
            click(b.imageButtonEgg, 1);
            assertEquals(meat[i], db(today, "meat"));
            assertEquals(egg[i], db(today, "egg"));
        }
        assertEquals(View.VISIBLE, b.ivFEgg.getVisibility());
        // The planned egg does not count in normal mode, making 0/10; in future mode it counts,
        // giving 1/10.
        assertEquals("0/10", b.textViewAssessment.getText().toString());
        shadowOf(act).clickMenuItem(R.id.menu_future);
        assertEquals("1/10", b.textViewAssessment.getText().toString());
        // On a later day in future mode, a tap toggles the plan: milk goes 0 to 10 and back to 0.
        click(b.imageButtonNextDay, 1);
        click(b.imageButtonMilk, 1);
        assertEquals("10", db(today.plusDays(1), "milk"));
        click(b.imageButtonMilk, 1);
        assertEquals("0", db(today.plusDays(1), "milk"));
    }

    // Rule: the lock by days, its switch, and the future lock.
    @Test
    public void lockByDays() {
        start();
        // By default the lock covers days three or more back, and no future day.
        assertFalse(act.isLocked(today.minusDays(2)));
        assertTrue(act.isLocked(today.minusDays(3)));
        assertFalse(act.isLocked(today.plusDays(1)));
        // With 0 allowed days even yesterday is locked, and the future restriction also locks
        // tomorrow.
        sp.edit().putInt("iAllowEditDays", 0).putBoolean("bEditRestriction4Future", true).apply();
        assertTrue(act.isLocked(today.minusDays(1)));
        assertFalse(act.isLocked(today));
        assertTrue(act.isLocked(today.plusDays(1)));
        // Switching the restriction off unlocks even a day thirty days back.
        sp.edit().putBoolean("bEditRestriction", false).apply();
        assertFalse(act.isLocked(today.minusDays(30)));
    }

    // Rule: closing the ask dialog writes nothing and the day stays locked.
    @Test
    public void lockedTapCancelled() {
        start();
        click(b.imageButtonPrevDay, 4);
        click(b.imageButtonMeat, 1);
        // The neutral button closes the ask dialog without writing or unlocking.
        press(fragmentDialog("ask_allow_edit"), DialogInterface.BUTTON_NEUTRAL);
        assertNull(db(today.minusDays(4), "meat"));
        assertTrue(act.isLocked(act.ldCurrent));
    }

    // Rule: an empty note on a locked day asks to allow editing (the viewer would offer only Close);
    // saving an empty note clears it.
    @Test
    public void emptyNote() {
        // Day -4 holds a note and day -5 an empty string, so both rows exist.
        row(today.minusDays(4), "note", "Soup");
        row(today.minusDays(5), "note", "");
        start();
        click(b.imageButtonPrevDay, 5);
        b.textViewNote.performClick();
        // An empty note on a locked day skips the viewer and goes straight to the ask dialog;
        // allowing it opens the editor.
        assertNull(fragmentDialog("show_note"));
        press(fragmentDialog("ask_allow_edit"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        click(b.imageButtonNextDay, 1);
        // With the restriction off, tapping the note on day -4 opens the editor directly.
        sp.edit().putBoolean("bEditRestriction", false).apply();
        b.textViewNote.performClick();
        AlertDialog editor = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(editor).getView()).setText("");
        press(editor, DialogInterface.BUTTON_POSITIVE);
        // Saving empty text stores an empty string rather than removing the row, so db() returns
        // "" and not null.
        assertEquals("", db(today.minusDays(4), "note"));
        assertEquals("", b.textViewNote.getText().toString());
    }
}
