/*
 * Shows and edits the editing-restriction settings, keeping each control in step with the "pref"
 * SharedPreferences file. onCreate loads the switches and the 0–14 day counter, and every click
 * writes its new value back with apply(). A bottom banner ad is sized by getAdSize and requested
 * by nextBanner, with a non-personalized flag when isNpa holds. After a failed load, the ad
 * listener schedules a retry on a Timer whose task hops back to the main thread through mHandler.
 * onResume, onPause and onDestroy forward the lifecycle to the AdView, and onDestroy also cancels
 * the retry timer and strips drawables from the view tree.
 */
package net.velnotra.a10food_groupschecker

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds

import java.util.Timer
import java.util.TimerTask

class EdRestActivity : AppCompatActivity() {

    private var adViewER: AdView? = null
    /**
     * Counts consecutive load failures. onAdLoaded resets it to 0, and so does the tenth failure
     * in a row, which also switches to the long retry delay.
     */
    private var bannerAdErrorReloadCount = 0
    /**
     * Holds the pending retry. Each new schedule cancels the previous timer first, so at most one
     * reload is waiting at a time.
     */
    private var timerB: Timer? = null
    /**
     * Timer tasks run on the timer's own thread, so they post through this main-looper handler
     * before touching the AdView.
     */
    internal val mHandler = Handler(Looper.getMainLooper())

    /**
     * Picks the banner size and sets the container's minimum height to match it. Pixels become dp
     * by dividing by density. For example, 1600 px tall at density 2.0 is 800 dp, which reaches
     * the 419 dp threshold and gets an anchored adaptive banner. A shorter screen gets a fixed 32
     * dp strip instead.
     */
    private fun getAdSize(): AdSize {
        // Determine the screen width (less decorations) to use for the ad width.
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density = outMetrics.density

        val adHeight = (outMetrics.heightPixels / density).toInt()
        var width = findViewById<FrameLayout>(R.id.ad_view_container).width.toFloat()
        // Before layout the container reports width 0, so the full screen width is used instead;
        // for example, 1080 px at density 2.625 gives 411 dp.
        if (width == 0f) {
            width = outMetrics.widthPixels.toFloat()
        }
        val adWidth = (width / density).toInt()

        if (419 <= adHeight) {
            val newSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
            findViewById<FrameLayout>(R.id.ad_view_container).minimumHeight = (newSize.height * density).toInt()

            return newSize
        }

        findViewById<FrameLayout>(R.id.ad_view_container).minimumHeight = (32.0 * density).toInt()

        return AdSize(adWidth, 32)
    }

    /**
     * True when consent is NON_PERSONALIZED or the user is in, or may be in, the EEA. It is always
     * false once consent is PERSONALIZED.
     */
    val isNpa: Boolean
        get() {
            val consentInformation = ConsentInformation.getInstance(this@EdRestActivity)
            return ((consentInformation.consentStatus == ConsentStatus.NON_PERSONALIZED || consentInformation.isRequestLocationInEeaOrUnknown)
                    && consentInformation.consentStatus != ConsentStatus.PERSONALIZED)
        }

    /**
     * Builds a fresh request on each call. When isNpa holds, the "npa" = "1" extra asks AdMob for
     * non-personalized ads. Nothing is loaded if the AdView has not been created yet.
     */
    fun nextBanner() {
        val builder = AdRequest.Builder()

        if (this.isNpa) {
            val extras = Bundle()
            extras.putString("npa", "1")
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        }

        if (adViewER != null) adViewER!!.loadAd(builder.build())
    }

    private val alphaFadeIn: Animation
        get() = getAlphaFadeIn(500)

    private fun getAlphaFadeIn(iMs: Int): Animation {
        val alpha = AlphaAnimation(0.0f, 1.0f)
        alpha.duration = iMs.toLong()
        // fillAfter keeps the final alpha after the animation ends instead of snapping back to the
        // view's own alpha.
        alpha.fillAfter = true
        return alpha
    }

    /**
     * This zero-length fade-out hides the banner instantly before alphaFadeIn starts, so each
     * newly loaded ad fades in from fully transparent.
     */
    private val alpha0: Animation
        get() {
            val alpha = AlphaAnimation(1.0f, 0.0f)
            alpha.duration = 0
            alpha.fillAfter = true
            return alpha
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edrest)

        val bar = supportActionBar
        if (bar != null) bar.setDisplayHomeAsUpEnabled(true)
        if (bar != null) bar.setDisplayShowHomeEnabled(true)
        title = getString(R.string.editing_restriction_setting)

