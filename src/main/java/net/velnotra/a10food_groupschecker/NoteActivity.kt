/*
 * A settings screen for how notes are shown: text size, centred or start alignment, and two line
 * counts stored as "iNoteMaxLinesP" and "iNoteMaxLinesL", each written to the "pref"
 * SharedPreferences as soon as its control changes. onCreate loads the stored values into the
 * widgets, then wires listeners whose enable and disable rules keep each count within 0..6. The
 * TextViews that display the counts double as the working state read by every button handler. The
 * screen also hosts a banner ad that retries through a replaceable Timer, and onResume sends the
 * user back to MainActivity when MainActivity.isNewDay reports a new day.
 */
package net.velnotra.a10food_groupschecker

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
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
import com.jakewharton.threetenabp.AndroidThreeTen

import java.util.Timer
import java.util.TimerTask

class NoteActivity : AppCompatActivity() {

    private var activeEditText: EditText? = null

    /**
     * Created in onCreate, so it is null before then; every use goes through a safe call or a null
     * check.
     */
    private var mAdView: AdView? = null
    /**
     * Counts failed loads since the last success; onAdLoaded resets it, and so does reaching 10.
     */
    private var bannerAdErrorReloadCount = 0
    /**
     * Holds at most one pending reload: each failure cancels the old timer before making a new
     * one, and onDestroy cancels it too.
     */
    private var timerB: Timer? = null

    /**
     * TimerTask.run executes on the Timer's background thread, so reloads are posted through this
     * main-looper handler to call loadAd on the UI thread.
     */
    val mHandler = Handler(Looper.getMainLooper())

