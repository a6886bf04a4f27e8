/*
 * Lets the user choose which weekday starts the week, and keeps a banner ad at the bottom of the
 * screen. onCreate fills a seven-entry NumberPicker from the saved preferences, creates the
 * AdView, sizes it with getAdSize, applies the saved ad volume and installs a listener that
 * retries failed loads through timerB and mHandler. onResume reloads the banner each time the
 * screen is shown. onDestroy writes the picker value back to the "pref" preferences under
 * "iFirstDayOfWeek" and then strips drawables from the layout.
 */
package net.velnotra.a10food_groupschecker

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.SeekBar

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

import kotlin.math.pow

import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter

class FirstDayOfWeek : AppCompatActivity() {

    /**
     * Main-thread handler; Timer callbacks run on a background thread, so they post nextBanner
     * through it and the AdView is only touched on the UI thread.
     */
    val mHandler = Handler(Looper.getMainLooper())

    private var adViewFdoW: AdView?=null
    /**
     * Holds the single pending retry; each failure cancels the old Timer before scheduling a new
     * one, so at most one reload is waiting.
     */
    private var timerB: Timer?=null
    /**
     * Consecutive load failures since the last success or the last 30-second back-off; onAdLoaded
     * resets it to 0.
     */
    private var bannerAdErrorReloadCount=0

