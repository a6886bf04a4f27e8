/*
 * Shows the user-settings screen. On it the user picks how many users are active, from 1 up to the
 * size of Global.drUserIcon, and gives each user slot a name, a background colour and a white or
 * black letter colour. Every change is written at once to the "pref" SharedPreferences. onCreate
 * rebuilds each slot's view from those keys and draws a circle icon with getUserIcon, using the
 * first letter of the name or else the slot number. enableSet dims the slots above the chosen
 * count. The screen also holds one adaptive banner ad: its listener retries failed loads with a
 * Timer, which posts nextBanner back to the main thread, and onPause, onResume and onDestroy
 * pause, resume, reload and free it.
 */
package net.velnotra.a10food_groupschecker

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.jakewharton.threetenabp.AndroidThreeTen

import java.util.Locale
import java.util.Timer
import java.util.TimerTask

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity

import kotlin.math.pow

/**
 * Activity behind the user-settings layout. Each slot i is found by resource name (iv$i, btnW$i,
 * btnB$i, editText$i), and its values are stored under the keys sUserName$i, iUserBgColor$i and
 * iUserFontColor$i.
 */
class UserActivity : AppCompatActivity() {

    /* ********************************************************************************************
    Banner Ad と User Settings
    ******************************************************************************************** */
    /** google Ads */
    private var mAdView: AdView? = null //Ads

    // Banner Ad
    private fun getAdSize(): AdSize {
        // Works in dp: pixel size divided by density. For example, 2340x1080 px at density 2.75 is
        // about 850x392 dp, which is below the 419 dp threshold, so a fixed 850x32 banner is
        // returned and the container gets a minimum height of 88 px. A taller screen gets an
        // anchored adaptive size instead. Either way, the container's minimum height is set to
        // match the banner so the layout does not jump when the ad arrives.
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density

        val adHeight = (outMetrics.heightPixels / density).toInt()
        val adWidth = (outMetrics.widthPixels / density).toInt()

        return if (419 <= adHeight) {
            val adSize =
                AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
            findViewById<FrameLayout>(R.id.ad_view_container).minimumHeight =
                (adSize.height * density).toInt()
            adSize
        } else {
            findViewById<FrameLayout>(R.id.ad_view_container).minimumHeight =
                (32.0 * density).toInt()
            AdSize(adWidth, 32)
        }
    }

    /** 広告のパーソナライズ判定 */
    fun isNpa(): Boolean {
        // Returns true when the status is NON_PERSONALIZED, or when the request location is in the
        // EEA or unknown. An explicit PERSONALIZED status always wins and returns false. So
        // UNKNOWN status inside the EEA gives true, and UNKNOWN status outside it gives false.
        val consentInformation = ConsentInformation.getInstance(this)
        return ((consentInformation.consentStatus == ConsentStatus.NON_PERSONALIZED
                || consentInformation.isRequestLocationInEeaOrUnknown)
                && consentInformation.consentStatus != ConsentStatus.PERSONALIZED)
    }

    /** AdRequest */
    fun nextBanner() {
        // Builds a fresh request each time. When isNpa() is true, the request carries the npa=1
        // extra for the AdMob adapter. Nothing is loaded while mAdView is still null, which is the
        // case before onCreate creates it.
        val builder: AdRequest.Builder = AdRequest.Builder()
        if (isNpa()) {
            val extras = Bundle()
            extras.putString("npa", "1")
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        }
        if (null != mAdView) mAdView!!.loadAd(builder.build())
    }
    /**
     * Bound to the main looper so that Timer callbacks, which run on a background thread, can post
     * nextBanner back to the UI thread.
     */
    val mHandler = Handler(Looper.getMainLooper())
    /**
     * Holds the single pending retry timer. It is cancelled before being replaced and again in
     * onDestroy.
     */
    private var timerB: Timer? = null
    /**
     * Counts consecutive failed loads. A successful load resets it to 0, and so does the tenth
     * failure.
     */
    private var bannerAdErrorReloadCount = 0

    // ---------- Animation
    private fun getAlphaFadeIn(): Animation { return getAlphaFadeIn(500) } // Fade_in 500ms
    private fun getAlphaFadeIn(iMs: Int): Animation {
        // set it up
        val animation = AlphaAnimation(0.0f, 1.0f) // Alpha value (0.0 - 1.0)
        animation.duration = iMs.toLong() // Animation Time (ms)
        // fillAfter keeps the view at alpha 1 after the animation ends instead of snapping back.
        animation.fillAfter = true // no revision.
        return animation
    }
    /** Alpha zero */
    private fun getAlpha0(): Animation {
        val animation = AlphaAnimation(1.0f, 0.0f)
        // A zero-length 1-to-0 animation with fillAfter hides the banner instantly. onAdLoaded
        // uses it just before starting the fade-in.
        animation.duration = 0 // ms
        animation.fillAfter = true// no revision
        return animation
    }