        // Defaults when keys are absent: restriction on, 2 days, future editing on, restriction
        // for future off.
        val prefs: SharedPreferences = getSharedPreferences("pref", MODE_PRIVATE)
        findViewById<Switch>(R.id.swRest).isChecked = prefs.getBoolean("bEditRestriction", true)
        findViewById<TextView>(R.id.tvDays).text = prefs.getInt("iAllowEditDays", 2).toString()
        findViewById<Switch>(R.id.swUseFutureEdit).isChecked = prefs.getBoolean("bUseFutureEdit", true)
        findViewById<Switch>(R.id.swRest4Future).isChecked = prefs.getBoolean("bEditRestriction4Future", false)
        // The future-restriction switch is usable only while future editing is on; its checked
        // value is kept either way.
        if (!findViewById<Switch>(R.id.swUseFutureEdit).isChecked) findViewById<Switch>(R.id.swRest4Future).isEnabled = false
        // This must run before the bound checks below, because it enables both arrows when the
        // restriction is on and would undo their disabling.
        this.setDisplayState()
        findViewById<Switch>(R.id.swRest).setOnClickListener(this.swRestClick)
        findViewById<Switch>(R.id.swUseFutureEdit).setOnClickListener(this.swUseFutureEditClick)
        findViewById<Switch>(R.id.swRest4Future).setOnClickListener(this.swRest4FutureClick)
        // The day count is read back from the TextView label, which serves as the working value
        // that both arrow buttons share.
        val i = findViewById<TextView>(R.id.tvDays).text.toString().toInt()
        if (i <= 0) findViewById<Button>(R.id.btnDown).isEnabled = false
        if (14 <= i) findViewById<Button>(R.id.btnUp).isEnabled = false

