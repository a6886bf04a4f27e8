/*
 * Runs once a day to re-arm the daily reminder alarm and then post a reminder notification.
 * onReceive registers the notification channel if it is missing and reads the "pref" settings. If
 * reminders are enabled, it moves the work to a background thread kept alive by goAsync. That
 * thread first schedules the next alarm for the same time tomorrow, then posts, skips or clears
 * the notification. Each alarm arms the next one, so the chain goes on only while the receiver
 * keeps firing with reminders enabled.
 */
package net.velnotra.a10food_groupschecker;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jakewharton.threetenabp.AndroidThreeTen;

import java.util.Calendar;

import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;

public class AlarmBroadcastReceiver extends BroadcastReceiver {
    /**
     * The same id is used to register the channel and to build the notification on O and later, so
     * the two must match.
     */
    static final String sChannelId = "channel_1";
    @Override
    public void onReceive(final Context context, Intent intent) {

        //O以降の場合は、通知のチャンネル作成が必要
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //通知チャンネルの登録
            NotificationManager nm = context.getSystemService(NotificationManager.class);
//通知チャンネルがすでに登録されているか確認し、なければ登録
            if (nm.getNotificationChannel(sChannelId) == null) {
                String channel_name = context.getString(R.string.channel_name);
                String channel_description = context.getString(R.string.channel_description);
                final int importance = NotificationManager.IMPORTANCE_DEFAULT;
                // The channel is only created when missing, so changing the name, description or
                // importance here does not alter a channel that already exists.
                NotificationChannel mChannel = new NotificationChannel(sChannelId, channel_name, importance);
                mChannel.setDescription(channel_description);
                nm.createNotificationChannel(mChannel);
            }
        }

        final SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        // Reminders default to on when the key has never been written.
        boolean enable_notification = pref.getBoolean("notification_enable", true);