    /* ********************************************************************************************
    User Settings
    ******************************************************************************************** */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Initialises the ThreeTen backport's time-zone data before anything on this screen can
        // use java.time-style classes.
        AndroidThreeTen.init(this)

        setContentView(R.layout.activity_user)

        var acB: ActionBar?=null
        acB=getSupportActionBar()
        acB?.apply { setDisplayHomeAsUpEnabled(true) }
        acB?.apply { setDisplayShowHomeEnabled(true) }
        setTitle(getString(R.string.user_setting))

        val pref = getApplicationContext().getSharedPreferences("pref", MODE_PRIVATE)
        // The user count defaults to 1 when it was never saved.
        val iNun = pref.getInt("iNumberOfUsers", 1)

        // Disables the arrow that would move the count out of range: down at 1, up at the maximum.
        if (1 == iNun) findViewById<Button>(R.id.btnDown).isEnabled = false
        else if (Global.drUserIcon.size == iNun) findViewById<Button>(R.id.btnUp).isEnabled = false
        findViewById<TextView>(R.id.tvNou).text = iNun.toString()
        // A count of 1 goes through enableSet(0), which dims every slot, slot 0 included. Higher
        // counts enable slots 0 to count-1.
        if (1 < iNun) enableSet(iNun)
        else enableSet(0)
        // touch で keyboard を落とす
        findViewById<LinearLayout>(R.id.mainLayout).setOnTouchListener(object : View.OnTouchListener {
            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                //  InputMethodManager キーボードを制御する
                val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // Hides the soft keyboard. Moving focus to the layout on the next line takes it
                // away from the name field. Returning true consumes the touch.
                inputMethodManager.hideSoftInputFromWindow(findViewById<LinearLayout>(R.id.mainLayout).windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                // foc を動かす
                findViewById<LinearLayout>(R.id.mainLayout).requestFocus()
                return true
            }
        })
        findViewById<Button>(R.id.btnDown).setOnClickListener {
            // The count is read back from tvNou on every click, so that TextView holds the current
            // value between clicks.
            var iNun = findViewById<TextView>(R.id.tvNou).text.toString().toInt()
            // For example, 3 becomes 2 and enableSet(2) is called. A click at 2 forces 1, disables
            // the down button and calls enableSet(0).
            if (2 < iNun) {
                iNun--
                findViewById<Button>(R.id.btnUp).isEnabled = true
                enableSet(iNun)
            } else {
                iNun = 1
                findViewById<Button>(R.id.btnDown).isEnabled = false
                enableSet(0)
            }
            findViewById<TextView>(R.id.tvNou).text = iNun.toString() // View
            val pref = applicationContext.getSharedPreferences("pref", MODE_PRIVATE)
            val edit = pref.edit()
            // Saved at once so other screens read the new count.
            edit.putInt("iNumberOfUsers", iNun).apply()
        }
        findViewById<Button>(R.id.btnUp).setOnClickListener {
            var iNun = findViewById<TextView>(R.id.tvNou).text.toString().toInt()
            // With 10 icons, 8 becomes 9 through the first branch. At 9 the else branch sets 10,
            // the size itself, and disables the up button.
            if (iNun< Global.drUserIcon.size-1) {
                iNun++
                findViewById<Button>(R.id.btnDown).isEnabled = true
            } else {
                iNun= Global.drUserIcon.size
                findViewById<Button>(R.id.btnUp).isEnabled = false
            }
            findViewById<TextView>(R.id.tvNou).text = iNun.toString() // View
            enableSet(iNun)
            val pref = applicationContext.getSharedPreferences("pref", MODE_PRIVATE)
            val edit = pref.edit()
            edit.putInt("iNumberOfUsers", iNun).apply()
        }