    /**
     * Returns the banner size and also sets the container's minimumHeight so its space is reserved
     * before an ad arrives. A screen at least 419 dp tall gets an anchored adaptive banner; a
     * shorter one gets a fixed 32 dp banner. For example, 1080x2340 px at density 2.75 gives a
     * height of 850 dp, so it takes the adaptive path with a width of 392 dp.
     */
    private fun getAdSize(): AdSize {
        // Determine the screen width (less decorations) to use for the ad width.
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val widthPixels = outMetrics.widthPixels.toFloat()
        val density = outMetrics.density

        // This is the screen height in dp, not the ad's height; its only use is the 419 threshold
        // below.
        var adHeight = (outMetrics.heightPixels.toFloat()/density).toInt()

        // 広告コンテナの幅（未確定なら画面幅）
        var adWidth = (findViewById<FrameLayout>(R.id.ad_view_container)).width.toFloat()
        // A view's width is 0 until it has been laid out, as when this runs from onCreate, so the
        // full screen width is used instead.
        if (adWidth== 0f)
            adWidth = widthPixels

        adWidth = adWidth/density
        // Truncates to whole dp, for example 392.7 becomes 392, because the AdSize calls take an
        // Int.
        adWidth = adWidth.toInt().toFloat()

        if(
            (419<=adHeight)
        ) {
            var adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth.toInt())
            
            (findViewById<FrameLayout>(R.id.ad_view_container)).minimumHeight = (adSize.height * density).toInt()
            return adSize
        } else {
            // A fixed 32 dp height; at density 2.0 the container reserves 64 px.
            var height = 32
            (findViewById<FrameLayout>(R.id.ad_view_container)).minimumHeight = (height * density).toInt()
            return AdSize(adWidth.toInt(), height)
        }
    }

    /**
     * True unless the status is PERSONALIZED, and then only when the status is NON_PERSONALIZED or
     * the location is in the EEA or unknown. For example, UNKNOWN status inside the EEA gives
     * true, and UNKNOWN outside it gives false.
     */
    fun isNpa(): Boolean {
        val consentInformation = ConsentInformation.getInstance(this)
        return ((consentInformation.consentStatus == ConsentStatus.NON_PERSONALIZED)|| consentInformation.isRequestLocationInEeaOrUnknown)&& (consentInformation.consentStatus != ConsentStatus.PERSONALIZED)
    }

    /**
     * Issues one banner request; it does nothing while mAdView is null. Called from the posted
     * first load, from every onResume and from the failure timers.
     */
    fun nextBanner() {
        //広告リクエスト
        val adRequestB = AdRequest.Builder()
        if (isNpa()) {
            val extras = Bundle()
            // The "npa" extra set to "1" asks the AdMob adapter for non-personalized ads.
            extras.putString("npa", "1")
            adRequestB.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        }
        mAdView?.loadAd(adRequestB.build())
    }

    private fun getAlphaFadeIn(): Animation {
        return getAlphaFadeIn(500)
    }
    /**
     * fillAfter keeps the view at full opacity after the animation ends instead of snapping back.
     */
    private fun getAlphaFadeIn(iMs: Int): Animation {
        val alphaAnim = AlphaAnimation(0F, 1F)
        alphaAnim.duration = iMs.toLong()
        alphaAnim.fillAfter = true
        return alphaAnim
    }
    /**
     * A zero-length fade to 0 with fillAfter hides the view at once; onAdLoaded starts this just
     * before the fade-in.
     */
    private fun getAlpha0(): Animation {
        val alphaAnim = AlphaAnimation(1F, 0F)
        alphaAnim.duration = 0
        alphaAnim.fillAfter = true
        return alphaAnim
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Loads ThreeTenABP's time-zone data before any of its date and time classes are used.
        AndroidThreeTen.init(this);

        setContentView(R.layout.activity_note)

        val actionBar = getSupportActionBar()
        if(actionBar!=null) {
            actionBar?.setDisplayHomeAsUpEnabled(true)
        }
        if(actionBar!=null) {
            actionBar?.setDisplayShowHomeEnabled(true)
        }
        title = this.getString(R.string.note_settings)

        //設定の読み込み
        val pref = getSharedPreferences("pref", MODE_PRIVATE)

        (findViewById<SeekBar>(R.id.sbTextSize)).progress = (pref.getFloat("fNoteTextSize", getResources().getInteger(R.integer.textsize_def_note).toFloat())).toInt()-10

        (findViewById<TextView>(R.id.tvMaxLinesP)).text = (pref.getInt("iNoteMaxLinesP", 1)).toString()
        (findViewById<TextView>(R.id.tvMaxLinesL)).text = (pref.getInt("iNoteMaxLinesL", 1)).toString()
        // The count is read back from the TextView just filled, so this check and every button
        // handler work from the displayed text.
        val iMaxLinesP = findViewById<TextView>(R.id.tvMaxLinesP).text.toString().toInt()
        // Down is disabled at 0 and Up at 6, the ends of the allowed range.
        if (iMaxLinesP <= 0) (findViewById<Button>(R.id.btnPDown)).isEnabled = false
        if ((6) <= iMaxLinesP) (findViewById<Button>(R.id.btnPUp)).isEnabled = false
        val iMaxLinesL = findViewById<TextView>(R.id.tvMaxLinesL).text.toString().toInt()
        if (iMaxLinesL <= 0) (findViewById<Button>(R.id.btnLDown)).isEnabled = false
        if ((6) <= iMaxLinesL) (findViewById<Button>(R.id.btnLUp)).isEnabled = false
        // With both counts at 0, the text size and alignment controls are disabled; any Up press
        // turns them back on.
        if ((iMaxLinesP <= 0)&&(iMaxLinesL <= 0)) {
            (findViewById<SeekBar>(R.id.sbTextSize)).isEnabled = false
            (findViewById<CheckBox>(R.id.cbNoteAlignCenter)).isEnabled = false
        } else {
            (findViewById<SeekBar>(R.id.sbTextSize)).isEnabled = true
            (findViewById<CheckBox>(R.id.cbNoteAlignCenter)).isEnabled = true
        }

        (findViewById<TextView>(R.id.textView_note2)).setTextSize((10+(findViewById<SeekBar>(R.id.sbTextSize)).progress).toFloat())

        (findViewById<CheckBox>(R.id.cbNoteAlignCenter)).setChecked(pref.getBoolean("bNoteAlignCenter", true))
        // The checkbox was set from "bNoteAlignCenter" (default true) before its listener was
        // attached, so restoring it saves nothing and the gravity is applied here directly.
        if((findViewById<CheckBox>(R.id.cbNoteAlignCenter)).isChecked) {
            (findViewById<TextView>(R.id.textView_note2)).setGravity(Gravity.CENTER)
        } else {
            (findViewById<TextView>(R.id.textView_note2)).setGravity(Gravity.START)
        }

        (findViewById<SeekBar>(R.id.sbTextSize)).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // SeekBar progress p stands for a text size of p+10 sp; progress 14 stores 24f and
            // applies it. The save happens on every change, including while dragging.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                //設定変更
                val pref = applicationContext.getSharedPreferences("pref", Context.MODE_PRIVATE) //SharedPreferences
                val editor = pref.edit()
                val fTextSize=(progress.toFloat()+10)
                editor.putFloat("fNoteTextSize", fTextSize)
                editor.apply()

                //フォントサイズ
                (findViewById<TextView>(R.id.textView_note2)).setTextSize(fTextSize)
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        // Captured so the lambdas below can reach the activity's views and context.
        val activity = this

        (findViewById<CheckBox>(R.id.cbNoteAlignCenter)).setOnCheckedChangeListener  { buttonView, isChecked ->

            val pref = activity.applicationContext.getSharedPreferences("pref", Context.MODE_PRIVATE) //SharedPreferences

            //設定の保存
            val editor = pref.edit()
            // apply() writes asynchronously; the alignment is saved before the view is updated.
            editor.putBoolean("bNoteAlignCenter", isChecked)
            editor.apply()

            //文字の配置
            if(isChecked) {
                (activity.findViewById<TextView>(R.id.textView_note2)).setGravity(Gravity.CENTER)
            } else {
                (activity.findViewById<TextView>(R.id.textView_note2)).setGravity(Gravity.START)
            }
        }

        (findViewById<Button>(R.id.btnPDown)).setOnClickListener {
            //-
            var iMaxLinesP = activity.findViewById<TextView>(R.id.tvMaxLinesP).text.toString().toInt()

            // Values above 1 go down by one, for example 3 becomes 2. At 1 or below the count goes
            // straight to 0 and Down is disabled. If L is also 0, the size and alignment controls
            // are disabled as well.
            if (1<iMaxLinesP) {
                iMaxLinesP = iMaxLinesP - 1
                (activity.findViewById<Button>(R.id.btnPUp)).isEnabled = true
            } else {
                (activity.findViewById<Button>(R.id.btnPDown)).isEnabled = false
                iMaxLinesP = 0
                val iMaxLinesL = activity.findViewById<TextView>(R.id.tvMaxLinesL).text.toString().toInt()
                if (iMaxLinesL <= 0) {
                    (activity.findViewById<SeekBar>(R.id.sbTextSize)).isEnabled = false
                    (activity.findViewById<CheckBox>(R.id.cbNoteAlignCenter)).isEnabled = false
                }
            }
            (activity.findViewById<TextView>(R.id.tvMaxLinesP)).text = (iMaxLinesP).toString()

            //設定の保存
            val pref = activity.applicationContext.getSharedPreferences("pref", Context.MODE_PRIVATE) //SharedPreferences
            // Every press saves the new value at once, so leaving the screen loses nothing.
            val editor = pref.edit()
            editor.putInt("iNoteMaxLinesP", iMaxLinesP)
            editor.apply()
        }

        (findViewById<Button>(R.id.btnPUp)).setOnClickListener {
            //+
            var iMaxLinesP = activity.findViewById<TextView>(R.id.tvMaxLinesP).text.toString().toInt()
            // Values below 5 go up by one and re-enable Down and the shared controls; 0 becomes 1.
            // At 5 or more the count is set to 6 and Up is disabled, so going from 4 takes two
            // presses to reach 6.
            if (iMaxLinesP<(5)) {
                iMaxLinesP = iMaxLinesP + 1
                (activity.findViewById<Button>(R.id.btnPDown)).isEnabled = true
                (activity.findViewById<SeekBar>(R.id.sbTextSize)).isEnabled = true
                (activity.findViewById<CheckBox>(R.id.cbNoteAlignCenter)).isEnabled = true
            } else {
                (activity.findViewById<Button>(R.id.btnPUp)).isEnabled = false
                iMaxLinesP = (6)
            }
            (activity.findViewById<TextView>(R.id.tvMaxLinesP)).text = (iMaxLinesP).toString()

            //設定の保存
            val pref = activity.applicationContext.getSharedPreferences("pref", Context.MODE_PRIVATE) //SharedPreferences
            val editor = pref.edit()
            editor.putInt("iNoteMaxLinesP", iMaxLinesP)
            editor.apply()
        }

        (findViewById<Button>(R.id.btnLDown)).setOnClickListener {
            //-
            var iMaxLinesL = activity.findViewById<TextView>(R.id.tvMaxLinesL).text.toString().toInt()
            // Same rules as the P Down handler, except it checks P for the case where both counts
            // are 0.
            if (1<iMaxLinesL) {
                iMaxLinesL = iMaxLinesL - 1
                (activity.findViewById<Button>(R.id.btnLUp)).isEnabled = true
            } else {
                (activity.findViewById<Button>(R.id.btnLDown)).isEnabled = false
                iMaxLinesL = 0
                val iMaxLinesP = activity.findViewById<TextView>(R.id.tvMaxLinesP).text.toString().toInt()
                if (iMaxLinesP <= 0) {
                    (activity.findViewById<SeekBar>(R.id.sbTextSize)).isEnabled = false
                    (activity.findViewById<CheckBox>(R.id.cbNoteAlignCenter)).isEnabled = false
                }
            }
            (activity.findViewById<TextView>(R.id.tvMaxLinesL)).text = (iMaxLinesL).toString()

            //設定の保存
            val pref = activity.applicationContext.getSharedPreferences("pref", Context.MODE_PRIVATE) //SharedPreferences
            val editor = pref.edit()
            editor.putInt("iNoteMaxLinesL", iMaxLinesL)
            editor.apply()
        }

        (findViewById<Button>(R.id.btnLUp)).setOnClickListener {
            //+
            var iMaxLinesL = activity.findViewById<TextView>(R.id.tvMaxLinesL).text.toString().toInt()
            // Same rules as the P Up handler: 0 to 5 step up by one, and 5 or more becomes 6 with
            // Up disabled.
            if (iMaxLinesL<(5)) {
                iMaxLinesL = iMaxLinesL + 1
                (activity.findViewById<Button>(R.id.btnLDown)).isEnabled = true
                (activity.findViewById<SeekBar>(R.id.sbTextSize)).isEnabled = true
                (activity.findViewById<CheckBox>(R.id.cbNoteAlignCenter)).isEnabled = true
            } else {
                (activity.findViewById<Button>(R.id.btnLUp)).isEnabled = false
                iMaxLinesL = (6)
            }
            (activity.findViewById<TextView>(R.id.tvMaxLinesL)).text = (iMaxLinesL).toString()

            //設定の保存
            val pref = activity.applicationContext.getSharedPreferences("pref", Context.MODE_PRIVATE) //SharedPreferences
            val editor = pref.edit()
            editor.putInt("iNoteMaxLinesL", iMaxLinesL)
            editor.apply()
        }




        // The completion callback is empty, so the AdView is built without waiting for
        // initialization to finish.
        MobileAds.initialize(this) {}
        mAdView = AdView(this)
        (findViewById<FrameLayout>(R.id.ad_view_container)).addView(mAdView)
        // The unit id and size are set before the first loadAd, which AdMob requires.
        mAdView?.setAdUnitId(getString(R.string.ad_unit_id_banner))//バナーの広告IDをセット
        mAdView?.setAdSize(getAdSize())

        //広告の音量の設定
        val iAdsVolume = pref.getInt("iAdsVolume", 5)
        // Level 0 mutes ads. Any other level sets the volume to Global.d_volume_rate to the power
        // of (10 - level), so level 10 gives 1.0.
        if (iAdsVolume==0) {
            MobileAds.setAppVolume(0f)
            MobileAds.setAppMuted(true) 
        } else {
            MobileAds.setAppMuted(false) 
            MobileAds.setAppVolume(Math.pow(Global.d_volume_rate, 10.0-iAdsVolume.toDouble()).toFloat()) 
        }

        mAdView?.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                // A success clears the failure streak, so the next failure restarts the short
                // retries.
                bannerAdErrorReloadCount = 0

                if (mAdView!=null) {
                    (mAdView as View).startAnimation(getAlpha0())
                    (mAdView as View).startAnimation(getAlphaFadeIn())
                }
            }

            // Failures 1 to 9 retry after 1 s. The 10th resets the count and waits 30 s, so each
            // cycle is nine quick retries and then one long pause.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                // Code to be executed when an ad request fails.

                bannerAdErrorReloadCount++
                if (10 <= bannerAdErrorReloadCount) {
                    bannerAdErrorReloadCount = 0

                    // Cancelling first keeps only one scheduled reload; a cancelled Timer cannot
                    // be reused, so a new one is created.
                    if (timerB!=null) {
                        (timerB as Timer).cancel()
                    }
                    timerB = Timer()
                    if (timerB!=null) {
                        (timerB as Timer).schedule(object : TimerTask() {
                            override fun run() {
                                mHandler.post {
                                    nextBanner()
                                }
                            }
                        }, 30000)
                    }
                } else {
                    if (bannerAdErrorReloadCount<0) bannerAdErrorReloadCount = 0

                    if (timerB!=null) {
                        (timerB as Timer).cancel()
                    }
                    timerB = Timer()
                    if (timerB!=null) {
                        (timerB as Timer).schedule(object : TimerTask() {
                            override fun run() {
                                mHandler.post {
                                    nextBanner()
                                }
                            }
                        }, 1000)
                    }
                }
            }
        })

        (findViewById<FrameLayout>(R.id.ad_view_container)).post {
            // Posting to the container runs the first request after the container has been
            // attached.
            nextBanner()
        }

    }

    override fun onResume() {
        super.onResume()

        //新しい日になっていたら初期画面に戻る
        mAdView?.resume()
        // Every resume loads a new banner, in addition to the first load posted from onCreate.
        nextBanner()
        val pref = getSharedPreferences("pref", MODE_PRIVATE)
        // FLAG_ACTIVITY_CLEAR_TOP with FLAG_ACTIVITY_SINGLE_TOP brings an existing MainActivity to
        // the front and finishes the activities above it, this one included.
        if (MainActivity.isNewDay(pref)) {
            MainActivity.avoid_inter_few_sec()

            val intent = Intent(this, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            startActivity(intent)
        }
    }

    override fun onPause() {
        // The ad is paused before super.onPause, mirroring the resume order.
        if(mAdView!=null) mAdView?.pause()
        super.onPause()
    }

    override fun onDestroy() {
        if(mAdView!=null) mAdView?.destroy()
        // Cancelling the timer stops a pending retry from calling loadAd on the AdView that was
        // just destroyed.
        timerB?.cancel()

        val parentView = findViewById<View>(R.id.layoutNote)
        // Walks the layout rooted at layoutNote to drop the references the views hold to their
        // drawables.
        cleanupView(parentView)

        super.onDestroy()
    }

    /**
     * Clears the image, seekbar and background drawables of this view, then recurses into the
     * children of a ViewGroup; a group with no children ends the recursion.
     */
    private fun cleanupView(view: View) {
        if (view is ImageButton) view.setImageDrawable(null)
        else if (view is ImageView) view.setImageDrawable(null)
        else if (view is SeekBar) {
            view.progressDrawable = null
            view.thumb = null
        }
        view.setBackgroundDrawable(null)

        if (view is ViewGroup) {
            val grpCount = view.childCount
            // The range 0..childCount-1 is empty when childCount is 0, so the loop does not run.
            for (idx in 0..grpCount - 1) {
                val child = view.getChildAt(idx)
                cleanupView(child)
            }
        }
    }

    /**
     * The action bar's up arrow (android.R.id.home) finishes this screen; other items go to the
     * default handler.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
        // 戻るボタンタップ
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
