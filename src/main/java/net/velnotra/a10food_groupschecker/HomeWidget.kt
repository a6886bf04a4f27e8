/*
 * Draws a home-screen widget that shows, for one user, which of ten food groups are checked today,
 * using a SQLite row and a per-group picture. onUpdate and the date, time and image broadcasts all
 * lead to updateAppWidget. It makes sure the scaled bitmaps exist, reads today's row, then paints
 * the score, colours and view visibility into RemoteViews. A daily inexact alarm starting at the
 * next local midnight sends a custom date-changed broadcast so the display rolls over to the new
 * day, and onDisabled cancels it. The bitmaps and alarm intent live in the companion, while the
 * database handle lasts only for one onReceive call.
 */
package net.velnotra.a10food_groupschecker

import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.View
import android.widget.RemoteViews

import com.jakewharton.threetenabp.AndroidThreeTen

import java.io.BufferedInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.util.Calendar

import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter

class HomeWidget : AppWidgetProvider() {
    /**
     * Opened lazily by getTodaysRec and closed and cleared at the end of onReceive, so each
     * broadcast uses at most one handle.
     */
    private var database: SQLiteDatabase ?= null
    /**
     * Count of groups whose state is 1 or 11 in today's row; it is reset only when a query
     * actually runs.
     */
    private var checkedCount = 0
    /**
     * Keys double as column names of TenFoodTable; values keep their previous contents when no row
     * or column is found.
     */
    private val checkedStates: MutableMap<String, Int> = mutableMapOf("meat" to 0, "egg" to 0,
            "milk" to 0, "oil" to 0, "fish" to 0, "soybean" to 0, "gyvegetable" to 0,
            "potato" to 0, "fruit" to 0, "seaweed" to 0)

    /**
     * Plain image view per group, used when the picture is not a user JPG.
     */
    private val imageIds: Map<String, Int> = mapOf("meat" to R.id.image__meat,
            "egg" to R.id.image__egg, "milk" to R.id.image__milk, "oil" to R.id.image__oil,
            "fish" to R.id.image__fish, "soybean" to R.id.image__soybean,
            "gyvegetable" to R.id.image__gyvegetable, "potato" to R.id.image__potato,
            "fruit" to R.id.image__fruit, "seaweed" to R.id.image__seaweed)

    /**
     * Alternate image view per group, shown instead of the plain one when the picture came from a
     * user JPG.
     */
    private val ccIds: Map<String, Int> = mapOf("meat" to R.id.image__meat_cc,
            "egg" to R.id.image__egg_cc, "milk" to R.id.image__milk_cc,
            "oil" to R.id.image__oil_cc, "fish" to R.id.image__fish_cc,
            "soybean" to R.id.image__soybean_cc, "gyvegetable" to R.id.image__gyvegetable_cc,
            "potato" to R.id.image__potato_cc, "fruit" to R.id.image__fruit_cc,
            "seaweed" to R.id.image__seaweed_cc)

    /**
     * Frame view shown together with the alternate view.
     */
    private val frameIds: Map<String, Int> = mapOf("meat" to R.id.image__meat_frame,
            "egg" to R.id.image__egg_frame, "milk" to R.id.image__milk_frame,
            "oil" to R.id.image__oil_frame, "fish" to R.id.image__fish_frame,
            "soybean" to R.id.image__soybean_frame, "gyvegetable" to R.id.image__gyvegetable_frame,
            "potato" to R.id.image__potato_frame, "fruit" to R.id.image__fruit_frame,
            "seaweed" to R.id.image__seaweed_frame)