        val LAST_USER = Global.drUserIcon.size - 1
        if (LAST_USER >= 0) {
            val LIST_INI = 0
            for (i in LIST_INI..LAST_USER) {
                // Views are looked up by composed resource names. The lookups are nullable here,
                // so a slot missing from the layout is skipped.
                val ivID: Int = resources.getIdentifier("iv$i", "id", packageName)
                val buttonW: Button? = findViewById(resources.getIdentifier("btnW$i", "id", packageName))
                val buttonB: Button? = findViewById(resources.getIdentifier("btnB$i", "id", packageName))
                val editT: EditTextField? = findViewById(resources.getIdentifier("editText$i", "id", packageName))
                if(null!=editT)
                // Restores the saved name. When no name was saved, the empty default leaves the
                // field blank.
                editT.setText(pref.getString("sUserName$i", ""))

                // The background defaults to Global.bgColors[i] and the letter colour to white.
                val iBG = pref.getInt("iUserBgColor$i", Global.bgColors[i])
                val iFG = pref.getInt("iUserFontColor$i", Color.WHITE)
                // An empty name draws the 1-based slot number, so slot 0 shows "1".
                if (null == editT?.text || 0 == editT.text?.length) {
                    findViewById<ImageView>(ivID)?.setImageDrawable(getUserIcon(
                        (1 + i).toString(), iBG, iFG))
                } else {
                    findViewById<ImageView>(ivID)?.setImageDrawable(getUserIcon(
                        editT?.text.toString(), iBG, iFG))
                }
                findViewById<ImageView>(ivID)?.setOnClickListener {
                    val pref = applicationContext.getSharedPreferences("pref", MODE_PRIVATE)
                    // These keys are built from the ImageView's tag, while the restore step uses
                    // i. The tag must therefore hold the same slot index for both to hit the same
                    // preference.
                    val iBG = pref.getInt("iUserBgColor" + findViewById<ImageView>(ivID).tag, Global.bgColors[i])
                    val iFG = pref.getInt("iUserFontColor" + findViewById<ImageView>(ivID).tag, Color.WHITE)
                    // The picked colour becomes the new background. The letter colour read when
                    // the dialog opened is kept. The icon is redrawn and only the background key
                    // is saved.
                    val dialog = ColorPickerDialog(this, { color ->
                        var sUserName = (1 + i).toString()   // 未指定時は,"123..."
                        if (null != editT!!.text && 0 < editT.text!!.length) sUserName = editT.text.toString()

                        findViewById<ImageView>(ivID)?.setImageDrawable(getUserIcon(sUserName, color, iFG))

                        val pref = applicationContext.getSharedPreferences("pref", MODE_PRIVATE)
                        val edit = pref.edit()
                        edit.putInt("iUserBgColor" + findViewById<ImageView>(ivID).tag, color).apply()

                    }, iBG, iFG)
                    dialog.show()
                }
                //Button2FG
                if (null != buttonW) buttonW.setOnClickListener {
                    val pref = applicationContext.getSharedPreferences("pref", MODE_PRIVATE)
                    val edit = pref.edit()

                    val iBG = pref.getInt("iUserBgColor" + buttonW.tag, Global.bgColors[i])

                    var sUserName = (1 + i).toString()   // 未指定時は,"123..."
                    if (null != editT!!.text && 0 < editT.text!!.length) sUserName = editT.text.toString()

                    val iFG = Color.WHITE
                    findViewById<ImageView>(ivID)?.setImageDrawable(getUserIcon(sUserName, iBG, iFG))
                    edit.putInt("iUserFontColor" + buttonW.tag, iFG).apply()
                }
                // Same as the white button but sets black letters.
                if (null != buttonB) buttonB.setOnClickListener {
                    val pref = applicationContext.getSharedPreferences("pref", MODE_PRIVATE)
                    val edit = pref.edit()

                    val iBG = pref.getInt("iUserBgColor" + buttonB.tag, Global.bgColors[i])

                    var sUserName = (1 + i).toString()   // 未指定時は,"123..."
                    if (null != editT!!.text && 0 < editT.text!!.length) sUserName = editT.text.toString()
                    val iFG = Color.BLACK
                    findViewById<ImageView>(ivID)?.setImageDrawable(getUserIcon(sUserName, iBG, iFG))
                    edit.putInt("iUserFontColor" + buttonB.tag, iFG).apply()
                }
                // TextField
                //	iv0.tag    ... UI number
                if (null!=editT)
                // Stores the name on every edit but redraws the icon only when the first character
                // changes. For example, "ann" to "anna" keeps "a" and skips the redraw, while
                // "ann" to "bnn" redraws. The comparison is case-sensitive, so "a" to "A" also
                // redraws.
                editT.addTextChangedListener(object : TextWatcher {
                    var sAfter=""
                    var sBefor=""
                    // Records the first character before the edit, or "" when the field is empty,
                    // for comparison in afterTextChanged.
                    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) { // s: before text
                        // p1     // The beginning position of the range of text that is changing.
                        // p2     // The length of the range of text, before the change occurred.

                        if(null == p0 || 0==p0.length ) sBefor=""
                        else sBefor = p0.toString().substring(0, 1)
                    }
                    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {} // start, before, count
                    override fun afterTextChanged(p0: Editable) {
                        // 名前を保存し、先頭文字が変わった時だけアイコンを描き直す

                        if(0 == p0.length) sAfter = "" // 全消して""
                        else sAfter = p0.toString().substring( 0, 1 )

                        val pref = applicationContext.getSharedPreferences("pref", MODE_PRIVATE)
                        val edit = pref.edit()
                        // A blank name, or one equal to the slot's own number (for example "2" for
                        // slot 1), removes the key rather than storing it, so the default number
                        // is used on the next load.
                        if(0 == p0.length || p0.toString().equals((1 + i).toString())){
                            edit.remove("sUserName" + editT.tag).apply()
                        }else {
                            edit.putString("sUserName" + editT.tag, p0.toString()).apply()
                        }

                        if(sAfter != sBefor ) {
                            // update ImageView
                            val pref = applicationContext.getSharedPreferences("pref", MODE_PRIVATE)
                            // The colour keys here use i, while the name key above uses editT.tag.
                            val iBG = pref.getInt("iUserBgColor" + i, Global.bgColors[i])
                            val iFG = pref.getInt("iUserFontColor" + i, Color.WHITE)
                            if( 0 == sAfter.length){
                                findViewById<ImageView>(ivID)?.setImageDrawable(getUserIcon((1 + i).toString(), iBG, iFG))
                            }else {
                                findViewById<ImageView>(ivID)?.setImageDrawable(getUserIcon(sAfter, iBG, iFG))
                            }
                        }
                    }
                }) // TextChange.Listener
                if (i == LAST_USER) break
            }
        }   // ID Set

        val btnResetAll: Button? =findViewById(R.id.btnResetAll)
        if(null!=btnResetAll) btnResetAll.setOnClickListener {
            val pref = applicationContext.getSharedPreferences("pref", MODE_PRIVATE)
            val edit = pref.edit()
            // All removals go into one editor and are applied together after the loop.
            edit.remove("iNumberOfUsers")
            findViewById<TextView>(R.id.tvNou).text = "1"
            findViewById<Button>(R.id.btnDown).isEnabled = false
            findViewById<Button>(R.id.btnUp).isEnabled = true

            val LAST_USER = Global.drUserIcon.size - 1
            if (LAST_USER >= 0) {
                val LIST_INI = 0
                for (i in LIST_INI..LAST_USER) {
                    val ivID: Int = resources.getIdentifier("iv$i", "id", packageName)
                    val editT: EditTextField = findViewById(resources.getIdentifier("editText$i", "id", packageName))


                    // Clearing the text runs the TextWatcher synchronously. The watcher removes
                    // the name key and may redraw the icon with the old colours, because the
                    // colour removals are not applied until after the loop. The explicit redraw
                    // below therefore has to follow this call to show the defaults.
                    editT.setText(null) // 空白
                    edit.remove("sUserName$i")
                    edit.remove("iUserBgColor$i").remove("iUserFontColor$i")
                    // Redraws the icon with the defaults: the slot number, Global.bgColors[i] and
                    // white letters.
                    findViewById<ImageView>(ivID)
                        ?.setImageDrawable(getUserIcon(
                            (1 + i).toString(), Global.bgColors[i], Color.WHITE
                        ))    // 初期値は,番号
                    if (i == LAST_USER) break
                }
            }
            edit.apply()
            // Back to a count of 1, which dims every slot, matching the startup state for 1.
            enableSet(0)
        }

        // ---------------------------------------------------------------
        MobileAds.initialize(this) {}
        mAdView = AdView(this)
        findViewById<FrameLayout>(R.id.ad_view_container).addView(mAdView)
        // The unit ID and size must both be set before the first loadAd.
        mAdView?.setAdUnitId(getString(R.string.ad_unit_id_banner))

        mAdView?.setAdSize(getAdSize())
        // The saved ad volume defaults to 5.
        val iAdsVolume = pref.getInt("iAdsVolume", 5)
        // 0 mutes ads completely. Any other level sets the volume to Global.d_volume_rate raised
        // to (10 - level), so level 10 gives rate^0 = 1.0 and each lower level multiplies by the
        // rate once more.
        if (0 == iAdsVolume) {
            MobileAds.setAppVolume(0f)
            MobileAds.setAppMuted(true)
        } else {
            MobileAds.setAppMuted(false)
            MobileAds.setAppVolume(Global.d_volume_rate.pow(10.0 - iAdsVolume).toFloat())
        }
        mAdView?.setAdListener(object : AdListener() {

            override fun onAdLoaded() {
                bannerAdErrorReloadCount = 0
                // Hides the banner instantly and then fades it in over 500 ms each time a new ad
                // arrives.
                if (null != mAdView) mAdView!!.startAnimation(getAlpha0())
                if (null != mAdView) mAdView!!.startAnimation(getAlphaFadeIn())
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                ++bannerAdErrorReloadCount
                // The first nine consecutive failures each retry after 1 second. The tenth resets
                // the counter and waits 30 seconds, so the cycle then starts over.
                if (10 <= bannerAdErrorReloadCount) {
                    bannerAdErrorReloadCount = 0

                    // -*- interval 30 sec -*-
                    if (null != timerB) timerB!!.cancel()
                    timerB = Timer()
                    timerB?.schedule(object : TimerTask() {
                        override fun run() {
                            // TimerTask.run is on the Timer thread, so the request is posted to
                            // the main thread.
                            mHandler.post {
                                nextBanner() // consent-check -> AdRequest()
                            }
                        }
                    }, (30 * 1000).toLong())
                } else {
                    if (bannerAdErrorReloadCount < 0) {
                        bannerAdErrorReloadCount = 0
                    }

                    // 1 sec
                    if (null != timerB) timerB!!.cancel()
                    timerB = Timer()
                    timerB?.schedule(object : TimerTask() {
                        override fun run() {
                            mHandler.post {
                                nextBanner() // consent-check -> AdRequest()
                            }
                        }
                    }, (1 * 1000).toLong())
                }
            }
        })

        // Posted to the container's queue so the first request runs after the view has been
        // attached and laid out.
        findViewById<FrameLayout>(R.id.ad_view_container).post{
            nextBanner()
        }

    } // onCreate

    /* --------------------------------------------------------------------------------------------
     xml : enable/disable
     */
    fun enableSet(iNun:Int){
        // Enables slots 0 to iNun-1 at full opacity and disables slots iNun to size-1 at alpha
        // 0.3. For example, with 10 icons and iNun 3, slots 0 to 2 are active and slots 3 to 9 are
        // dimmed. Each looked-up view is used as non-null here.
        val resource = resources
        val LAST_USER = iNun - 1
        if (LAST_USER >= 0) {
            val LIST_INI = 0
            for (i in LIST_INI..LAST_USER) {
                val ivID: Int = resource.getIdentifier("iv$i", "id", packageName)
                val buttonW: Button = findViewById(resource.getIdentifier("btnW$i", "id", packageName))
                val buttonB: Button = findViewById(resource.getIdentifier("btnB$i", "id", packageName))
                val editT: EditTextField = findViewById(resource.getIdentifier("editText$i", "id", packageName))

                findViewById<ImageView>(ivID).isEnabled = true
                findViewById<ImageView>(ivID).alpha = 1.0f
                buttonW.isEnabled = true
                buttonB.isEnabled = true
                editT.isEnabled = true

                if (i == LAST_USER) break
            }
        }

        val LAST_USER2 = Global.drUserIcon.size - 1
        if (iNun <= LAST_USER2) {
            val LIST_INI = iNun
            for (i in LIST_INI..LAST_USER2) {
                val ivID: Int = resource.getIdentifier("iv$i", "id", packageName)
                val buttonW: Button = findViewById(resource.getIdentifier("btnW$i", "id", packageName))
                val buttonB: Button = findViewById(resource.getIdentifier("btnB$i", "id", packageName))
                val editT: EditTextField = findViewById(resource.getIdentifier("editText$i", "id", packageName))

                findViewById<ImageView>(ivID).isEnabled = false
                findViewById<ImageView>(ivID).alpha = 0.3f
                buttonW.isEnabled = false
                buttonB.isEnabled = false
                editT.isEnabled = false

                if (i == LAST_USER2) break
            }
        }
    }

    /** convertDp2Px */
    fun convertDp2Px(dp: Float, context: Context): Int {
        // The result is truncated, so 64 dp at density 2.75 gives 176 px.
        return (dp * context.resources.displayMetrics.density).toInt()
    }

    /**
     * Draws a px-by-px circle filled with iBG and centred at (radius, radius), using 176 px and
     * centre (88, 88) at density 2.75. The first character of s is upper-cased in the default
     * locale and drawn centred in iFG. An empty s gives a plain circle.
     */
    private fun getUserIcon(s:String, iBG:Int, iFG:Int): Drawable  {
        var sA=""
        if(0 < s.length) {
            val sB = s.substring(0, 1)
            sA = sB.uppercase(Locale.getDefault())
        }

        val iconSizeDp=(64.0f)
        val px = convertDp2Px(iconSizeDp, getApplicationContext())
        val radius = px / 2
        val x = radius
        val y = radius
        val bitmap = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val paint = Paint()

        // background
        paint.setColor(iBG)
        paint.setStrokeWidth(0f)
        paint.setAntiAlias(true)

        // 本体、円
        canvas.drawCircle(x.toFloat(), y.toFloat(), radius.toFloat(), paint)

        if( 0<sA.length ) {
            // 幅. y は、描画の基準
            val FONT_HEIGHT = 88.0f // pixel
            // The text size is a fixed 88 px and is not scaled by density.
            paint.setTextSize(FONT_HEIGHT)
            val textWidth = paint.measureText(sA)
            val div = 2f // alignment Center
            // base-point 接線中央
            val fontMetrics = paint.getFontMetrics() //=Paint.FontMetrics
            // top is negative and bottom positive, so (top + bottom) / 2 is the offset from the
            // baseline to the middle of the font box. Subtracting it from y centres the glyph
            // vertically, and the extra -1 lifts it by one pixel.
            val yBase = (fontMetrics.top + fontMetrics.bottom) / div

            // フォントカラー
            paint.setColor(iFG)
            canvas.drawText(sA, x - textWidth / div, y - yBase -1, paint)
        }
        //--------------- Circle
        return BitmapDrawable( getResources(), bitmap)
    }
    // ********************************************************************************************
    override fun onResume() {
        super.onResume()
        // Each resume resumes the banner and requests a fresh ad.
        mAdView?.resume()
        // Requests a new ad on every resume, in addition to the posted request from onCreate.
        nextBanner()

        val pref = this.getSharedPreferences("pref", MODE_PRIVATE)
        // On a new day, CLEAR_TOP with SINGLE_TOP sends the user back to MainActivity and removes
        // the activities above it in the task.
        if (MainActivity.isNewDay(pref)) {
            // 新しい日付の場合の処理
            MainActivity.avoid_inter_few_sec()
            val intent = Intent(this, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) // Always start at first Activity
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            startActivity(intent)
        }
    }

    /**
     * The ad is paused before the superclass call.
     */
    override fun onPause() {
        if (null != mAdView) {
            mAdView!!.pause()
        }
        super.onPause()
    }

    /**
     * The ad is destroyed and the retry timer cancelled, so no nextBanner is posted after the
     * activity is gone. The drawables are then cleared from the whole layout tree.
     */
    override fun onDestroy() {
        if (mAdView != null) {
            mAdView!!.destroy()
        }
        timerB?.cancel()
        // メモリリーク対策: View の Drawable を解放
        val layoutUser = findViewById<View>(R.id.layoutUser)
        cleanupView(layoutUser)
        super.onDestroy()
    }

    /**
     * Walks the tree depth-first and clears image, SeekBar and background drawables on every view.
     * The ImageButton test comes first because ImageButton is a subclass of ImageView.
     */
    private fun cleanupView(view: View){
        // ImageView, ImageButton が主対象
        if (view is ImageButton) view.setImageDrawable(null)
        else if (view is ImageView) view.setImageDrawable(null)
        else if (view is SeekBar) {
            view.progressDrawable = null
            view.thumb = null
        }
        view.setBackgroundDrawable(null)
        if (view is ViewGroup) {
            for (i in 0 until view.getChildCount()) {
                val vs = view.getChildAt(i)
                cleanupView(vs)
            }
        }
    }
    /* ********************************************************************************************
    ToolBar
    ******************************************************************************************** */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long as you specify a parent activity in AndroidManifest.xml.
        val id = item.itemId

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The Up arrow simply finishes this activity and returns to the previous screen.
            finish()	//Activityを終了する
            return true
        }
        return super.onOptionsItemSelected( item )
    }
}