    /**
     * Converts pixels to dp using the display density. Screens at least 419 dp tall get an
     * anchored adaptive banner, and shorter ones get a fixed 32 dp banner. Either way the
     * container's minimum height is set in pixels to reserve the space, e.g. density 2.0 and a 32
     * dp banner reserve 64 px.
     */
    private fun getAdSize():AdSize{
        val display= windowManager.defaultDisplay
        val outMetrics=DisplayMetrics()
        display.getMetrics(outMetrics)
        val dbDensity=outMetrics.density
        val dbHeight=outMetrics.heightPixels/dbDensity
        val frmlAdViewWidth=findViewById<FrameLayout>(R.id.ad_view_container).width.toFloat()
        // The container is 0 wide before layout, so the full screen width is used instead; e.g.
        // 1080 px at density 2.0 becomes 540 dp in the next line.
        val dbAdViewWidth:Float=(if (0.toFloat()==frmlAdViewWidth) 1.0f*outMetrics.widthPixels else frmlAdViewWidth)
        val iAdViewWidth= (dbAdViewWidth/dbDensity).toInt()
        if (419<=dbHeight) {
            val oAdSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, iAdViewWidth)
            findViewById<FrameLayout>(R.id.ad_view_container).minimumHeight = (dbDensity * oAdSize.height).toInt()
            return oAdSize
        }else{
            findViewById<FrameLayout>(R.id.ad_view_container).minimumHeight = (dbDensity * 32).toInt()
            return AdSize(iAdViewWidth , 32)
        }
    }

    /**
     * True when consent is NON_PERSONALIZED or the consent library reports the location as in the
     * EEA or unknown, but false whenever the status is PERSONALIZED, so explicit personalized
     * consent overrides the location check.
     */
    fun isNpa():Boolean{
        val consentInf= ConsentInformation.getInstance(this)
        return ((consentInf.consentStatus==ConsentStatus.NON_PERSONALIZED)||(consentInf.isRequestLocationInEeaOrUnknown))&&(!(consentInf.consentStatus==ConsentStatus.PERSONALIZED))
    }

    /**
     * Builds a fresh request on every call and loads it into the current AdView; it does nothing
     * while the AdView is still null.
     */
    fun nextBanner(){

        // Create an ad request.
        val adRequestBuilder = AdRequest.Builder()

        // Check user's ad preference.
        if (isNpa()) {
            val extras = Bundle()
            extras.putString("npa", "1")

            // The "npa" extra is attached through the AdMob adapter's network extras only when
            // isNpa is true.
            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        }

        // Initiate a generic request to load it with an ad.
        adViewFdoW?.loadAd(adRequestBuilder.build())

    }

    /**
     * Fades from transparent to opaque over iMs milliseconds (500 by default); fillAfter keeps the
     * final alpha after the animation ends.
     */
    private fun getAlphaFadeIn(iMs:Int=500): android.view.animation.Animation {
        return AlphaAnimation(0f, 1f).apply {
            duration = iMs.toLong()
            fillAfter = true
        }
    }

    /**
     * Zero-length fade to transparent, used to reset the banner before a fade-in.
     */
    private fun getAlpha0(): android.view.animation.Animation {
        return AlphaAnimation(1f, 0f).apply {
            duration = 0
            fillAfter = true
        }
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_firstdayofweek)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        title=getString(R.string.fdow_setting)

        // Fills the picker and restores the saved choice; onDestroy later reads the value back
        // from this picker.
        setPicker()

        val sp=getSharedPreferences("pref", Context.MODE_PRIVATE)


        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this) {}

        // Create an ad view.
        adViewFdoW = AdView(this)
        // The AdView is added before getAdSize runs, and getAdSize reads this container's width
        // and sets its minimum height.
        findViewById<FrameLayout>(R.id.ad_view_container).addView(adViewFdoW)
        adViewFdoW?.adUnitId =  getString(R.string.ad_unit_id_banner)

        // Determine how wide this adViewFdoW should be.
        adViewFdoW?.adSize = getAdSize()

        //音量設定
        val iAdsVolume=sp.getInt("iAdsVolume",5)
        // Level 0 mutes ads; any other level sets the volume to 0.68^(10 - level), e.g. the
        // default 5 gives about 0.145 and 10 gives 1.0.
        if (0==iAdsVolume){
            MobileAds.setAppVolume(0.0f)
            MobileAds.setAppMuted(true)
        }else{
            MobileAds.setAppMuted(false)
            MobileAds.setAppVolume(Global.d_volume_rate.pow(10-iAdsVolume).toFloat())
        }


        adViewFdoW?.adListener = object: AdListener() {
            override fun onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                bannerAdErrorReloadCount=0
                if (adViewFdoW!=null) {
                    // Snaps the banner to transparent; the second animation then replaces it with
                    // a 500 ms fade-in, so each newly loaded ad appears gradually.
                    adViewFdoW!!.startAnimation(getAlpha0())
                    adViewFdoW!!.startAnimation(getAlphaFadeIn())
                }
            }

            // Failures 1 to 9 retry after 1 second. The 10th resets the count and waits 30
            // seconds, so a failing slot makes ten quick attempts and then backs off before the
            // next round.
            override fun onAdFailedToLoad(adError : LoadAdError) {
                // Code to be executed when an ad request fails.
                bannerAdErrorReloadCount++
                if (10<=bannerAdErrorReloadCount){
                    // 10回以上失敗したら、カウントを戻して30秒後にリロードする
                    bannerAdErrorReloadCount=0
                    timerB?.cancel()
                    timerB= Timer()
                    timerB?.schedule(object : TimerTask() {
                        override fun run() {
                            mHandler.post {
                                nextBanner()
                            }
                        }
                    }, 30000)
                }else {
                    if (bannerAdErrorReloadCount<0){
                        bannerAdErrorReloadCount=0
                    }
                    //1秒後にリロード
                    timerB?.cancel()
                    timerB= Timer()
                    timerB?.schedule(object : TimerTask() {
                        override fun run() {
                            mHandler.post {
                                nextBanner()
                            }
                        }
                    }, 1000)
                }
            }
        }

        // Start loading the ad once the container has been laid out.
        findViewById<FrameLayout>(R.id.ad_view_container).post {
            nextBanner()
        }


    }//onCreate(savedInstanceState: Bundle?)

    override fun onResume() {
        super.onResume()

        // Resumes and reloads the banner every time the screen comes back to the front.
        adViewFdoW?.resume()
        // onResume also runs right after onCreate, so on first display the banner is requested
        // both here and by the call posted in onCreate.
        nextBanner()

        val sp=getSharedPreferences("pref", Context.MODE_PRIVATE)
        // When MainActivity.isNewDay returns true, control goes back to MainActivity. CLEAR_TOP
        // with SINGLE_TOP reuses an existing MainActivity instance and finishes the activities
        // above it instead of stacking a new copy.
        if (MainActivity.isNewDay(sp)){
            MainActivity.avoid_inter_few_sec()
            val i= Intent(this,MainActivity::class.java)
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            startActivity(i)
        }
    }

    /**
     * Pauses the AdView before the superclass call, the reverse of the order in onResume.
     */
    override fun onPause() {
        adViewFdoW?.pause()
        super.onPause()
    }


    /**
     * Cancels any pending retry first, so a timer cannot call nextBanner on a destroyed activity.
     * The chosen weekday is saved only here, on destruction, not on each picker change.
     */
    override fun onDestroy() {
        timerB?.cancel()
        //SharedPreferenceへ保存する
        val sp=getSharedPreferences("pref", Context.MODE_PRIVATE)
        val editor=sp.edit()
        editor.putInt("iFirstDayOfWeek", findViewById<NumberPicker>(R.id.numberPicker).value)
        editor.apply()
        //レイアウトの全Viewをクリーンアップします。
        val view=findViewById<View>(R.id.layoutFdoWeek)
        cleanupView(view)
        super.onDestroy()
    }

    /**
     * Walks the view tree depth-first and drops image, progress, thumb and background drawables
     * from every view. ImageButton is tested before ImageView because it is a subclass of it.
     */
    private fun cleanupView(view: View) {
        if(view is ImageButton){
            view.setImageDrawable(null)
        }else if(view is ImageView){
            view.setImageDrawable(null)
        }else if(view is SeekBar){
            view.progressDrawable=null
            view.thumb=null
        }
        view.background = null
        if(view is ViewGroup){
            for(i in 0 until view.childCount){
                val v = view.getChildAt(i)
                cleanupView(v)
            }
        }
    }

    /**
     * Builds seven labels from a fixed Monday, so picker value 1 is Monday and 7 is Sunday; e.g.
     * 2021-03-01 plus 6 days is Sunday 2021-03-07. Pattern "E" gives the short day name in the
     * default locale.
     */
    private fun setPicker() {                                              //ピッカーのための画面構程

        val nTd =7

        //基準となる月曜日の日付
        val dTime = LocalDate.parse("2021-03-01", DateTimeFormatter.ISO_LOCAL_DATE)
        //形の種類を指定する
        val dTimeFormatter = DateTimeFormatter.ofPattern("E")

        //NumberPickerで表示する曜日たちを記録する
        val sDays:Array<String?> = arrayOfNulls<String>(nTd)

        for (iI in 0 until nTd){
            sDays[iI]= (dTime.plusDays(iI.toLong())).format(dTimeFormatter)

        }

        val picker=findViewById<NumberPicker>(R.id.numberPicker)
        //1～7の最小最大値設定
        picker.minValue = 1
        // NumberPicker needs displayedValues to hold exactly maxValue - minValue + 1 entries, here
        // 7, so both the range and the array size come from nTd.
        picker.maxValue = nTd
        //曜日の名前配列を設定
        picker.displayedValues=sDays

        // Falls back to 1, Monday, when nothing has been saved yet.
        val sp=getSharedPreferences("pref", Context.MODE_PRIVATE)
        //既に選択された値を設定
        picker.value=sp.getInt("iFirstDayOfWeek",1)

    }//fun setPicker()





    /**
     * The up arrow enabled in onCreate finishes this activity; any other item goes to the
     * superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {                 //ハンドラ、ナビゲーションUPボタンの動き
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
