/*
 * Robolectric tests that drive each settings screen the way a user reaches it: setUp builds and
 * resumes MainActivity, open() clicks a menu item, checks the started intent and builds the target
 * activity from that intent, and back() presses Up, delivers a cancelled result and resumes the
 * main screen. Tests then check the "pref" SharedPreferences, picture files in the app's files
 * directory, and the main screen's views or options menu. Global statics are reset before each
 * test, and AsyncTask work goes to a paused executor, so picture handling runs only when a test
 * calls runAll.
 */
package net.velnotra.a10food_groupschecker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.jakewharton.threetenabp.AndroidThreeTen;

import net.velnotra.a10food_groupschecker.databinding.ActivityMainBinding;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.threeten.bp.LocalDate;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** Issue 6: the settings screens, each opened from the main screen's options menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Background tasks queue here and run only on runAll, so pick() controls when picture work
     * finishes before its asserts.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    /**
     * The preferences file the screens write to; tests read it to see what each control saved.
     */
    private SharedPreferences sp;
    private LocalDate today;
    private ActivityController<MainActivity> mainCtl;
    private MainActivity main;
    /**
     * The intent main last started for a result; back() needs it to hand the result to the
     * matching request.
     */
    private ShadowActivity.IntentForResult started;

    @Before
    public void setUp() {
        // Global statics live across tests in the same JVM, so a user id, future flag or cached
        // user icon left by one test would leak into the next without these resets.
        Global.iUserId = 0;
        Global.bFuture = false;
        Arrays.fill(Global.drUserIcon, null);
        // The ThreeTen backport must load its time-zone data before LocalDate.now() is used.
        AndroidThreeTen.init(app);
        today = LocalDate.now();
        sp = app.getSharedPreferences("pref", Context.MODE_PRIVATE);
        // Done before MainActivity is built so any AsyncTask it starts also lands on the paused
        // executor.
        ShadowPausedAsyncTask.overrideExecutor(background);
        // MainActivity stores today on resume, so the screens opened from it see no new day.
        mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainCtl.get();
        // Runs main-thread work posted during setup so the main screen is settled before a test
        // starts.
        idle();
    }

    private static void idle() {
        // Runs the main looper's tasks that are due now; posted UI work needs this to take effect.
        ShadowLooper.idleMainLooper();
    }

    private <T extends Activity> ActivityController<T> open(int menuId, Class<T> cls) {
        // The activity is started for a result, so it is read from the for-result list first.
        shadowOf(main).clickMenuItem(menuId);
        started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(cls.getName(), started.intent.getComponent().getClassName());
        // Takes the same start off main's plain started-activity list so a later check for the
        // next started activity does not see it again.
        shadowOf(main).getNextStartedActivity();
        // Pausing main matches it leaving the foreground; back() resumes it later so its resume
        // logic rereads the settings.
        mainCtl.pause();
        ActivityController<T> ctl = Robolectric.buildActivity(cls, started.intent).setup();
        idle();
        return ctl;
    }

    /** Leaves the screen (Up) and comes back to the main screen. */
    private void back(ActivityController<?> ctl) {
        shadowOf(ctl.get()).clickMenuItem(android.R.id.home);
        // Up must finish the screen itself, not only start another activity.
        assertTrue(ctl.get().isFinishing());
        ctl.pause().stop().destroy();
        // Cancelled with no data, delivered before the resume below, the order in which Android
        // calls onActivityResult and onResume.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        mainCtl.resume();
        idle();
    }

    private ActivityMainBinding mainViews() {
        return ActivityMainBinding.bind(main.findViewById(R.id.layout_main));
    }

    private Menu mainMenu() {
        // A PopupMenu only supplies an empty Menu; MainActivity fills it, so tests can read item
        // titles, icons and visibility without opening the real options menu.
        Menu menu = new PopupMenu(main, mainViews().buttonList).getMenu();
        main.onCreateOptionsMenu(menu);
        return menu;
    }

    private static <V extends View> V view(Activity a, int id) {
        // The generic return lets callers assign to any View subtype without a cast; a wrong type
        // fails with ClassCastException at the assignment.
        return a.findViewById(id);
    }

    private static void click(View v, int times) {
        // Clicks run back to back and the looper is drained once, after the last click.
        for (int i = 0; i < times; i++) v.performClick();
        idle();
    }

    private File picture(String name) throws Exception {
        File f = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The content is always PNG; only the file name's extension varies. Width 40 is what
            // the main-screen check in the first test looks for.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Taps the slot's picture and hands the system picker's answer back. */
    private void pick(TitleIconActivity ti, int slot, File f) {
        // The view id is found by name, e.g. slot 3 gives "iv3".
        click(view(ti, app.getResources().getIdentifier("iv" + slot, "id", app.getPackageName())), 1);
        ShadowActivity.IntentForResult picker = shadowOf(ti).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        shadowOf(ti).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        // Runs the queued background work, then the main-thread work it posts, so the stored file
        // and view changes exist before the caller asserts.
        background.runAll();
        idle();
    }

    private boolean stored(String name) {
        // Tests check names such as "0-3.png" after picking slot 3 while Global.iUserId is 0.
        return new File(app.getFilesDir(), name).exists();
    }

    private boolean imageChangedSent() {
        // Only a broadcast with the image-changed action sent to the HomeWidget component counts.
        return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> Global.A10FGC_IMAGE_CHANGED.equals(i.getAction())
                && HomeWidget.class.getName().equals(i.getComponent().getClassName()));
    }

    // Job 1: group names and pictures
    @Test
    public void groupNameDescriptionAndPictureShowOnMainScreen() throws Exception {
        ActivityController<TitleIconActivity> ctl = open(R.id.menu_title_icon, TitleIconActivity.class);
        TitleIconActivity ti = ctl.get();
        // With nothing saved, slot 0's label is the meat string.
        assertEquals(app.getString(R.string.meat), ((TextView) view(ti, R.id.text0)).getText().toString());
        ((EditText) view(ti, R.id.editText0)).setText("Beef");
        ((EditText) view(ti, R.id.editTextDesc0)).setText("Steak and stew");
        // Typing saves at once under "sDispName0-0"; there is no save button.
        assertEquals("Beef", sp.getString("sDispName0-0", null));
        assertEquals("Steak and stew", sp.getString("sDesc0-0", null));
        pick(ti, 3, picture("pic.png"));
        assertTrue(stored("0-3.png"));
        // Alpha 1 marks a slot with a picture; after a reset the next test sees 0.5.
        assertEquals(1f, ((ImageView) view(ti, R.id.iv3)).getAlpha(), 0f);
        assertTrue(imageChangedSent());
        back(ctl);
        ActivityMainBinding b = mainViews();
        assertEquals("Beef", b.textViewLabelMeat.getText().toString());
        // A long press opens a fragment tagged "description" whose "message" argument holds the
        // saved description.
        b.imageButtonMeat.performLongClick();
        idle();
        assertEquals("Steak and stew", main.getFragmentManager().findFragmentByTag("description").getArguments().getString("message"));
        // The picture picked for slot 3 shows on the oil button at the test bitmap's 40-pixel
        // width.
        assertEquals(40, ((BitmapDrawable) b.imageButtonOil.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void nameEqualToDefaultOrEmptyIsRemoved() {
        // Stored before the screen opens, so the screen must load it into the field.
        sp.edit().putString("sDispName0-2", "Yogurt").putString("sDesc0-2", "Cups").apply();
        TitleIconActivity ti = open(R.id.menu_title_icon, TitleIconActivity.class).get();
        EditText name = view(ti, R.id.editText2);
        EditText desc = view(ti, R.id.editTextDesc2);
        assertEquals("Yogurt", name.getText().toString());
        // A name equal to the built-in milk label removes the key rather than storing a copy.
        name.setText(app.getString(R.string.milk));
        assertFalse(sp.contains("sDispName0-2"));
        name.setText("Dairy");
        // Empty text removes the key as well.
        name.setText("");
        assertFalse(sp.contains("sDispName0-2"));
        desc.setText("");
        assertFalse(sp.contains("sDesc0-2"));
        // An empty description field shows the built-in description as its hint.
        assertEquals(app.getString(R.string.milk_desc), desc.getHint().toString());
    }

    @Test
    public void pictureStoredAsPngOrJpgByItsNameResetAndMushrooms() throws Exception {
        TitleIconActivity ti = open(R.id.menu_title_icon, TitleIconActivity.class).get();
        pick(ti, 5, picture("a.png"));
        assertTrue(stored("0-5.png"));
        // Picking a ".jpg" name for the same slot stores "0-5.jpg" and deletes "0-5.png", so each
        // slot keeps one file.
        pick(ti, 5, picture("b.jpg"));
        assertTrue(stored("0-5.jpg"));
        assertFalse(stored("0-5.png"));

        // The slot's reset button deletes its file and dims the picture to 0.5.
        click(view(ti, R.id.btn5), 1);
        assertFalse(stored("0-5.jpg"));
        assertEquals(0.5f, ((ImageView) view(ti, R.id.iv5)).getAlpha(), 0f);

        // This button stores a bundled mushroom picture as "0-9.png" and also sets slot 9's name,
        // description and text field.
        click(view(ti, R.id.btnC9), 1);
        assertTrue(stored("0-9.png"));
        assertEquals(app.getString(R.string.mushrooms), sp.getString("sDispName0-9", null));
        assertEquals(app.getString(R.string.mushrooms_desc), sp.getString("sDesc0-9", null));
        assertEquals(app.getString(R.string.mushrooms), ((EditText) view(ti, R.id.editText9)).getText().toString());
    }

    // Job 2: users
    @Test
    public void usersCountNameAndColoursReachMainMenu() {
        ActivityController<UserActivity> ctl = open(R.id.menu_user_setting, UserActivity.class);
        UserActivity ua = ctl.get();
        // One Up click raises the count from 1 to 2, which enables row 1's name field.
        click(view(ua, R.id.btnUp), 1);
        assertEquals("2", ((TextView) view(ua, R.id.tvNou)).getText().toString());
        assertEquals(2, sp.getInt("iNumberOfUsers", 1));
        assertTrue(view(ua, R.id.editText1).isEnabled());
        ((EditText) view(ua, R.id.editText1)).setText("Bob");
        assertEquals("Bob", sp.getString("sUserName1", null));

        ImageView icon = view(ua, R.id.iv1);
        Drawable before = icon.getDrawable();
        click(icon, 1);
        // Tapping the icon opens a dialog whose custom view holds the colour swatches.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup swatches = (ViewGroup) shadowOf(picker).getView();
        // The swatch at index 5 is expected to store rgb(0, 160, 0) as row 1's background.
        swatches.getChildAt(5).performClick();
        assertEquals(Color.rgb(0, 160, 0), sp.getInt("iUserBgColor1", 0));
        // The icon gets a new drawable instead of the old one being changed in place.
        assertNotSame(before, icon.getDrawable());
        click(view(ua, R.id.btnB1), 1);
        assertEquals(Color.BLACK, sp.getInt("iUserFontColor1", 0));

        back(ctl);
        Menu menu = mainMenu();
        // With two users the user group shows; row 1's name titles menu_user_1, and menu_user_2
        // stays hidden because only rows 0 and 1 are in use.
        assertTrue(menu.findItem(R.id.menu_user_name).isVisible());
        assertEquals("Bob", menu.findItem(R.id.menu_user_1).getTitle().toString());
        assertFalse(menu.findItem(R.id.menu_user_2).isVisible());
        assertNotNull(menu.findItem(R.id.menu_user_1).getIcon());
    }

    @Test
    public void userCountStaysWithinOneToFiveAndResetAll() {
        UserActivity ua = open(R.id.menu_user_setting, UserActivity.class).get();
        // At one user both the Down button and row 0's name field are disabled.
        assertFalse(view(ua, R.id.btnDown).isEnabled());
        assertFalse(view(ua, R.id.editText0).isEnabled());
        // Six clicks from 1 stop at 5, and Up disables at the limit.
        click(view(ua, R.id.btnUp), 6);
        assertEquals("5", ((TextView) view(ua, R.id.tvNou)).getText().toString());
        assertEquals(5, sp.getInt("iNumberOfUsers", 1));
        assertFalse(view(ua, R.id.btnUp).isEnabled());
        assertTrue(view(ua, R.id.editText4).isEnabled());
        // Six clicks from 5 stop at 1.
        click(view(ua, R.id.btnDown), 6);
        assertEquals(1, sp.getInt("iNumberOfUsers", 0));
        assertFalse(view(ua, R.id.btnDown).isEnabled());
        assertFalse(view(ua, R.id.iv0).isEnabled());

        // Raising to two users enables row 0 so a name can be typed.
        click(view(ua, R.id.btnUp), 1);
        ((EditText) view(ua, R.id.editText0)).setText("Ann");
        click(view(ua, R.id.btnB0), 1);
        // Reset all removes the keys instead of writing defaults, and the count display returns to
        // 1.
        click(view(ua, R.id.btnResetAll), 1);
        assertFalse(sp.contains("iNumberOfUsers"));
        assertFalse(sp.contains("sUserName0"));
        assertFalse(sp.contains("iUserFontColor0"));
        assertEquals("1", ((TextView) view(ua, R.id.tvNou)).getText().toString());
    }

    // Job 3: first day of the week
    @Test
    public void firstDayOfWeekStartsTheListsWeeks() {
        ActivityController<FirstDayOfWeek> ctl = open(R.id.menu_first_day_of_week, FirstDayOfWeek.class);
        NumberPicker picker = view(ctl.get(), R.id.numberPicker);
        // Value 1 maps to Monday and 7 to Sunday.
        assertEquals(1, picker.getValue());
        assertArrayEquals(new String[]{"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"}, picker.getDisplayedValues());
        picker.setValue(7);
        back(ctl);
        // Checked after leaving the screen.
        assertEquals(7, sp.getInt("iFirstDayOfWeek", 0));
        // The activity is built without setup, so only getFirstDayOfWeek is exercised.
        ListActivity list = Robolectric.buildActivity(ListActivity.class).get();
        // 2021-03-03 is a Wednesday; with weeks starting on Sunday (7) its week begins on Sunday
        // 2021-02-28.
        assertEquals(LocalDate.of(2021, 2, 28), list.getFirstDayOfWeek(LocalDate.of(2021, 3, 3)));
    }

    // Job 4: editing restriction
    @Test
    public void restrictionSettingsLockMainScreenDays() {
        ActivityController<EdRestActivity> ctl = open(R.id.menu_edit_restriction, EdRestActivity.class);
        EdRestActivity er = ctl.get();
        // Restriction starts on; one Up click shows 3, so the default is 2 days.
        assertTrue(((Switch) view(er, R.id.swRest)).isChecked());
        click(view(er, R.id.btnUp), 1);
        assertEquals("3", ((TextView) view(er, R.id.tvDays)).getText().toString());
        assertEquals(3, sp.getInt("iAllowEditDays", 0));
        click(view(er, R.id.swRest4Future), 1);
        assertTrue(sp.getBoolean("bEditRestriction4Future", false));
        back(ctl);
        // With 3 days allowed, today minus 3 stays editable and today minus 4 is locked; with the
        // future switch on, tomorrow is locked too.
        assertFalse(main.isLocked(today.minusDays(3)));
        assertTrue(main.isLocked(today.minusDays(4)));
        assertTrue(main.isLocked(today.plusDays(1)));

        ctl = open(R.id.menu_edit_restriction, EdRestActivity.class);
        // Turning both switches off unlocks days 30 back and hides the future menu item.
        click(view(ctl.get(), R.id.swRest), 1);
        click(view(ctl.get(), R.id.swUseFutureEdit), 1);
        assertFalse(sp.getBoolean("bEditRestriction", true));
        assertFalse(sp.getBoolean("bUseFutureEdit", true));
        back(ctl);
        assertFalse(main.isLocked(today.minusDays(30)));
        assertFalse(mainMenu().findItem(R.id.menu_future).isVisible());
    }

    @Test
    public void restrictionDisablesItsControls() {
        EdRestActivity er = open(R.id.menu_edit_restriction, EdRestActivity.class).get();
        // Three Down clicks from the default of 2 stop at 0.
        click(view(er, R.id.btnDown), 3);
        assertEquals(0, sp.getInt("iAllowEditDays", -1));
        assertFalse(view(er, R.id.btnDown).isEnabled());
        // Fifteen Up clicks from 0 stop at 14.
        click(view(er, R.id.btnUp), 15);
        assertEquals(14, sp.getInt("iAllowEditDays", -1));
        assertFalse(view(er, R.id.btnUp).isEnabled());
        // With restriction off its labels and buttons are disabled, but the future switch stays
        // enabled; that switch follows swUseFutureEdit instead.
        click(view(er, R.id.swRest), 1);
        for (int id : new int[]{R.id.tv1, R.id.tv2, R.id.tv3, R.id.tvDays, R.id.btnDown, R.id.btnUp}) {
            assertFalse(view(er, id).isEnabled());
        }
        assertTrue(view(er, R.id.swRest4Future).isEnabled());
        click(view(er, R.id.swUseFutureEdit), 1);
        assertFalse(view(er, R.id.swRest4Future).isEnabled());
    }

    // Job 5: note display
    @Test
    public void noteDisplayReachesMainScreen() {
        ActivityController<NoteActivity> ctl = open(R.id.menu_note_setting, NoteActivity.class);
        NoteActivity na = ctl.get();
        TextView preview = view(na, R.id.textView_note2);
        ((SeekBar) view(na, R.id.sbTextSize)).setProgress(10);
        // Progress 10 is stored as 20.
        assertEquals(20f, sp.getFloat("fNoteTextSize", 0f), 0f);
        // TextView sizes are pixels, so 20 sp is scaled by scaledDensity.
        float px20 = 20f * app.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(px20, preview.getTextSize(), 0.5f);
        // Centring starts on; one click stores false and the preview goes left.
        click(view(na, R.id.cbNoteAlignCenter), 1);
        assertFalse(sp.getBoolean("bNoteAlignCenter", true));
        assertEquals(Gravity.LEFT, preview.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        // One click raises iNoteMaxLinesP to 2; the main screen's note then uses 2 lines.
        click(view(na, R.id.btnPUp), 1);
        assertEquals(2, sp.getInt("iNoteMaxLinesP", 0));
        back(ctl);
        TextView note = mainViews().textViewNote;
        assertEquals(2, note.getMaxLines());
        assertEquals(px20, note.getTextSize(), 0.5f);
        assertEquals(Gravity.LEFT, note.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
    }

    @Test
    public void noLinesDisablesSizeAndAlignment() {
        NoteActivity na = open(R.id.menu_note_setting, NoteActivity.class).get();
        // With only iNoteMaxLinesP at 0, the size slider stays enabled.
        click(view(na, R.id.btnPDown), 1);
        assertTrue(view(na, R.id.sbTextSize).isEnabled());
        // Once iNoteMaxLinesL is 0 as well, size and alignment are disabled; raising it again
        // re-enables them.
        click(view(na, R.id.btnLDown), 1);
        assertEquals(0, sp.getInt("iNoteMaxLinesL", -1));
        assertFalse(view(na, R.id.sbTextSize).isEnabled());
        assertFalse(view(na, R.id.cbNoteAlignCenter).isEnabled());
        click(view(na, R.id.btnLUp), 1);
        assertTrue(((CheckBox) view(na, R.id.cbNoteAlignCenter)).isEnabled());
    }

    // Job 6: volumes
    @Test
    public void volumeSlidersSaveAppAndAdsVolume() {
        SetSoundVolumeActivity sv = open(R.id.menu_sound_volume, SetSoundVolumeActivity.class).get();
        SeekBar sbApp = view(sv, R.id.sbApp);
        SeekBar sbAds = view(sv, R.id.sbAds);
        // Defaults: app 10, ads 5 out of a maximum of 10; each change is stored at once.
        assertEquals(10, sbApp.getProgress());
        assertEquals(5, sbAds.getProgress());
        assertEquals(10, sbAds.getMax());
        sbApp.setProgress(3);
        sbAds.setProgress(0);
        assertEquals(3, sp.getInt("iAppVolume", -1));
        assertEquals(0, sp.getInt("iAdsVolume", -1));
    }

    // Job 7: version
    @Test
    public void versionShowsAppLinkAndResetsConsent() {
        VersionActivity va = open(R.id.menu_version, VersionActivity.class).get();
        TextView name = view(va, R.id.textView_appname);
        // Index 0 of the compound drawables is the one before the text.
        assertNotNull(name.getCompoundDrawables()[0]);
        assertEquals("Version : 3.0.1", ((TextView) view(va, R.id.textView_version)).getText().toString());
        CharSequence pp = ((TextView) view(va, R.id.tvPp)).getText();
        assertEquals(app.getString(R.string.pp), pp.toString());
        // The privacy text carries a URLSpan pointing at pp_url.
        assertEquals(app.getString(R.string.pp_url), ((Spanned) pp).getSpans(0, pp.length(), URLSpan.class)[0].getURL());
        // The screen adds one banner to its ad container.
        assertEquals(1, ((ViewGroup) view(va, R.id.ad_view_container)).getChildCount());
        Button reset = view(va, R.id.btnResetCi);
        assertEquals(View.VISIBLE, reset.getVisibility());
        // Resetting consent closes the screen.
        click(reset, 1);
        assertTrue(va.isFinishing());
    }

    // After a banner fails to load, its retry timer stops when the screen closes, so no new banner
    // is built for a closed screen.
    @Test
    public void bannerRetryStopsWhenScreenCloses() throws Exception {
        int[] items = {R.id.menu_notification, R.id.menu_sound_volume, R.id.menu_version};
        Class<?>[] screens = {NotificationActivity.class, SetSoundVolumeActivity.class, VersionActivity.class};
        int[] containers = {R.id.ad_view_container_notification, R.id.ad_view_container, R.id.ad_view_container};
        ViewGroup[] shown = new ViewGroup[items.length];
        View[] banners = new View[items.length];
        for (int i = 0; i < items.length; i++) {
            @SuppressWarnings("unchecked")
            ActivityController<Activity> ctl = open(items[i], (Class<Activity>) screens[i]);
            shown[i] = view(ctl.get(), containers[i]);
            banners[i] = shown[i].getChildAt(0);
            ((AdView) banners[i]).getAdListener().onAdFailedToLoad(new LoadAdError());
            // The screen is closed right after the failure, while the retry is pending.
            ctl.pause().stop().destroy();
            mainCtl.resume();
        }
        // Waits 1.5 s of real time, then runs queued main-thread work; a retry still pending would
        // have put a new banner in the container.
        Thread.sleep(1500);
        idle();
        for (int i = 0; i < items.length; i++) {
            // The message names the failing screen.
            assertSame(screens[i].getSimpleName(), banners[i], shown[i].getChildAt(0));
        }
    }

    // Job 8: every screen goes back to the main screen on a new day
    @Test
    public void everyScreenReturnsToMainOnNewDay() {
        int[] items = {R.id.menu_title_icon, R.id.menu_user_setting, R.id.menu_first_day_of_week, R.id.menu_edit_restriction,
                R.id.menu_note_setting, R.id.menu_sound_volume, R.id.menu_version};
        Class<?>[] screens = {TitleIconActivity.class, UserActivity.class, FirstDayOfWeek.class, EdRestActivity.class,
                NoteActivity.class, SetSoundVolumeActivity.class, VersionActivity.class};
        for (int i = 0; i < items.length; i++) {
            @SuppressWarnings("unchecked")
            ActivityController<Activity> ctl = open(items[i], (Class<Activity>) screens[i]);
            // The first resume on the same day starts nothing.
            assertNull(shadowOf(ctl.get()).getNextStartedActivity());
            // Storing yesterday under S_TODAY makes the next resume see a new day.
            sp.edit().putString(MainActivity.S_TODAY, today.minusDays(1).toString()).apply();
            ctl.pause().resume();
            Intent back = shadowOf(ctl.get()).getNextStartedActivity();
            assertEquals(screens[i].getSimpleName(), MainActivity.class.getName(), back.getComponent().getClassName());
            // CLEAR_TOP with SINGLE_TOP returns to the existing main screen instead of stacking a
            // new one.
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
            // Resumes main so the next loop's menu click works.
            mainCtl.resume();
        }
    }
}
