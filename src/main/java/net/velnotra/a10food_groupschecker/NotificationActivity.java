/*
 * Lets the user switch a daily reminder on or off, pick its time, choose how it is scheduled, and
 * shows a banner ad underneath. The switch, the two check boxes and the time picker write to the
 * "pref" shared preferences. Each change that needs a new alarm works out the next occurrence of
 * the stored time and registers it with AlarmManager through a broadcast PendingIntent for
 * AlarmBroadcastReceiver, so each new schedule replaces the last one. Permission checks on create
 * (with a prompt) and on resume (without one) set the controls from the stored state. The banner
 * is rebuilt by nextBanner, retried on failure through a Timer that posts back to the main thread,
 * and paused and destroyed with the activity.
 */
package net.velnotra.a10food_groupschecker;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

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

import org.jetbrains.annotations.NotNull;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class NotificationActivity extends AppCompatActivity {

    /**
     * The banner now in the container. Each nextBanner call replaces it, and onDestroy destroys
     * it; it stays null until the first posted load runs.
     */
    private AdView mAdView;
    private FrameLayout adContainerView;
    private Button button1;
    private Switch switch1;
    private TextView textView1, textView2;
    private CheckBox checkBox1, checkBoxM;

    /**
     * Count of consecutive failed banner loads. A successful load resets it, and so does the tenth
     * failure, which also switches the retry delay from one second to three.
     */
    private int bannerAdErrorReloadCount = 0;
    /**
     * Pending reload timer. Each new schedule cancels the previous one, so at most one reload is
     * queued, and onDestroy cancels it.
     */
    private Timer timerB = null;
    /**
     * Bound to the main looper so that Timer callbacks, which run on the timer's own thread, can
     * rebuild the banner on the UI thread where views must be touched.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Switch handler. It saves notification_enable, enables or greys out the dependent controls,
     * and then either schedules the next reminder or cancels the existing one.
     */
    private View.OnClickListener switch1Click = new View.OnClickListener() {
        public void onClick(View v) {
            final SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();

            if (switch1.isChecked()) {
                textView1.setEnabled(true);
                textView2.setEnabled(true);
                checkBox1.setEnabled(true);
                checkBoxM.setEnabled(true);

                editor.putBoolean("notification_enable", true);
                editor.apply();

                // Finds the next occurrence of the stored time, which defaults to 20:00. At 21:30,
                // hour 20 is earlier, so it moves to tomorrow. At 20:00:15 the hours are equal and
                // minute 0 <= 0, so it also moves to tomorrow, which means a time equal to now
                // never fires at once. At 19:45 it stays today.
                Calendar cal = Calendar.getInstance();
                int hour = pref.getInt("notification_hour", 20);
                int min = pref.getInt("notification_minute", 0);
                cal.setTimeInMillis(System.currentTimeMillis());
                if (hour < cal.get(Calendar.HOUR_OF_DAY)) {
                    cal.add(Calendar.DAY_OF_MONTH, 1);
                }
                else if (hour == cal.get(Calendar.HOUR_OF_DAY) && min <= cal.get(Calendar.MINUTE)) {
                    cal.add(Calendar.DAY_OF_MONTH, 1);
                }
                // The day is advanced before the fields are set, so Calendar rolls the month and
                // year over, for example from the 31st to the 1st.
                cal.set(Calendar.HOUR_OF_DAY, hour);
                cal.set(Calendar.MINUTE, min);
                // Seconds and milliseconds are zeroed so the alarm lands exactly on the minute.
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);

                Intent intentB = new Intent(getApplicationContext(), AlarmBroadcastReceiver.class);
                // Same receiver, request code 0, extras and flags as every other scheduling and cancel
                // site. The system therefore treats them as one PendingIntent, so a new schedule
                // replaces the old alarm and a cancel finds it.
                PendingIntent pendingIntentB = PendingIntent.getBroadcast(getApplicationContext(), 0, intentB, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                // When notification_method is true, an exact alarm is used that may fire in Doze.
                // When it is false, setAlarmClock is used, which the system shows as an upcoming
                // alarm. On Android 12 and later without exact-alarm permission, both modes fall
                // back to setAndAllowWhileIdle, which the system may defer.
                if (alarmManager != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (pref.getBoolean("notification_method", false)) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
                                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntentB);
                            }
                            else {
                                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntentB);
                            }
                        }
                        else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
                                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntentB);
                            }
                            else {
                                // This show intent opens this screen when the user taps the alarm
                                // in the system's alarm display. It is separate from the broadcast
                                // that actually fires.
                                Intent intentP = new Intent(getApplicationContext(), NotificationActivity.class);
                                PendingIntent pendingIntentP = PendingIntent.getActivity(getApplicationContext(), 0, intentP, PendingIntent.FLAG_MUTABLE);
                                AlarmManager.AlarmClockInfo info = new AlarmManager.AlarmClockInfo(cal.getTimeInMillis(), pendingIntentP);
                                alarmManager.setAlarmClock(info, pendingIntentB);
                            }
                        }
                    }
                    else {
                        // Below Android 6 there is no Doze mode, so setExact is enough for the
                        // exact mode.
                        if (pref.getBoolean("notification_method", false)) {
                            alarmManager.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntentB);
                        }
                        else {
                            Intent intentP = new Intent(getApplicationContext(), NotificationActivity.class);
                            PendingIntent pendingIntentP = PendingIntent.getActivity(getApplicationContext(), 0, intentP, PendingIntent.FLAG_MUTABLE);
                            AlarmManager.AlarmClockInfo info = new AlarmManager.AlarmClockInfo(cal.getTimeInMillis(), pendingIntentP);
                            alarmManager.setAlarmClock(info, pendingIntentB);
                        }
                    }
                }
            }
            else {
                textView1.setEnabled(false);
                textView2.setEnabled(false);
                checkBox1.setEnabled(false);
                checkBoxM.setEnabled(false);

                editor.putBoolean("notification_enable", false);
                editor.apply();

                // Rebuilding the same broadcast PendingIntent gets the token the alarm was
                // registered with. cancel invalidates that token, and AlarmManager.cancel drops
                // the alarm registered with a matching intent.
                Intent intentB = new Intent(getApplicationContext(), AlarmBroadcastReceiver.class);
                PendingIntent pendingIntentB = PendingIntent.getBroadcast(getApplicationContext(), 0, intentB, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                pendingIntentB.cancel();
                AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
                if (alarmManager != null) {
                    alarmManager.cancel(pendingIntentB);
                }
            }
        }
    };

    /**
     * Opens the picker only while the switch is on, in addition to the labels being disabled when
     * it is off.
     */
    private View.OnClickListener textView1Click = new View.OnClickListener() {
        public void onClick(View v) {
            if (switch1.isChecked()) {
                set_time();
            }
        }
    };

    /**
     * Saves the notification_only_no_check flag straight from the box. The alarm time does not
     * change, so nothing is rescheduled here.
     */
    private View.OnClickListener checkBox1Click = new View.OnClickListener() {
        @SuppressLint("ApplySharedPref")
        public void onClick(View v) {
            SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("notification_only_no_check", checkBox1.isChecked());
            editor.apply();
        }
    };

    private View.OnClickListener checkBoxMClick = new View.OnClickListener() {
        @SuppressLint("ApplySharedPref")
        public void onClick(View v) {
            SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            // The method is saved before restart_alarm runs, because restart_alarm reads
            // notification_method from preferences to choose between an exact alarm and an alarm
            // clock.
            editor.putBoolean("notification_method", checkBoxM.isChecked());
            editor.apply();
            restart_alarm();
        }
    };

    /**
     * Registered as a field initializer so it exists before the activity starts, as the Activity
     * Result API requires. A grant applies the stored settings. A denial turns the controls off
     * and opens the app's notification settings on Android 8 and later, or the app details screen
     * on older versions.
     */
    private ActivityResultLauncher<String> requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
        if (isGranted) {
            notificationGrantedSettings();
        }
        else {
            notificationNotGrantedSettings();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent intentP = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intentP.putExtra(Settings.EXTRA_APP_PACKAGE, "net.velnotra.a10food_groupschecker");
                startActivity(intentP);
            }
            else {
                String uriString = "package:" + getPackageName();
                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse(uriString)));
            }
        }
    });

    /**
     * Variant that prompts for permission, used when the screen is created.
     */
    private boolean checkNotificationPermission() {
        return checkNotificationPermission(true);
    }

    /**
     * Returns true only on Android 13 and later when POST_NOTIFICATIONS is already granted. Below
     * 13 there is no runtime permission to ask for, so the stored settings are applied and false
     * is returned. On 13 and later without the permission, the dialog is launched only when
     * request_permission is true, and the answer arrives later through requestPermissionLauncher.
     */
    private boolean checkNotificationPermission(boolean request_permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            notificationGrantedSettings();
        }
        else if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            notificationGrantedSettings();
            return true;
        }
        else if (request_permission) {
            requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
        }
        return false;
    }

    /**
     * Sets the controls from preferences. notification_enable defaults to true here, so with no
     * stored value the switch shows on, and checkBoxM mirrors notification_method.
     */
    private void notificationGrantedSettings() {
        final SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);

        if (pref.getBoolean("notification_enable", true)) {
            switch1.setChecked(true);
            textView1.setEnabled(true);
            textView2.setEnabled(true);
            checkBox1.setEnabled(true);
            checkBoxM.setEnabled(true);
        }
        else {
            switch1.setChecked(false);
            textView1.setEnabled(false);
            textView2.setEnabled(false);
            checkBox1.setEnabled(false);
            checkBoxM.setEnabled(false);
        }
        if (pref.getBoolean("notification_method", false)) {
            checkBoxM.setChecked(true);
        }
        else {
            checkBoxM.setChecked(false);
        }
    }

    @SuppressLint("ApplySharedPref")
    private void notificationNotGrantedSettings() {
        switch1.setChecked(false);
        textView1.setEnabled(false);
        textView2.setEnabled(false);
        checkBox1.setEnabled(false);
        checkBoxM.setEnabled(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets up the ThreeTen backport's time-zone data before any date code that relies on it
        // runs.
        AndroidThreeTen.init(this);

        setContentView(R.layout.activity_notification);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            setTitle(getString(R.string.set_notice_time));
        }

        // The views are looked up before any listener or permission call, because those handlers
        // read and change them.
        switch1 = (Switch)findViewById(R.id.switch1);
        textView1 = (TextView)findViewById(R.id.textView1);
        textView2 = (TextView)findViewById(R.id.textView2);
        checkBox1 = (CheckBox)findViewById(R.id.checkBox1);
        checkBoxM = (CheckBox)findViewById(R.id.checkBoxM);

        switch1.setOnClickListener(switch1Click);
        textView1.setOnClickListener(textView1Click);
        textView2.setOnClickListener(textView1Click);
        checkBox1.setOnClickListener(checkBox1Click);
        checkBoxM.setOnClickListener(checkBoxMClick);

        // textView2 is drawn with the icon font from assets. Clicking
        // it opens the time picker like textView1.
        Typeface fontAwesome = Typeface.createFromAsset(getAssets(), "fa-solid-900.ttf");
        textView2.setTypeface(fontAwesome);

        // May show the permission dialog. On a grant, or below Android 13, it also sets the switch
        // state from preferences.
        checkNotificationPermission();

        final SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
        if (pref.getBoolean("notification_method", false)) {
            checkBoxM.setChecked(true);
        }
        else {
            checkBoxM.setChecked(false);
        }

        // Only the time part of this calendar is shown, so keeping today's date is harmless. The
        // label follows the device's 12-hour or 24-hour format.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());

        int hour = pref.getInt("notification_hour", 20);
        int min = pref.getInt("notification_minute", 0);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, min);
        java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(getApplicationContext());
        textView1.setText(timeFormat.format(cal.getTime()));

        checkBox1.setChecked(pref.getBoolean("notification_only_no_check", false));

        // The ad SDK starts with an empty completion listener, and the banner load below does not
        // wait for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // The stored volume step defaults to 5. Zero mutes ads. Otherwise the volume is
        // d_volume_rate raised to (10 - step), so step 10 gives 1.0 and step 5 gives d_volume_rate
        // to the fifth power.
        int iAdsVolume = pref.getInt("iAdsVolume", 5);
        if (iAdsVolume == 0) {
            MobileAds.setAppVolume(0f);
            MobileAds.setAppMuted(true);
        }
        else {
            MobileAds.setAppMuted(false);
            MobileAds.setAppVolume((float) Math.pow(Global.d_volume_rate, (10-iAdsVolume)));
        }

        adContainerView = findViewById(R.id.ad_view_container_notification);
        // Called here only for its side effect of setting the container's minimum height before
        // layout. The size it returns is not kept.
        getAdSize();
        // Posting delays the first load until after layout, when the container has a real width
        // for getAdSize.
        adContainerView.post(
                new Runnable() {
                    @Override
                    public void run() {
                        nextBanner();
                    }
                });
    }

    /**
     * Shows a time picker seeded with the stored time. Its listener schedules the alarm, updates
     * the label and saves the new time.
     */
    private void set_time() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());

        final SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
        int hour = pref.getInt("notification_hour", 20);
        int min = pref.getInt("notification_minute", 0);

        // In this listener, hour is the picked value and shadows the stored hour read above, so
        // the picked time drives the schedule.
        final TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                // Uses the same next-occurrence rule as the switch handler: a time at or before
                // the current minute moves to tomorrow.
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(System.currentTimeMillis());
                if (hour < cal.get(Calendar.HOUR_OF_DAY)) {
                    cal.add(Calendar.DAY_OF_MONTH, 1);
                }
                else if (hour == cal.get(Calendar.HOUR_OF_DAY) && minute <= cal.get(Calendar.MINUTE)) {
                    cal.add(Calendar.DAY_OF_MONTH, 1);
                }
                cal.set(Calendar.HOUR_OF_DAY, hour);
                cal.set(Calendar.MINUTE, minute);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);

                // Schedules without checking notification_enable. The picker is only reached
                // through textView1Click, which requires the switch to be on.
                Intent intentB = new Intent(getApplicationContext(), AlarmBroadcastReceiver.class);
                PendingIntent pendingIntentB = PendingIntent.getBroadcast(getApplicationContext(), 0, intentB, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                final SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
                AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
                if (alarmManager != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (pref.getBoolean("notification_method", false)) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
                                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntentB);
                            }
                            else {
                                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntentB);
                            }
                        }
                        else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
                                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntentB);
                            }
                            else {
                                Intent intentP = new Intent(getApplicationContext(), NotificationActivity.class);
                                PendingIntent pendingIntentP = PendingIntent.getActivity(getApplicationContext(), 0, intentP, PendingIntent.FLAG_MUTABLE);
                                AlarmManager.AlarmClockInfo info = new AlarmManager.AlarmClockInfo(cal.getTimeInMillis(), pendingIntentP);
                                alarmManager.setAlarmClock(info, pendingIntentB);
                            }
                        }
                    }
                    else {
                        if (pref.getBoolean("notification_method", false)) {
                            alarmManager.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntentB);
                        }
                        else {
                            Intent intentP = new Intent(getApplicationContext(), NotificationActivity.class);
                            PendingIntent pendingIntentP = PendingIntent.getActivity(getApplicationContext(), 0, intentP, PendingIntent.FLAG_MUTABLE);
                            AlarmManager.AlarmClockInfo info = new AlarmManager.AlarmClockInfo(cal.getTimeInMillis(), pendingIntentP);
                            alarmManager.setAlarmClock(info, pendingIntentB);
                        }
                    }
                }

                // The label is set from the scheduled calendar, so it shows the picked time in the
                // device's format.
                java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(getApplicationContext());
                textView1.setText(timeFormat.format(cal.getTime()));

                // Saved after scheduling. restart_alarm and the switch handler read these keys for
                // later schedules.
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("notification_hour", hour);
                editor.putInt("notification_minute", minute);
                editor.apply();
            }
        };

        // false selects a 12-hour picker whatever the device setting is.
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, timeSetListener, hour, min, false);
        timePickerDialog.show();
    }

    /**
     * Reschedules from stored values only while notification_enable is true, which defaults to
     * true when unset. Because the PendingIntent is shared, the new alarm replaces the previous
     * one rather than adding a second.
     */
    private void restart_alarm() {
        final SharedPreferences pref = getApplicationContext().getSharedPreferences("pref", MODE_PRIVATE);
        if (pref.getBoolean("notification_enable", true)) {
            Calendar cal = Calendar.getInstance();
            int hour = pref.getInt("notification_hour", 20);
            int min = pref.getInt("notification_minute", 0);
            cal.setTimeInMillis(System.currentTimeMillis());
            if (hour < cal.get(Calendar.HOUR_OF_DAY)) {
                cal.add(Calendar.DAY_OF_MONTH, 1);
            }
            else if (hour == cal.get(Calendar.HOUR_OF_DAY) && min <= cal.get(Calendar.MINUTE)) {
                cal.add(Calendar.DAY_OF_MONTH, 1);
            }
            cal.set(Calendar.HOUR_OF_DAY, hour);
            cal.set(Calendar.MINUTE, min);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);

            Intent intentB = new Intent(getApplicationContext(), AlarmBroadcastReceiver.class);
            PendingIntent pendingIntentB = PendingIntent.getBroadcast(getApplicationContext(), 0, intentB, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (pref.getBoolean("notification_method", false)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
                            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntentB);
                        }
                        else {
                            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntentB);
                        }
                    }
                    else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
                            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntentB);
                        }
                        else {
                            Intent intentP = new Intent(getApplicationContext(), NotificationActivity.class);
                            PendingIntent pendingIntentP = PendingIntent.getActivity(getApplicationContext(), 0, intentP, PendingIntent.FLAG_MUTABLE);
                            AlarmManager.AlarmClockInfo info = new AlarmManager.AlarmClockInfo(cal.getTimeInMillis(), pendingIntentP);
                            alarmManager.setAlarmClock(info, pendingIntentB);
                        }
                    }
                }
                else {
                    if (pref.getBoolean("notification_method", false)) {
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntentB);
                    }
                    else {
                        Intent intentP = new Intent(getApplicationContext(), NotificationActivity.class);
                        PendingIntent pendingIntentP = PendingIntent.getActivity(getApplicationContext(), 0, intentP, PendingIntent.FLAG_MUTABLE);
                        AlarmManager.AlarmClockInfo info = new AlarmManager.AlarmClockInfo(cal.getTimeInMillis(), pendingIntentP);
                        alarmManager.setAlarmClock(info, pendingIntentB);
                    }
                }
            }
        }
    }

    /**
     * Walks the view tree depth-first and drops the image, progress, thumb and background
     * drawables from each view, so the bitmaps they hold can be released when the screen goes
     * away.
     */
    private static void cleanupView(@NonNull View v) {
        if (v instanceof ImageButton) {
            ((ImageButton) v).setImageDrawable(null);
        }
        else if (v instanceof ImageView) {
            ((ImageView) v).setImageDrawable(null);
        }
        else if (v instanceof SeekBar) {
            ((SeekBar) v).setProgressDrawable(null);
            ((SeekBar) v).setThumb(null);
        }

        v.setBackgroundDrawable(null);
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                cleanupView(vg.getChildAt(i));
            }
        }
    }

    /**
     * True when consent is NON_PERSONALIZED or the user is in the EEA or an unknown location,
     * unless consent is PERSONALIZED. For example, UNKNOWN status inside the EEA gives true, and
     * PERSONALIZED inside the EEA gives false.
     */
    private boolean isNpa() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        return (consentInformation.getConsentStatus() == ConsentStatus.NON_PERSONALIZED
                || consentInformation.isRequestLocationInEeaOrUnknown())
                && consentInformation.getConsentStatus() != ConsentStatus.PERSONALIZED;
    }

    /**
     * Converts pixels to dp. On a 1080 x 2340 px portrait screen at density 2.75, the height is
     * 850 dp and the width 392 dp, and 850 >= 419 picks an adaptive anchored banner. In landscape
     * the height is 392 dp, so a fixed 850 x 32 dp banner is used with a minimum height of 88 px.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        float heightPixels = outMetrics.heightPixels;
        // Uses the container's laid-out width when it has one. Before layout that width is 0, so
        // the screen width is used instead.
        float widthPixels = adContainerView.getWidth();

        if (widthPixels == 0) {
            widthPixels = outMetrics.widthPixels;
        }

        int adHeight = (int) (heightPixels / density);
        int adWidth = (int) (widthPixels / density);

        if (419 <= adHeight) {
            AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
            // The minimum height is set in pixels to match the banner, so the layout does not jump
            // when the ad arrives.
            adContainerView.setMinimumHeight((int) (adSize.getHeight() * density));
            return adSize;
        }
        else {
            adContainerView.setMinimumHeight((int) (density * 32.0));
            return new AdSize(adWidth, 32);
        }
    }

    /**
     * Each call destroys the previous AdView, builds a fresh one and removeAllViews drops the old
     * one. Only one banner is ever in the container.
     */
    private void nextBanner() {
        if (mAdView != null) mAdView.destroy();
        mAdView = new AdView(this);
        mAdView.setAdUnitId(getString(R.string.ad_unit_id_banner));

        adContainerView.removeAllViews();
        adContainerView.addView(mAdView);
        // The size is worked out again on each rebuild, so a changed container width or
        // orientation is picked up.
        AdSize adSize = getAdSize();
        mAdView.setAdSize(adSize);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // A success clears the failure streak, so the next failure starts again with
                // one-second retries.
                bannerAdErrorReloadCount = 0;

                if (mAdView != null) {
                    // The zero-length fade to 0 with fillAfter hides the banner at once. The next
                    // startAnimation replaces it with a 500 ms fade from 0 to 1.
                    mAdView.startAnimation(getAlpha0());
                    mAdView.startAnimation(getAlphaFadeIn());
                }
            }

            @Override
            public void onAdFailedToLoad(@NotNull LoadAdError adError) {
                // Failures one to nine retry after 1 s. The tenth resets the count and waits 3 s,
                // and then the cycle repeats. Each retry calls nextBanner, which builds a new
                // AdView.
                bannerAdErrorReloadCount++;
                if (10 <= bannerAdErrorReloadCount) {
                    bannerAdErrorReloadCount = 0;

                    if (timerB != null) {
                        timerB.cancel();
                    }
                    timerB = new Timer();
                    timerB.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // A TimerTask runs on the timer's background thread, so the rebuild is
                            // posted to the main-thread handler.
                            mHandler.post(new Runnable() {
                                public void run() {
                                    nextBanner();
                                }
                            });
                        }
                    }, 3000);
                }
                else {
                    if (bannerAdErrorReloadCount < 0) {
                        bannerAdErrorReloadCount = 0;
                    }

                    if (timerB != null) {
                        timerB.cancel();
                    }
                    timerB = new Timer();
                    timerB.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            mHandler.post(new Runnable() {
                                public void run() {
                                    nextBanner();
                                }
                            });
                        }
                    }, 1000);
                }
            }
        });

        // When isNpa is true, npa=1 is passed to the AdMob adapter to ask for non-personalised
        // ads.
        AdRequest.Builder adRequest = new AdRequest.Builder();
        if (isNpa()) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        mAdView.loadAd(adRequest.build());
    }

    private Animation getAlphaFadeIn() {
        return getAlphaFadeIn(500);
    }

    /**
     * fillAfter keeps the final alpha of 1 after the animation ends.
     */
    private Animation getAlphaFadeIn(int duration) {
        Animation a = new AlphaAnimation(0.0f, 1.0f);
        a.setDuration(duration);
        a.setFillAfter(true);
        return a;
    }

    /**
     * A duration of 0 with fillAfter makes the view fully transparent at once, giving the starting
     * state for the fade.
     */
    private Animation getAlpha0() {
        Animation a = new AlphaAnimation(1.0f, 0.0f);
        a.setDuration(0);
        a.setFillAfter(true);
        return a;
    }

    @Override
    public void onResume() {
        super.onResume();

        // mAdView stays null until the posted first load has run, so this only reloads a banner
        // that already exists when the user comes back.
        if (mAdView != null) {
            nextBanner();
        }

        final SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
        // On a new day, as MainActivity.isNewDay decides, Global.iUserId is reset to 0 and
        // MainActivity is brought back. CLEAR_TOP with SINGLE_TOP closes this screen and any
        // others above an existing MainActivity and hands the intent to that instance instead of
        // creating a new one.
        if (MainActivity.isNewDay(pref)) {
            MainActivity.avoid_inter_few_sec();
            Global.iUserId = 0;
            Intent intentP = new Intent(this, MainActivity.class);
            intentP.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intentP.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intentP);
        }
        else {
            // Checks the permission again without prompting, so coming back from the system
            // settings updates the switch.
            checkNotificationPermission(false);
        }
    }

    @Override
    public void onPause() {
        // Pauses the banner while the screen is hidden, before the activity's own pause.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The ad is destroyed and the retry timer cancelled before the views are cleared, which
        // stops any reload that has not yet started.
        if (mAdView != null) {
            mAdView.destroy();
        }
        if (timerB != null) timerB.cancel();
        // cleanupView strips drawables from the subtree under layoutVersion.
        View vMain = findViewById(R.id.layoutVersion);
        cleanupView(vMain);

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        // The action bar's up arrow, enabled in onCreate, finishes this screen and returns to the
        // previous one.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