        // When reminders are off, nothing is scheduled either, so no further alarm is set from
        // this receiver.
        if (enable_notification) {

            //スレッドを開始する
            final BroadcastReceiver.PendingResult result = goAsync();
            Thread thread = new Thread() {
                @Override
                public void run() {
                    // ThreeTen must be set up before LocalDate.now() is used in the food check
                    // below.
                    AndroidThreeTen.init(context);

                    //通知アラームを再セット
                    Calendar c = Calendar.getInstance();
                    int hour_of_day = pref.getInt("notification_hour", 20);
                    int minute = pref.getInt("notification_minute", 0);
                    c.setTimeInMillis(System.currentTimeMillis());
                    c.set(Calendar.HOUR_OF_DAY, hour_of_day);
                    c.set(Calendar.MINUTE, minute);
                    c.set(Calendar.SECOND, 0);
                    c.set(Calendar.MILLISECOND, 0);
                    // The alarm is always set for the next day at the saved time, 20:00 by
                    // default. For example, firing at 20:00:02 with 20:00 saved gives 20:00:00 the
                    // next day. Setting seconds and milliseconds to zero stops the delay from
                    // building up.
                    c.add(Calendar.DAY_OF_MONTH, 1);

                    Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
                    // The same request code, intent and flags each time (and as NotificationActivity),
                    // so this replaces the pending alarm instead of adding a second one.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    if (am != null) {
                        // notification_method true asks for an exact alarm; false, the default,
                        // uses an alarm clock, which the system shows as a user alarm.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if(pref.getBoolean("notification_method", false)) {
                                //Exactでセットする場合は
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !am.canScheduleExactAlarms()) {
                                    am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);//Doze状態も考慮
                                } else {
                                    am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);//Doze状態も考慮
                                }

                            }else{
                                //サイレント状態でのAlarmClockモードの場合は
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !am.canScheduleExactAlarms()) {
                                    am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);//Doze状態も考慮
                                } else {
                                    Intent intent2 = new Intent(context, NotificationActivity.class);
                                    // pendingIntent2 is the alarm clock's show intent, which opens
                                    // NotificationActivity. pendingIntent is the broadcast fired
                                    // when the alarm goes off.
                                    PendingIntent pendingIntent2 = PendingIntent.getActivity(context, 0, intent2, PendingIntent.FLAG_MUTABLE);

                                    AlarmManager.AlarmClockInfo a = new AlarmManager.AlarmClockInfo(c.getTimeInMillis(), pendingIntent2);
                                    am.setAlarmClock(a, pendingIntent);
                                }
                            }
                        } else {
                            // Below M there is no idle-aware API, so the same choice uses setExact
                            // or setAlarmClock.
                            if(pref.getBoolean("notification_method", false)) {
                                //Doze状態は考慮しないものの、代替が難しく、速やかな通知が欲しい場合はsetExactとする。
                                am.setExact(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);

                            }else{
                                //Doze状態も考慮し、サイレント状態でも通知させたい場合は、setAlarmClockを使用する。
                                Intent intent2 = new Intent(context, NotificationActivity.class);
                                PendingIntent pendingIntent2 = PendingIntent.getActivity(context, 0, intent2, PendingIntent.FLAG_MUTABLE);

                                AlarmManager.AlarmClockInfo a = new AlarmManager.AlarmClockInfo(c.getTimeInMillis(), pendingIntent2);
                                am.setAlarmClock(a, pendingIntent);
                            }
                        }
                    }

                    //通知を生成
                    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (manager != null) {

                        boolean enable = true;
                        //Android 13以降にて、ユーザーがアプリの通知を許可しているか確認
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            // From TIRAMISU on, if the user has blocked notifications, the else
                            // branch only clears old ones.
                            if(!manager.areNotificationsEnabled()){
                                enable = false;
                            }
                        }
                        if (enable) {
                            //食事チェック状況を取得
                            if(pref.getBoolean("notification_only_no_check", false)) {  //食べたものがないときだけ通知を有効にする

                                boolean is_food = false;
                                TenDBOpenHelper helper = new TenDBOpenHelper(context);
                                SQLiteDatabase db = null;

                                try {
                                    db = helper.getReadableDatabase();
                                } catch (SQLiteException e) {
                                    // If the database cannot be opened, the failure is logged and
                                    // is_food stays false, so the reminder is still posted.
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                }
                                if (db != null) {
                                    //FFデータ（食べたものデータ）有無のチェッククエリ
                                    String sql = "select " + "date"
                                            + " from TenFoodTable"
                                            + " where date = ? and (meat = '1' or egg = '1' or milk = '1' or oil = '1' or fish = '1' or soybean = '1' or gyvegetable = '1' or potato = '1' or fruit = '1' or seaweed = '1')";
                                    // Dates are matched as ISO local-date text (year-month-day),
                                    // so stored dates must use the same form to match.
                                    Cursor cursor = db.rawQuery(sql, new String[]{LocalDate.now().format(DateTimeFormatter.ISO_LOCAL_DATE)});

                                    if (cursor.moveToFirst()) {
                                        is_food = true;
                                    }

                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                }
                                helper.close();

                                // The early return must also finish the PendingResult, or the
                                // broadcast would be held open.
                                if(is_food){
                                    result.finish();
                                    return;
                                }
                            }

                            //通知する
                            SharedPreferences.Editor editor;
                            Intent nt_intent = new Intent(context, MainActivity.class);
                            //通知を発行するアプリが同一のAcitivtyの場合、同じインテントを使い回すので、FLAG_ACTIVITY_CLEAR_TOPでいったんアプリを終わらせる
                            nt_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the top
                            // and hands it the intent through onNewIntent instead of stacking a
                            // new one.
                            nt_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            editor = pref.edit();
                            // The flag is saved before the notification is shown, so it is already
                            // set by the time the user taps it.
                            editor.putBoolean("force_show_today", true); //通知を今日に合わせて表示する
                            editor.apply();
                            PendingIntent pendingIntent3 = PendingIntent.getActivity(context, 0, nt_intent, PendingIntent.FLAG_MUTABLE);

                            Notification nf;

                            //O以降の場合は、通知のチャンネル作成が必要
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                // On O and later the notification belongs to the channel
                                // registered above. Earlier versions have no channel, so sound and
                                // vibration come from setDefaults.
                                nf = new Notification.Builder(context, sChannelId)
                                        .setSmallIcon(R.drawable.ic_stat_notify)
                                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_round))
                                        .setTicker(context.getString(R.string.notice_time_s))
                                        .setPriority(Notification.PRIORITY_DEFAULT)
                                        .setContentTitle(context.getString(R.string.app_name))
                                        .setContentText(context.getString(R.string.notice_time))
                                        .setContentIntent(pendingIntent3)
                                        .setAutoCancel(true)
                                        .build();
                            }else{
                                nf = new NotificationCompat.Builder(context)
                                        .setSmallIcon(R.drawable.ic_stat_notify)
                                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                                        .setTicker(context.getString(R.string.notice_time_s))
                                        .setWhen(System.currentTimeMillis())
                                        .setContentTitle(context.getString(R.string.app_name))
                                        .setContentText(context.getString(R.string.notice_time))
                                        .setDefaults(Notification.DEFAULT_ALL)
                                        .setContentIntent(pendingIntent3)
                                        .setAutoCancel(true)
                                        .build();

                            }

                            //ステータスバーに通知
                            if (manager != null) {
                                //先に発行されている通知を削除して、鳴れさせる
                                try {
                                    // Clearing old notifications first makes the new one alert
                                    // again, not just update quietly.
                                    manager.cancelAll();
                                } catch (Exception e) {
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                }

                                editor.putBoolean("notification_launch", true);
                                editor.apply();

                                if (nf != null) {
                                    try {
                                        // A fixed id (the app_name resource id) means there is at
                                        // most one reminder notification at a time.
                                        manager.notify(R.string.app_name, nf);
                                    } catch (Exception e) {
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                    }
                                }
                            }
                        }else{ //通知が無効になっている場合は、何も表示しない
                            //先に発行されている通知を削除しておく
                            try {
                                // When notifications are blocked, only stale ones are cleared;
                                // nothing new is posted.
                                manager.cancelAll();
                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        }
                    }

                    //スレッドを終了する
                    result.finish();
                }
            };
            // onReceive returns straight away; all work after this runs on the new thread.
            thread.start();
        }
    }
}