    /**
     * Shared by every receiver instance in the process, because a manifest receiver may get a new
     * object per broadcast.
     */
    companion object {
        private var alarmIntent: PendingIntent ?= null
        // Indexed in the same order as Global.sInternalName; a slot stays null until makeBitmap
        // fills it.
        private val scaledBitmaps = arrayOfNulls<Bitmap>(Global.sInternalName.size)
        // True for groups whose picture came from a user JPG, which selects the alternate view and
        // frame in assessmentShow.
        private val isScaledToFill = mutableMapOf("meat" to false, "egg" to false, "milk" to false,
                "oil" to false, "fish" to false, "soybean" to false, "gyvegetable" to false,
                "potato" to false, "fruit" to false,  "seaweed" to false)
    }
    /**
     * Only assigned here, so file names and database queries always use user 0.
     */
    private var userId = 0

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager,
                          appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            // There may be multiple widgets active, so update all of them
            updateAppWidget(context, appWidgetManager, appWidgetId)
        }
    }

    override fun onEnabled(context: Context) {
        // Enter relevant functionality for when the first widget is created
        AndroidThreeTen.init(context)
        // Builds the bitmaps eagerly; later updates rebuild them only if a slot is still null.
        setAlarm(context)
        makeBitmap(context)
    }

    private fun makeBitmapIfNeeded(context: Context) {
        // Any missing slot, for example after the process was restarted and the companion was
        // reset, rebuilds all ten.
        if (scaledBitmaps.contains(null)) makeBitmap(context)
    }

    /**
     * For each group, loads the user PNG, else the user JPG, else the bundled drawable named after
     * the group. It then scales the picture so its longer side is 92% of the frame width, keeping
     * the aspect ratio.
     */
    private fun makeBitmap(context: Context) {
        val resources = context.resources
        val len = Global.sInternalName.size
        val heightDeltaRatio = 0.92
        for (i in 0 until len) {
            val internalName = Global.sInternalName[i]
            // Reset first so a group whose JPG is gone falls back to the plain view.
            isScaledToFill[internalName] = false
            var bins: BufferedInputStream? = null
            var bitmap: Bitmap
            // Try the user's PNG first, then the user's JPG, then the bundled drawable
            try {
                try {
                    // File names follow "<userId>-<index>.png", with the index matching the
                    // scaledBitmaps slot.
                    bins = BufferedInputStream(context.openFileInput("$userId-$i.png"))
                    bitmap = BitmapFactory.decodeStream(bins)
                } catch (e: FileNotFoundException) {
                    bins = BufferedInputStream(context.openFileInput("$userId-$i.jpg"))
                    bitmap = BitmapFactory.decodeStream(bins)
                    isScaledToFill[internalName] = true
                }
            } catch (e: FileNotFoundException) {
                // Reached when neither user file exists; the drawable is looked up by the group's
                // internal name.
                bitmap = BitmapFactory.decodeResource(resources,
                        resources.getIdentifier(internalName, "drawable", context.packageName))
            } finally {
                try {
                    bins?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            // Example: a 100 px frame gives scaledSize 92.
            val frameSize = BitmapFactory.decodeResource(resources, R.drawable.s_hanamaru).width
            val scaledSize: Int = (frameSize * heightDeltaRatio).toInt()
            // Portrait pictures fix the height: a 200×400 picture becomes 46×92. Otherwise the
            // width is fixed: a 400×200 picture becomes 92×46, and a square one becomes 92×92.
            if (bitmap.width < bitmap.height) {
                scaledBitmaps[i] = Bitmap.createScaledBitmap(bitmap, bitmap.width * scaledSize /
                        bitmap.height, scaledSize, true)
            } else {
                scaledBitmaps[i] = Bitmap.createScaledBitmap(bitmap, scaledSize,
                        bitmap.height * scaledSize / bitmap.width, true)
            }
        }
    }

    private fun setAlarm(context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Reuses the cached intent; otherwise a new one is built with the same request code and
        // action that onDisabled looks up.
        if (alarmIntent == null) {
            Intent(context, HomeWidget::class.java).let {
                it.action = Global.A10FGC_DATE_CHANGED
                alarmIntent = PendingIntent.getBroadcast(context, Global.i_request_code_from_widget_for_alarm, it,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            }
        }
        // Alarm at midnight
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = System.currentTimeMillis()
        // Adding a day and then zeroing the time gives the coming midnight; for example, 22:30
        // becomes 00:00:00.000 the next day.
        calendar.add(Calendar.DATE, 1)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        // Setting an alarm with the same PendingIntent replaces the earlier one, so repeated calls
        // do not stack. Being inexact, delivery may come somewhat after midnight.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                calendar.timeInMillis, AlarmManager.INTERVAL_DAY, alarmIntent)
    }

    override fun onDisabled(context: Context) {
        // Enter relevant functionality for when the last widget is disabled
        // After a process restart the cached intent is gone, so the one matching setAlarm's is
        // looked up instead.
        (alarmIntent ?: PendingIntent.getBroadcast(context, Global.i_request_code_from_widget_for_alarm,
                Intent(context, HomeWidget::class.java).setAction(Global.A10FGC_DATE_CHANGED),
                PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE))?.let {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // Cancels by matching the intent. The field is then cleared so the next setAlarm
            // creates a new one.
            alarmManager.cancel(it)
            alarmIntent = null
        }
        super.onDisabled(context)
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Initialised before any branch, since super.onReceive may dispatch to onUpdate, which
        // formats today's date.
        AndroidThreeTen.init(context)
        when (intent.action) {
            // A clock or zone change moves local midnight, so the widgets are redrawn and the
            // alarm is re-anchored.
            Intent.ACTION_TIMEZONE_CHANGED, Intent.ACTION_TIME_CHANGED -> {
                AppWidgetManager.getInstance(context).let { appWidgetManager ->
                    val appWidgetIds = appWidgetManager.getAppWidgetIds(
                            ComponentName(context, HomeWidget::class.java)
                    )
                    appWidgetIds.forEach {
                        updateAppWidget(context, appWidgetManager, it)
                    }
                    if (appWidgetIds.isNotEmpty()) setAlarm(context)
                }
            }
            // Alarms do not survive a reboot, so one is scheduled again, but only if a widget
            // exists.
            Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED -> {
                AppWidgetManager.getInstance(context).let {
                    val appWidgetIds = it.getAppWidgetIds(
                            ComponentName(context, HomeWidget::class.java)
                    )
                    if (appWidgetIds.isNotEmpty()) setAlarm(context)
                }
            }
            // The daily alarm only redraws the widgets; the repeating alarm stays in place.
            Global.A10FGC_DATE_CHANGED ->
                AppWidgetManager.getInstance(context).let { appWidgetManager ->
                    val appWidgetIds = appWidgetManager.getAppWidgetIds(
                            ComponentName(context, HomeWidget::class.java)
                    )
                    appWidgetIds.forEach {
                        updateAppWidget(context, appWidgetManager, it)
                    }
                }
            Global.A10FGC_IMAGE_CHANGED -> {
                // Rebuilds every bitmap before the redraw so changed user pictures appear.
                makeBitmap(context)
                AppWidgetManager.getInstance(context).let { appWidgetManager ->
                    val appWidgetIds = appWidgetManager.getAppWidgetIds(
                            ComponentName(context, HomeWidget::class.java)
                    )
                    appWidgetIds.forEach {
                        updateAppWidget(context, appWidgetManager, it)
                    }
                }
            }
        }
        // Dispatches the standard widget actions to onUpdate, onEnabled and onDisabled, so the
        // close below also covers the handle those calls opened.
        super.onReceive(context, intent)
        // The database opened while handling this broadcast is closed with it.
        database?.close()
        database = null
    }

    private fun getTodaysRec(context: Context, views: RemoteViews) {
        // The date is formatted in ISO form (yyyy-MM-dd) in the device's zone, which must match
        // the stored date column.
        val nowDateStr = LocalDate.now().format(DateTimeFormatter.ISO_LOCAL_DATE)
        if (database == null) {
            val openHelper = TenDBOpenHelper(context)
            try {
                // If opening fails, database stays null and the query is skipped, but
                // assessmentShow still draws with the earlier values.
                database = openHelper.readableDatabase
            } catch(e: SQLiteException) {
            }
        }
        database?.let { db ->
            val args = arrayOf(nowDateStr, userId.toString())
            db.rawQuery("select * from TenFoodTable where date = ? and userid = ?", args).also { cursor ->
                checkedCount = 0
                // Only the first matching row is read; with no row, checkedCount is 0 but
                // checkedStates keeps its previous values.
                if (cursor.moveToFirst()) {
                    checkedStates.keys.forEach { key ->
                        val index = cursor.getColumnIndex(key)
                        // Columns absent from the table leave that group's state unchanged.
                        if (index < 0) return@forEach
                        checkedStates[key] = cursor.getInt(index)
                        // Only 1 and 11 count as checked; for example, states 1, 11, 0 and 9 give
                        // a count of 2.
                        if (checkedStates[key] == 1 || checkedStates[key] == 11) checkedCount++
                    }
                }
            }.close()
        }
        assessmentShow(context, views)
    }

    /**
     * Chooses a tier from checkedCount: 0–6 red, 7–9 green, 10 gold. The tier colour becomes the
     * assessment frame and the background of every checked group.
     */
    private fun assessmentShow(context: Context, views: RemoteViews) {
        val backShadedGold = R.drawable.widget_image_gold
        val backShadedGreen = R.drawable.widget_image_green
        val lightGray = Color.argb(200, 170, 170, 170)
        var backShadedId = R.drawable.widget_image_red
        var frameId = R.drawable.assessment_red
        when (checkedCount) {
            7, 8, 9 -> {
                backShadedId = backShadedGreen
                frameId = R.drawable.assessment_green
            }
            10 -> {
                backShadedId = backShadedGold
                frameId = R.drawable.assessment_gold
            }
        }

        // Shown as, for example, "7/10".
        views.setTextViewText(R.id.textView_assessment, "$checkedCount/10")
        views.setInt(R.id.layout_assessment, "setBackgroundResource", frameId)

        checkedStates.forEach { (internalName, state) ->
            val imageId = imageIds[internalName]!!
            val ccId = ccIds[internalName]!!
            val imageFrameId = frameIds[internalName]!!
            // The user JPG case hides the plain view and shows the alternate view and its frame,
            // while the other case does the reverse. The unused view's bitmap is set to null so
            // only one view carries the picture.
            if (isScaledToFill[internalName] == true) {
                views.setImageViewBitmap(imageId, null)
                views.setViewVisibility(imageId, View.GONE)
                views.setImageViewBitmap(ccId, scaledBitmaps[Global.sInternalName.indexOf(
                        internalName)]
                )
                views.setViewVisibility(ccId, View.VISIBLE)
                views.setViewVisibility(imageFrameId, View.VISIBLE)
            } else {
                // indexOf turns the group key into the scaledBitmaps slot filled by makeBitmap.
                views.setImageViewBitmap(imageId, scaledBitmaps[Global.sInternalName.indexOf(
                        internalName)]
                )
                views.setViewVisibility(imageId, View.VISIBLE)
                views.setImageViewBitmap(ccId, null)
                views.setViewVisibility(ccId, View.GONE)
                views.setViewVisibility(imageFrameId, View.GONE)
            }
            // Other states leave the views unchanged
            when (state) {
                1, 11 -> {
                    // Checked groups lose any grey tint and take the tier background.
                    views.setInt(imageId, "setColorFilter", Color.TRANSPARENT)
                    views.setInt(ccId, "setColorFilter", Color.TRANSPARENT)
                    views.setInt(imageId, "setBackgroundResource", backShadedId)
                    views.setInt(imageFrameId, "setBackgroundResource", backShadedId)
                }
                -1, 0, 9, 10 -> {
                    // States -1, 0, 9 and 10 get a translucent grey tint and a grey background.
                    views.setInt(imageId, "setColorFilter", lightGray)
                    views.setInt(ccId, "setColorFilter", lightGray)
                    views.setInt(imageId, "setBackgroundResource", R.drawable.widget_image_gray)
                    views.setInt(imageFrameId, "setBackgroundResource", R.drawable.widget_image_gray)
                }
            }
        }
    }

    /**
     * Builds fresh RemoteViews for one widget. Bitmaps must exist before getTodaysRec, because
     * assessmentShow reads scaledBitmaps.
     */
    private fun updateAppWidget(context: Context, appWidgetManager: AppWidgetManager,
                                appWidgetId: Int) {
        val pendingIntent: PendingIntent = Intent(context, MainActivity::class.java).let {
            // With CLEAR_TOP and SINGLE_TOP, a tap brings back an existing MainActivity instead of
            // stacking a new one, and the extra marks the launch as coming from the widget.
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            it.putExtra(Global.s_from_widget, true)
            // All widget ids share one request code, so they share a single PendingIntent.
            PendingIntent.getActivity(context, Global.i_request_code_from_widget, it, 0 or PendingIntent.FLAG_MUTABLE)
        }

        RemoteViews(context.packageName, R.layout.home_widget).also {
            it.setOnClickPendingIntent(R.id.HomeWidget, pendingIntent)
            makeBitmapIfNeeded(context)
            getTodaysRec(context, it)

            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(appWidgetId, it)
        }
    }
}