        // Lowers the count by one while it is above 1; otherwise it settles at 0 and disables
        // itself. For example, 2 becomes 1 and re-enables Up, while 1 becomes 0 and disables Down.
        findViewById<Button>(R.id.btnDown).setOnClickListener {
            var ia = findViewById<TextView>(R.id.tvDays).text.toString().toInt()
            if (1 < ia) {
                ia--
                findViewById<Button>(R.id.btnUp).isEnabled = true
            } else {
                ia = 0
                findViewById<Button>(R.id.btnDown).isEnabled = false
            }
            findViewById<TextView>(R.id.tvDays).text = ia.toString()
            val prefs: SharedPreferences = applicationContext.getSharedPreferences("pref", MODE_PRIVATE)
            val editor = prefs.edit()
            editor.putInt("iAllowEditDays", ia)
            editor.apply()
        }
        // Mirrors Down with a ceiling of 14: below 13 it adds one, otherwise it sets 14 and
        // disables itself. For example, 12 becomes 13, and 13 becomes 14 with Up disabled.
        findViewById<Button>(R.id.btnUp).setOnClickListener {
            var ia = findViewById<TextView>(R.id.tvDays).text.toString().toInt()
            if (ia < 14 - 1) {
                ia++
                findViewById<Button>(R.id.btnDown).isEnabled = true
            } else {
                ia = 14
                findViewById<Button>(R.id.btnUp).isEnabled = false
            }
            findViewById<TextView>(R.id.tvDays).text = ia.toString()
            val prefs: SharedPreferences = applicationContext.getSharedPreferences("pref", MODE_PRIVATE)
            val editor = prefs.edit()
            editor.putInt("iAllowEditDays", ia)
            editor.apply()
        }

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this) { }

        // The AdView is created in code and added to the container; its unit id and size are set
        // here, before the first loadAd call.
        adViewER = AdView(this@EdRestActivity)
        findViewById<FrameLayout>(R.id.ad_view_container).addView(adViewER)
        if (adViewER != null) adViewER!!.adUnitId = getString(R.string.ad_unit_id_banner)
        if (adViewER != null) adViewER!!.adSize = getAdSize()

        // Level 0 mutes ads. Otherwise the volume is Global.d_volume_rate raised to the power (10
        // - level), so level 10 gives 1.0 and each step below 10 multiplies by that rate once
        // more. The default level is 5.
        val iVolume = prefs.getInt("iAdsVolume", 5)
        if (iVolume == 0) {
            MobileAds.setAppVolume(0f)
            MobileAds.setAppMuted(true)
        } else {
            MobileAds.setAppMuted(false)
            MobileAds.setAppVolume(Math.pow(Global.d_volume_rate, (10 - iVolume).toDouble()).toFloat())
        }

        if (adViewER != null) adViewER!!.adListener = object : AdListener() {
            override fun onAdLoaded() {
                // A success clears the failure streak, so later failures start again with short
                // retries.
                bannerAdErrorReloadCount = 0
                if (adViewER != null) {
                    adViewER!!.startAnimation(alpha0)
                    adViewER!!.startAnimation(alphaFadeIn)
                }
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                // Failures 1 to 9 in a row each retry after 1 s. The tenth restarts the count and
                // waits 30 s, and then the cycle repeats.
                bannerAdErrorReloadCount++
                if (10 <= bannerAdErrorReloadCount) {
                    bannerAdErrorReloadCount = 0

                    timerB?.cancel()
                    timerB = Timer()
                    timerB?.schedule(object : TimerTask() {
                        override fun run() {
                            mHandler.post { this@EdRestActivity.nextBanner() }
                        }
                    }, 30000)
                    return
                }
                if (bannerAdErrorReloadCount < 0) bannerAdErrorReloadCount = 0
                timerB?.cancel()
                timerB = Timer()
                timerB?.schedule(object : TimerTask() {
                    override fun run() {
                        mHandler.post { this@EdRestActivity.nextBanner() }
                    }
                }, 1000)
            }
        }

        findViewById<FrameLayout>(R.id.ad_view_container).post {
            // nextBanner() call is postponed until the layout drawing is completed.
            nextBanner()
        }
    }

    private fun setDisplayState() {
        if (findViewById<Switch>(R.id.swRest).isChecked) {
            findViewById<TextView>(R.id.tv1).isEnabled = true
            findViewById<TextView>(R.id.tv2).isEnabled = true
            findViewById<TextView>(R.id.tv3).isEnabled = true
            findViewById<TextView>(R.id.tvDays).isEnabled = true
            findViewById<Button>(R.id.btnDown).isEnabled = true
            findViewById<Button>(R.id.btnUp).isEnabled = true

        } else {
            findViewById<TextView>(R.id.tv1).isEnabled = false
            findViewById<TextView>(R.id.tv2).isEnabled = false
            findViewById<TextView>(R.id.tv3).isEnabled = false
            findViewById<TextView>(R.id.tvDays).isEnabled = false
            findViewById<Button>(R.id.btnDown).isEnabled = false
            findViewById<Button>(R.id.btnUp).isEnabled = false
        }
    }

    override fun onResume() {
        super.onResume()
        if (adViewER != null) adViewER!!.resume()
        this.nextBanner()
        val prefs: SharedPreferences = getSharedPreferences("pref", MODE_PRIVATE)
        if (MainActivity.isNewDay(prefs)) {
            MainActivity.avoid_inter_few_sec()
            val i = Intent(this, MainActivity::class.java)
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            startActivity(i)
        }
    }

    override fun onPause() {
        if (adViewER != null) adViewER!!.pause()
        super.onPause()
    }

    override fun onDestroy() {
        if (adViewER != null) adViewER!!.destroy()
        // Cancelling the timer stops any pending retry from calling nextBanner after the activity
        // is destroyed.
        timerB?.cancel()
        val layoutEdRest = findViewById<View>(R.id.layoutEdRest)
        cleanupView(layoutEdRest)
        super.onDestroy()
    }

    /**
     * Walks the tree depth-first from the given view. It drops the image, progress, thumb and
     * background drawables of every view, so the views no longer hold references to them.
     */
    private fun cleanupView(view: View) {
        if (view is ImageButton) {
            view.setImageDrawable(null)
        } else if (view is ImageView) {
            view.setImageDrawable(null)
        } else if (view is SeekBar) {
            view.progressDrawable = null
            view.thumb = null
        }
        view.setBackgroundDrawable(null)

        if (view is ViewGroup) {
            val childCount: Int = view.childCount
            for (i in 0 until childCount) {
                val childView = view.getChildAt(i)
                cleanupView(childView)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow enabled in onCreate arrives as android.R.id.home, and finishing the
            // activity returns to the previous screen.
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Each switch listener reads the switch state after the click has toggled it and saves it with
     * apply(), which writes to disk asynchronously.
     */
    private val swRestClick = View.OnClickListener {
        val prefs: SharedPreferences = getSharedPreferences("pref", MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putBoolean("bEditRestriction", findViewById<Switch>(R.id.swRest).isChecked)
        editor.apply()
        this.setDisplayState()
    }

    private val swUseFutureEditClick = View.OnClickListener {
        val prefs: SharedPreferences = getSharedPreferences("pref", MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putBoolean("bUseFutureEdit", findViewById<Switch>(R.id.swUseFutureEdit).isChecked)
        editor.apply()
        // Only the dependent switch's enablement follows; its checked value and stored key stay
        // unchanged.
        if (findViewById<Switch>(R.id.swUseFutureEdit).isChecked) findViewById<Switch>(R.id.swRest4Future).isEnabled = true
        else findViewById<Switch>(R.id.swRest4Future).isEnabled = false
    }

    private val swRest4FutureClick = View.OnClickListener {
        val prefs: SharedPreferences = getSharedPreferences("pref", MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putBoolean("bEditRestriction4Future", findViewById<Switch>(R.id.swRest4Future).isChecked)
        editor.apply()
    }
}
