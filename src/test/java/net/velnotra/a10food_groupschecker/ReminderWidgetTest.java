/*
 * Robolectric tests that drive the reminder settings screen, the alarm receiver, the boot and
 * time-change receiver and the home-screen widget, then check the shadow AlarmManager,
 * NotificationManager and AppWidgetManager, the stored preferences and the widget's drawn views.
 * The tests share state through the "pref" preferences file, which the app code reads; through the
 * shadow alarm list, which onlyAlarm requires to hold exactly one entry; and through TenFoodTable
 * rows for today, which record writes. receive stands in for the system's broadcast delivery, so
 * that receivers which finish through goAsync complete before any assertion runs. assertAlarm and
 * assertNext turn alarm trigger times into local date-times for comparison.
 */
package net.velnotra.a10food_groupschecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowBroadcastPendingResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileOutputStream;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Issue 7: reminder settings, the reminder, its re-arming, and the home-screen widget. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReminderWidgetTest {
    /**
     * The tint the widget is expected to lay over groups not yet eaten. It is partly transparent
     * (alpha 200) light grey and is checked through assertTint.
     */
    private static final int GREY = android.graphics.Color.argb(200, 170, 170, 170);

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Assertions read keys such as notification_enable and notification_hour straight from this
     * file, so the key names must match the app's own.
     */
    private final SharedPreferences pref = app.getSharedPreferences("pref", Context.MODE_PRIVATE);
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    private final ShadowNotificationManager notes = shadowOf(app.getSystemService(NotificationManager.class));

    // Job 1: the switch arms the next 20:00 (an alarm clock showing this screen), the method box
    // re-arms it as an exact alarm, the "nothing eaten" box is stored, switching off cancels.
    @Test
    public void settingsArmAndCancelTheReminder() {
        // Lets the shadow report that exact alarms may be scheduled, which the method-box step
        // below needs in order to re-arm as an exact alarm.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // The permission is granted before the screen is built, so the switch starts checked and
        // no permission request gets in the way.
        NotificationActivity a = openSettings(true);
        Switch sw = a.findViewById(R.id.switch1);
        assertTrue(sw.isChecked());
        sw.performClick();
        assertFalse(pref.getBoolean("notification_enable", true));
        // Turning the switch back on is what arms the alarm that the next lines inspect.
        sw.performClick();
        assertTrue(pref.getBoolean("notification_enable", false));
        ScheduledAlarm alarm = onlyAlarm();
        assertNext(alarm, 20, 0);
        // The alarm is an alarm clock whose show intent opens the settings screen itself.
        assertEquals(NotificationActivity.class.getName(), shadowOf(alarm.getAlarmClockInfo().getShowIntent()).getSavedIntent().getComponent().getClassName());
        a.findViewById(R.id.checkBox1).performClick();
        assertTrue(pref.getBoolean("notification_only_no_check", false));
        a.findViewById(R.id.checkBoxM).performClick();
        assertTrue(pref.getBoolean("notification_method", false));
        // Ticking the method box replaces the alarm rather than adding one, and the replacement
        // has no AlarmClockInfo, so it is a plain exact alarm at the same 20:00.
        alarm = onlyAlarm();
        assertNull(alarm.getAlarmClockInfo());
        assertNext(alarm, 20, 0);
        sw.performClick();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    // Job 1, API 33+: without the grant the screen asks; a denial turns the switch off, keeps the
    // stored choice and opens the system's notification settings.
    @Test
    public void settingsAskForNotificationPermission() {
        NotificationActivity a = openSettings(false);
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, req.requestedPermissions[0]);
        // Delivers a denial to the screen's own result handler, as the system would after the
        // dialog.
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(((Switch) a.findViewById(R.id.switch1)).isChecked());
        assertFalse(a.findViewById(R.id.textView1).isEnabled());
        // Only the visible switch goes off; the stored preference still holds true.
        assertTrue(pref.getBoolean("notification_enable", true));
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
    }

    // Job 2: at the alarm the reminder re-arms for tomorrow and posts the notification, whose
    // tap opens the main screen on today.
    @Test
    public void reminderPostsAndReArmsForTomorrow() throws Exception {
        // The alarm intent goes through receive, so any goAsync work has finished before the
        // checks run.
        receive(new AlarmBroadcastReceiver(), new Intent(app, AlarmBroadcastReceiver.class));
        // With the default 20:00, a reminder that fires today re-arms for tomorrow at 20:00, not
        // later today.
        assertAlarm(onlyAlarm(), LocalDate.now().plusDays(1).atTime(20, 0));
        // The notification is looked up by the id R.string.app_name, the id the receiver posts it
        // under.
        Notification n = notes.getNotification(R.string.app_name);
        assertEquals(app.getString(R.string.notice_time), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // This flag is set when the reminder fires and, together with the tap intent, makes the
        // main screen open on today.
        assertTrue(pref.getBoolean("force_show_today", false));
    }

    // Job 3: a boot re-arms the reminder; so does the main screen's first start (fresh install).
    @Test
    public void bootAndFirstStartArmTheReminder() {
        new StateAlarmReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNext(onlyAlarm(), 20, 0);
        // Clears the alarm the boot set, so that the one found next can only have come from
        // MainActivity.
        ShadowAlarmManager.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The first start may post its arming to the main looper, so the looper is run before
        // checking.
        ShadowLooper.idleMainLooper();
        // Only the target receiver is checked here, not the trigger time.
        assertEquals(AlarmBroadcastReceiver.class.getName(), shadowOf(onlyAlarm().operation).getSavedIntent().getComponent().getClassName());
    }

    // Job 4: the widget shows user 0's today: count, colour band, eaten groups plain and the rest
    // greyed; a tap opens the main screen from the widget.
    @Test
    public void widgetShowsToday() {
        // For user 0, meat and egg count as eaten (egg's value of 11 counts like 1) and milk at 0
        // does not, giving "2/10". User 1's seven groups must not count.
        record(0, "meat", 1, "egg", 11, "milk", 0);
        record(1, "milk", 1, "oil", 1, "fish", 1, "soybean", 1, "potato", 1, "fruit", 1, "seaweed", 1);
        // Creating the widget makes the provider draw it; getViewFor then returns the drawn view.
        View w = widget(shadowOf(AppWidgetManager.getInstance(app)).createWidget(HomeWidget.class, R.layout.home_widget));
        assertEquals("2/10", ((TextView) w.findViewById(R.id.textView_assessment)).getText().toString());
        // The colour band for a 2/10 day; the 10/10 day in the next test gets a different colour.
        assertEquals(0xFFEF9A9A, colour(w, R.id.layout_assessment));
        assertTint(w, R.id.image__meat, android.graphics.Color.TRANSPARENT);
        assertTint(w, R.id.image__egg, android.graphics.Color.TRANSPARENT);
        assertTint(w, R.id.image__milk, GREY);
        assertEquals(0xFFFFCDD2, colour(w, R.id.image__meat));
        assertEquals(0xFFE0E0E0, colour(w, R.id.image__milk));
        w.findViewById(R.id.HomeWidget).performClick();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("fromWidget", false));
    }

    // Job 5: a record's A10FGC_DATE_CHANGED redraws; A10FGC_IMAGE_CHANGED shows the user's picture.
    @Test
    public void widgetRedrawsOnDateAndImageChange() throws Exception {
        // The widget exists before the record is written, so it is the DATE_CHANGED broadcast that
        // must pick up the new row.
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(HomeWidget.class, R.layout.home_widget);
        // All ten groups eaten for user 0.
        record(0, "meat", 1, "egg", 1, "milk", 1, "oil", 1, "fish", 1, "soybean", 1, "gyvegetable", 1, "potato", 1, "fruit", 1, "seaweed", 1);
        new HomeWidget().onReceive(app, new Intent(app, HomeWidget.class).setAction(Global.A10FGC_DATE_CHANGED));
        View w = widget(id);
        assertEquals("10/10", ((TextView) w.findViewById(R.id.textView_assessment)).getText().toString());
        assertEquals(0xFFFFCA28, colour(w, R.id.layout_assessment));
        assertEquals(0xFFFFE082, colour(w, R.id.image__milk));
        // Writes a small 40 by 20 JPEG under the name that, going by the assertions below,
        // replaces user 0's meat icon with the picture view and its frame.
        try (FileOutputStream out = app.openFileOutput("0-0.jpg", Context.MODE_PRIVATE)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        new HomeWidget().onReceive(app, new Intent(app, HomeWidget.class).setAction(Global.A10FGC_IMAGE_CHANGED));
        w = widget(id);
        assertEquals(View.GONE, w.findViewById(R.id.image__meat).getVisibility());
        assertEquals(View.VISIBLE, w.findViewById(R.id.image__meat_cc).getVisibility());
        assertEquals(View.VISIBLE, w.findViewById(R.id.image__meat_frame).getVisibility());
        // Deletes the picture and redraws once more; nothing is checked after this.
        app.deleteFile("0-0.jpg");
        new HomeWidget().onReceive(app, new Intent(app, HomeWidget.class).setAction(Global.A10FGC_IMAGE_CHANGED));
    }

    // Job 5: the first widget sets the repeating midnight alarm, the last one's removal cancels it.
    @Test
    public void widgetMidnightAlarmFollowsEnableAndDisable() {
        // Creating the first widget counts as enabling the provider, which sets the midnight
        // alarm.
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(HomeWidget.class, R.layout.home_widget);
        ScheduledAlarm alarm = onlyAlarm();
        // The next midnight is the start of tomorrow, and the alarm then repeats every
        // INTERVAL_DAY.
        assertAlarm(alarm, LocalDate.now().plusDays(1).atStartOfDay());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // The alarm sends the same DATE_CHANGED action that the previous test broadcasts by hand
        // to force a redraw.
        assertEquals(Global.A10FGC_DATE_CHANGED, shadowOf(alarm.operation).getSavedIntent().getAction());
        // ACTION_APPWIDGET_DISABLED is what the system sends when the last widget is removed.
        new HomeWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    // Rule: the next hh:mm is today while still ahead; the current minute already counts as passed.
    @Test
    public void nextTimeIsTodayOrTomorrow() {
        // For example, at 13:45:30 this gives 13:47:00 today, which is still ahead, so it is
        // expected today. Near midnight it rolls into tomorrow, and the expected value rolls with
        // it.
        LocalDateTime ahead = LocalDateTime.now().plusMinutes(2).truncatedTo(ChronoUnit.MINUTES);
        setTime(ahead.getHour(), ahead.getMinute());
        new StateAlarmReceiver().onReceive(app, new Intent(Intent.ACTION_TIME_CHANGED));
        assertAlarm(onlyAlarm(), ahead);
        // For example, at 13:45:30 this gives 13:45:00, which already counts as passed, so the
        // alarm is expected at 13:45 tomorrow.
        LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES);
        setTime(now.getHour(), now.getMinute());
        new StateAlarmReceiver().onReceive(app, new Intent(Intent.ACTION_TIME_CHANGED));
        assertAlarm(onlyAlarm(), now.plusDays(1));
    }

    // Rule: with "only when nothing eaten", any eaten group today (any user) holds the reminder
    // back, yet the alarm is re-armed; a day with nothing eaten is reminded.
    @Test
    public void onlyWhenNothingEatenSkipsADayWithAnEatenGroup() throws Exception {
        pref.edit().putBoolean("notification_only_no_check", true).apply();
        // One eaten group for user 1 is enough to hold the reminder back, even though user 0 has
        // eaten nothing.
        record(1, "fish", 1);
        receive(new AlarmBroadcastReceiver(), new Intent(app, AlarmBroadcastReceiver.class));
        assertEquals(0, notes.size());
        // Even though nothing was posted, the alarm is still re-armed.
        assertEquals(1, alarms.getScheduledAlarms().size());
        // Sets fish back to 0 for the same user and day, so today counts as nothing eaten and the
        // reminder is posted.
        record(1, "fish", 0);
        receive(new AlarmBroadcastReceiver(), new Intent(app, AlarmBroadcastReceiver.class));
        assertEquals(1, notes.size());
    }

    // Rule: reminder off: no notification and no alarm, nor any after a reboot. Notifications
    // blocked by the user: nothing shown, but the daily alarm goes on.
    @Test
    public void reminderOffPostsAndArmsNothing() throws Exception {
        pref.edit().putBoolean("notification_enable", false).apply();
        receive(new AlarmBroadcastReceiver(), new Intent(app, AlarmBroadcastReceiver.class));
        // A boot while the reminder is off must not arm anything either.
        new StateAlarmReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(0, notes.size());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        pref.edit().putBoolean("notification_enable", true).apply();
        // Blocks the app's notifications in the shadow, as the user would in system settings.
        notes.setNotificationsEnabled(false);
        receive(new AlarmBroadcastReceiver(), new Intent(app, AlarmBroadcastReceiver.class));
        assertEquals(0, notes.size());
        // Exactly one alarm means the receiver still re-armed for the next day.
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    // Rule: after a reminder has re-armed itself, a new time replaces that same alarm (one
    // PendingIntent, not a second one), and switching off cancels it.
    @Test
    public void timeChangeReplacesTheReArmedAlarm() throws Exception {
        receive(new AlarmBroadcastReceiver(), new Intent(app, AlarmBroadcastReceiver.class));
        // Keeps the PendingIntent of the alarm the receiver re-armed, to compare with the one the
        // settings screen sets.
        PendingIntent reArmed = onlyAlarm().operation;
        NotificationActivity a = openSettings(true);
        a.findViewById(R.id.textView1).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets 07:30 on the picker, and the positive button then saves it and re-arms.
        picker.updateTime(7, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(7, pref.getInt("notification_hour", 20));
        ScheduledAlarm alarm = onlyAlarm();
        assertNext(alarm, 7, 30);
        // Same object, not only an equal one: the settings screen rebuilt the very PendingIntent
        // the receiver used, so the new time replaced the old alarm.
        assertSame(reArmed, alarm.operation);
        a.findViewById(R.id.switch1).performClick();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // Switching off cancels the PendingIntent itself, not only the scheduled alarm.
        assertTrue(shadowOf(reArmed).isCanceled());
    }

    /**
     * The grant has to come before setup, because the screen checks the permission while it is
     * being created and asks for it when it is missing.
     */
    private NotificationActivity openSettings(boolean granted) {
        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        }
        return Robolectric.buildActivity(NotificationActivity.class).setup().get();
    }

    /** As the system: a pending result set, onReceive, then waiting for goAsync's finish. */
    private void receive(BroadcastReceiver r, Intent intent) throws Exception {
        // Builds a PendingResult through ShadowBroadcastPendingResult.create with result code 0,
        // no data, no extras and not ordered, then hands it to the receiver as the system would. A
        // receiver that calls goAsync takes the result, leaving getPendingResult null, and the
        // test then waits up to 10 seconds for finish. Otherwise the receiver has already finished
        // on return.
        BroadcastReceiver.PendingResult result = ReflectionHelpers.callStaticMethod(ShadowBroadcastPendingResult.class, "create",
                ClassParameter.from(int.class, 0), ClassParameter.from(String.class, null),
                ClassParameter.from(Bundle.class, null), ClassParameter.from(boolean.class, false));
        r.setPendingResult(result);
        r.onReceive(app, intent);
        if (r.getPendingResult() == null) {
            ((ShadowBroadcastPendingResult) Shadow.extract(result)).getFuture().get(10, TimeUnit.SECONDS);
        }
    }

    private void setTime(int hour, int minute) {
        pref.edit().putInt("notification_hour", hour).putInt("notification_minute", minute).apply();
    }

    /**
     * Arguments alternate column name and Integer value, such as "fish", 1; an odd count or a
     * non-Integer value throws. The row gets today's date and the given user, and it is written
     * with replace.
     */
    private void record(int userid, Object... columnsAndValues) {
        ContentValues v = new ContentValues();
        v.put("date", LocalDate.now().toString());
        v.put("userid", userid);
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            v.put((String) columnsAndValues[i], (Integer) columnsAndValues[i + 1]);
        }
        TenDBOpenHelper helper = new TenDBOpenHelper(app);
        helper.getWritableDatabase().replace("TenFoodTable", null, v);
        helper.close();
    }

    /**
     * Fails unless exactly one alarm is scheduled, so a second, duplicate alarm is caught as well
     * as a missing one.
     */
    private ScheduledAlarm onlyAlarm() {
        List<ScheduledAlarm> all = alarms.getScheduledAlarms();
        assertEquals(1, all.size());
        return all.get(0);
    }

    private static void assertAlarm(ScheduledAlarm alarm, LocalDateTime expected) {
        // The trigger time is read in the system zone, the zone the tests also use to build the
        // expected LocalDateTime.
        assertEquals(expected, LocalDateTime.ofInstant(Instant.ofEpochMilli(alarm.getTriggerAtMs()), ZoneId.systemDefault()));
    }

    /** The alarm is at hour:minute within the coming day. */
    private static void assertNext(ScheduledAlarm alarm, int hour, int minute) {
        // At 21:10, an alarm for 20:00 is expected tomorrow at 20:00; at 19:00 it is expected
        // today. A time equal to the current instant counts as passed.
        LocalDateTime today = LocalDate.now().atTime(hour, minute);
        assertAlarm(alarm, today.isAfter(LocalDateTime.now()) ? today : today.plusDays(1));
    }

    private View widget(int id) {
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
    }

    private static int colour(View w, int id) {
        // Reads the top-left pixel of the view's background, which the widget supplies as a
        // bitmap; this lets solid colour fills be compared as ARGB ints.
        return ((BitmapDrawable) w.findViewById(id).getBackground()).getBitmap().getPixel(0, 0);
    }

    private static void assertTint(View w, int id, int colour) {
        // Compares with a freshly built SRC_ATOP filter in the given colour, so the check depends
        // on the filter's value equality.
        assertEquals(new PorterDuffColorFilter(colour, PorterDuff.Mode.SRC_ATOP), ((ImageView) w.findViewById(id)).getColorFilter());
    }
}
