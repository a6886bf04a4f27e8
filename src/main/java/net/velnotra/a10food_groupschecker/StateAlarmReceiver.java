/*
 * Receives a broadcast and, when notifications are enabled in the "pref" preferences, schedules
 * the next daily alarm that fires AlarmBroadcastReceiver. It computes the next occurrence of the
 * stored hour and minute (default 20:00). It then picks an AlarmManager call from the API level,
 * the "notification_method" preference and whether exact alarms are permitted. With the setting
 * off, nothing is scheduled.
 */
package net.velnotra.a10food_groupschecker;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Calendar;

public class StateAlarmReceiver extends BroadcastReceiver {

    public StateAlarmReceiver() {
        super();
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        // Notifications count as on when the preference was never saved.
        boolean notification_enable=pref.getBoolean("notification_enable", true);
        if(notification_enable){

            Calendar calendar = Calendar.getInstance();

            int notification_hour=pref.getInt("notification_hour",20);
            int notification_minute=pref.getInt("notification_minute",0);

            calendar.setTimeInMillis(System.currentTimeMillis());

            // For example, at 21:10 with a 20:00 target the alarm moves to tomorrow. At 19:50 it
            // stays today.
            if(notification_hour<calendar.get(Calendar.HOUR_OF_DAY)){
                calendar.add(Calendar.DATE, 1);
            }
            else if(notification_hour==calendar.get(Calendar.HOUR_OF_DAY) && notification_minute <= calendar.get(Calendar.MINUTE)){
                calendar.add(Calendar.DATE, 1);
            }

            // The date is advanced before the time fields are set. Zeroing seconds and
            // milliseconds makes the alarm fire at the start of the minute.
            calendar.set(Calendar.HOUR_OF_DAY, notification_hour);
            calendar.set(Calendar.MINUTE, notification_minute);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            // From Android 12 every PendingIntent must state its mutability.
            int flag = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT ;
            Intent intent1 = new Intent(context, AlarmBroadcastReceiver.class);
            // Request code 0 with the flags every other site uses gives the same PendingIntent each
            // time, so each call replaces the scheduled alarm instead of adding another.
            PendingIntent operation1 = PendingIntent.getBroadcast(context, 0, intent1,flag);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if(alarmManager != null){
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    // A true method asks for a plain exact wake-up alarm. False uses an alarm
                    // clock, which shows NotificationActivity as the alarm's display intent.
                    boolean method = pref.getBoolean("notification_method", false);
                    if(method){
                        // On API 31 and later, exact alarms and alarm clocks throw a
                        // SecurityException without the exact-alarm permission, so this falls back
                        // to an inexact alarm that may still fire in idle mode.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
                            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), operation1);
                        }
                        else {
                            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), operation1);
                        }
                    }
                    else{
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
                            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), operation1);
                        }
                        else {
                            // The display intent uses FLAG_MUTABLE alone and its own request code
                            // 0 on the activity side, separate from the broadcast intent.
                            flag = PendingIntent.FLAG_MUTABLE ;
                            Intent intent2 = new Intent(context, NotificationActivity.class);
                            PendingIntent operation2 = PendingIntent.getActivity(context, 0, intent2, flag);
                            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(), operation2), operation1);
                        }

                    }
                }
                else{
                    // Below API 23 the idle-mode variants do not exist, so only setExact or
                    // setAlarmClock is used.
                    boolean method = pref.getBoolean("notification_method", false);
                    if(method){
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), operation1);
                    }
                    else{
                        flag = PendingIntent.FLAG_MUTABLE ;
                        Intent intent2 = new Intent(context, NotificationActivity.class);
                        PendingIntent operation2 = PendingIntent.getActivity(context, 0, intent2, flag);
                        alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(), operation2), operation1);
                    }
                }
            }

        }

    }

}
