/*
 * Starts MainActivity under Robolectric as on a first launch, then checks two things: the date
 * text view shows today's date in the medium localized style, and the selected user is 0.
 */
package net.velnotra.a10food_groupschecker;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.jakewharton.threetenabp.AndroidThreeTen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

/** The app starts on a fresh install: the main screen shows today for the first user. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void mainScreenShowsTodayForFirstUser() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Loads the time-zone rules that LocalDate.now needs; it runs after the activity's setup,
        // so it only prepares the test's own formatting.
        AndroidThreeTen.init(RuntimeEnvironment.getApplication());
        String today = LocalDate.now().format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM));
        assertEquals(today, ((TextView) activity.findViewById(R.id.textView_date)).getText().toString());
        assertEquals(0, Global.iUserId);
    }
}
