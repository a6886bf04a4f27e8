/*
 * Robolectric tests for the note search screen. setUp seeds six notes: five for user 0, one of
 * them empty, and one for user 1 that holds both search words. setUp also sends AsyncTask work to
 * a paused executor, so a test decides when the background search runs and can see the progress
 * dialog before it does. search and finishSearch run the main looper, then the background work,
 * then the main looper again to deliver the result. The list is read back through the adapter's
 * map items, keyed "date" and "note".
 */
package net.velnotra.a10food_groupschecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SearchNotesActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Holds background searches until runAll, because the overrideExecutor call in setUp routes
     * AsyncTask work here.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    private SearchNotesActivity activity;
    private EmptySubmitSearchView searchView;

    @Before
    public void setUp() {
        // The current user is a static field, so each test sets it before the screen opens.
        Global.iUserId = 0;
        SQLiteDatabase db = new TenDBOpenHelper(context).getWritableDatabase();
        note(db, "2021-03-01", "rice and egg", 0);
        note(db, "2021-03-02", "bread", 0);
        note(db, "2021-03-03", "rice egg fish", 0);
        // An empty note, which must not appear even when a blank query lists everything.
        note(db, "2021-03-04", "", 0);
        note(db, "2021-03-05", "egg salad", 0);
        // User 1's note contains both "rice" and "egg", so finding it in a user 0 search would
        // show that the user filter is missing.
        note(db, "2021-03-06", "rice egg with friends", 1);
        db.close();
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    @Test
    public void searchListsNotesWithTheWordNewestFirstAtNoteSize() {
        // commit writes the size before the screen opens and reads it.
        context.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putFloat("fNoteTextSize", 20f).commit();
        open();
        search("egg");
        assertEquals(List.of("2021-03-05", "2021-03-03", "2021-03-01"), column("date"));
        assertEquals(List.of("egg salad", "rice egg fish", "rice and egg"), column("note"));
        // Once the result is in, the progress fragment is gone.
        assertEquals(null, activity.getFragmentManager().findFragmentByTag("progress"));
        TextView note = row(0).findViewById(android.R.id.text2);
        // The expected 20 sp is converted to pixels with the same display metrics, with a
        // tolerance of 0.01.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20f, context.getResources().getDisplayMetrics()),
                note.getTextSize(), 0.01f);
    }

    @Test
    public void blankSubmitListsAllNonEmptyNotesAndClearsTheBox() {
        open();
        // Sets only blanks without submitting, then sends the keyboard's search action to the box.
        // A blank submit lists every non-empty note of user 0, newest first, so 2021-03-04 and
        // user 1's note are left out.
        searchView.setQuery("  ", false);
        box().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        finishSearch();
        assertEquals(List.of("2021-03-05", "2021-03-03", "2021-03-02", "2021-03-01"), column("date"));
        assertEquals("", box().getText().toString());
    }

    @Test
    public void noResultToastsAndSelectsTheText() {
        open();
        search("pizza");
        assertEquals(context.getString(R.string.no_result), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list().getCount());
        // The whole query is selected, so typing replaces it.
        assertEquals(0, box().getSelectionStart());
        assertEquals("pizza".length(), box().getSelectionEnd());
    }

    @Test
    public void progressDialogShowsWhileSearchingAndItsCancelStopsTheSearch() {
        open();
        searchView.setQuery("egg", true);
        // Only the main looper runs here and the background search stays held, so the dialog is
        // still up when checked.
        shadowOf(Looper.getMainLooper()).idle();
        ProgressDialog dialog = (ProgressDialog) ((SearchNoteProgressDialogFragment)
                activity.getFragmentManager().findFragmentByTag("progress")).getDialog();
        assertTrue(dialog.isShowing());
        // The activity's state, with the dialog's arguments, can go into a parcel, as when the user
        // switches apps.
        Bundle saved = new Bundle();
        // Saving the state and writing it to a parcel throws if the dialog's arguments cannot be
        // parcelled.
        new Instrumentation().callActivityOnSaveInstanceState(activity, saved);
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.recycle();
        // Cancelling, then letting the held search run, must leave the list without an adapter and
        // show the canceled toast.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        finishSearch();
        assertFalse(dialog.isShowing());
        assertEquals(context.getString(R.string.io_canceled), ShadowToast.getTextOfLatestToast());
        assertEquals(null, list().getAdapter());
    }

    @Test
    public void tapOnAResultReturnsItsIsoDate() {
        open();
        search("rice");
        // "rice" gives 2021-03-03 and then 2021-03-01 (newest first), so position 1 returns
        // 2021-03-01 as an ISO date.
        list().performItemClick(row(1), 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("2021-03-01", shadowOf(activity).getResultIntent().getStringExtra("date"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newDayOnResumeGoesBackToTheMainScreen() {
        // With the preferences cleared, the screen treats its resume as a new day and starts the
        // main screen with exactly these two flags.
        context.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().clear().commit();
        activity = Robolectric.buildActivity(SearchNotesActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, next.getFlags());
    }

    @Test
    public void everyWordMustAppearWithFullWidthSpacesBetween() {
        open();
        // U+3000 separates words like an ordinary space. Both words must appear, which drops "egg
        // salad".
        search("rice\u3000egg");
        assertEquals(List.of("rice egg fish", "rice and egg"), column("note"));
    }

    @Test
    public void anotherUsersNotesAreNotFound() {
        Global.iUserId = 1;
        open();
        search("egg");
        assertEquals(List.of("rice egg with friends"), column("note"));
    }

    @Test
    public void resultShowsTheLocalizedDate() {
        open();
        search("salad");
        // The date is formatted in the test's default locale.
        assertEquals("Mar 5, 2021", ((TextView) row(0).findViewById(android.R.id.text1)).getText().toString());
    }

    private void open() {
        activity = Robolectric.buildActivity(SearchNotesActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The search view is found by walking the decor view tree rather than by id.
        searchView = find(activity.getWindow().getDecorView(), EmptySubmitSearchView.class);
    }

    private void search(String query) {
        searchView.setQuery(query, true);
        finishSearch();
    }

    private void finishSearch() {
        shadowOf(Looper.getMainLooper()).idle();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private EditText box() {
        return searchView.findViewById(R.id.search_src_text);
    }

    private ListView list() {
        return activity.findViewById(R.id.listView);
    }

    private View row(int position) {
        // Builds a fresh row view from the adapter for the given position, without any scrolling.
        return list().getAdapter().getView(position, null, list());
    }

    private List<String> column(String key) {
        ListAdapter adapter = list().getAdapter();
        List<String> values = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            values.add(((Map<?, ?>) adapter.getItem(i)).get(key).toString());
        }
        return values;
    }

    /**
     * Depth-first search in child order; returns the first view of the type, or null when there is
     * none.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void note(SQLiteDatabase db, String date, String note, int userid) {
        ContentValues v = new ContentValues();
        v.put("date", date);
        v.put("note", note);
        v.put("userid", userid);
        // insertOrThrow makes a failed seed insert fail the test in setUp instead of silently
        // leaving a note out.
        db.insertOrThrow("TenFoodTable", null, v);
    }
}
