/*
 * Screen for searching saved notes and returning the date of a picked note to the caller, with an
 * adaptive banner ad below. A query submitted in the action-bar search view goes through
 * get_notes, which locks orientation and starts SearchNoteAsyncTask; end_search then binds the
 * returned row maps to the list and unlocks orientation. Saved state keeps the typed text, the
 * last searched text and the list position; onRestoreInstanceState stores them in one-shot fields
 * that onCreateOptionsMenu and end_search consume to re-run the search. The ad listener retries
 * failed banner loads through a Timer whose callbacks are posted back to the main thread.
 */
package net.velnotra.a10food_groupschecker

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.AdapterView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.SeekBar
import android.widget.SimpleAdapter
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView

import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.jakewharton.threetenabp.AndroidThreeTen

import java.util.Timer
import java.util.TimerTask

class SearchNotesActivity : AppCompatActivity() {

    /**
     * Set only in onCreateOptionsMenu, so it stays null until the menu is built; callers use safe
     * calls for that reason.
     */
    private var searchView: EmptySubmitSearchView? = null
    private var sdb: SQLiteDatabase? = null
    /**
     * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState.
     */
    internal val S_CURRENT_SEACH_TEXT = "sCurrentSearchText"
    internal val I_CURRENT_LIST_COUNT = "iCurrentListCount"
    internal val I_CURRENT_LIST_FIRST_VISIBLE_POSITION = "iCurrentListFirstVisiblePosition"
    internal val S_LAST_SEACH_TEXT = "sLastSearchText"
    /**
     * One-shot values from saved state: each is read once and then set back to null, so a later
     * menu rebuild or search does not restore again.
     */
    private var sRestoreSearchText: String? = null
    private var iRestoreListCount: Int? = null
    private var iRestoreListFirstVisiblePosition: Int? = null
    private var mAdView: AdView? = null
    /**
     * Counts consecutive load failures; reset on success and after every tenth failure.
     */
    private var bannerAdErrorReloadCount: Int = 0
    private var timerB: Timer? = null
    /**
     * Bound to the main looper so Timer callbacks, which run on the Timer's own thread, can hand
     * nextBanner back to the UI thread.
     */
    val mHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Picks the banner size and reserves matching height in the container. Example: 800 px tall at
     * density 2 gives 400 dp, below 419, so a 32 dp banner is used; a 720 px width gives 360 dp.
     */
    private fun getAdSize(): com.google.android.gms.ads.AdSize {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density = outMetrics.density

        val heightPixels = outMetrics.heightPixels
        val adHeight = (heightPixels / density).toInt()
        val frameWidth = findViewById<FrameLayout>(R.id.ad_view_container).width

        val widthPx: Float
        // The container width is 0 before layout, so the full screen width is used instead.
        if (frameWidth == 0) {
            widthPx = outMetrics.widthPixels.toFloat()
        } else {
            widthPx = frameWidth.toFloat()
        }
        val adWidth = (widthPx / density).toInt()

        val adsize: com.google.android.gms.ads.AdSize

        if (adHeight >= 419) {
            // For Anchored Adaptive Banner size
            adsize = com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
            findViewById<FrameLayout>(R.id.ad_view_container).setMinimumHeight((adsize.height * density).toInt())
        } else {
            // For BANNER size
            adsize = com.google.android.gms.ads.AdSize(adWidth, 32)
            findViewById<FrameLayout>(R.id.ad_view_container).setMinimumHeight((32 * density).toInt())
        }
        return adsize
    }

    /**
     * Requests non-personalized ads when consent is NON_PERSONALIZED, or when the user is in the
     * EEA or location is unknown, unless consent is PERSONALIZED. Example: EEA user with UNKNOWN
     * status gives true.
     */
    fun isNpa(): Boolean {
        val consentInformation = ConsentInformation.getInstance(this)
        return (consentInformation.consentStatus == ConsentStatus.NON_PERSONALIZED
                || consentInformation.isRequestLocationInEeaOrUnknown())
                && consentInformation.consentStatus != ConsentStatus.PERSONALIZED
    }

    /**
     * Only submission runs a search; returning false from onQueryTextChange leaves typing to the
     * default handling.
     */
    private val onQueryTextListener: SearchView.OnQueryTextListener = object : SearchView.OnQueryTextListener {
        override fun onQueryTextSubmit(searchWord: String): Boolean {
            get_notes(searchWord)

            return true
        }

        override fun onQueryTextChange(newText: String): Boolean {
            return false
        }
    }

    /**
     * Remembers the query as sLastSearchText so a restored screen can re-run the same search.
     */
    private fun get_notes(searchWord: String) {
        // Lock the orientation while the search is running
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
        val task = SearchNoteAsyncTask(this@SearchNotesActivity)
        task.execute(searchWord)

        sLastSearchText = searchWord
    }

    /**
     * Builds the list from row maps: "ld_date" fills the first line and "note" the second, while
     * "date" is what a tapped row returns in the result intent. The date line always uses the
     * default size; the note line uses the user's saved size.
     */
    fun end_search(bResult: Boolean, list: List<Map<String,String>>, bEditClear: Boolean) {
        val sp = getSharedPreferences("pref", Context.MODE_PRIVATE)
        val fDef = resources.getInteger(R.integer.textsize_def_note).toFloat()
        val fNote: Float = sp.getFloat("fNoteTextSize", fDef)

        val ss = arrayOf("ld_date", "note")
        val ids = intArrayOf(android.R.id.text1, android.R.id.text2)
        val adapter = object : SimpleAdapter(this,list, android.R.layout.simple_list_item_2, ss, ids) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val v1 = super.getView(position,convertView,parent)
                // リスト内の各行にある項目に対して書式指定する場合
                val t1 = v1.findViewById<TextView>(android.R.id.text1)
                val t2 = v1.findViewById<TextView>(android.R.id.text2)

                // Date Size
                t1.setTextSize(fDef)
                // Note Size
                t2.setTextSize(fNote)
                return v1
            }
        }

        // ListViewに表示
        findViewById<ListView>(R.id.listView).adapter = adapter
        // リスナー登録
        val activity = this
        findViewById<ListView>(R.id.listView).onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            val intent = Intent()
            intent.putExtra("date", list[position].get("date"))

            activity.setResult(RESULT_OK,intent)
            finish()
        }
        // Restores the scroll position saved before recreation; position 0 and out-of-range values
        // are skipped, and the value is cleared so later searches start at the top.
        val iFirstVisiblePositionWK = iRestoreListFirstVisiblePosition
        if (iFirstVisiblePositionWK != null) {
            if ( (iFirstVisiblePositionWK < findViewById<ListView>(R.id.listView).count) && (iFirstVisiblePositionWK != 0) ) {
                findViewById<ListView>(R.id.listView).setSelection(iFirstVisiblePositionWK)
            }
            iRestoreListFirstVisiblePosition = null
        }
        // b_afterAction is false only for the search re-run after restore when the restored text
        // differs from the last searched text, so the user's unsubmitted text is left untouched.
        // On success focus leaves the field; otherwise the text is selected for retyping.
        if (b_afterAction) {
            if (bResult) {
                searchView?.clearFocus()
            } else {
                searchView?.findViewById<EditText>(R.id.search_src_text)!!.selectAll()
            }
            if (bEditClear) {
                searchView?.findViewById<EditText>(R.id.search_src_text)!!.setText("")
            }
        }
        // Resets the flag and releases the orientation lock set in get_notes.
        b_afterAction = true
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }


    /**
     * Default fade-in of 500 ms.
     */
    private fun getAlphaFadeIn(): Animation {
        return getAlphaFadeIn(500)
    }

    private fun getAlphaFadeIn(iMs:Int): Animation {
        val animAlpha = AlphaAnimation(
            0.0f,
            1.0f
        )
        animAlpha.duration = iMs.toLong()
        // fillAfter keeps the view at the animation's final opacity after it ends.
        animAlpha.fillAfter = true
        return animAlpha
    }

    /**
     * Zero-length animation that jumps straight to fully transparent, used before the fade-in so
     * it always starts from invisible.
     */
    private fun getAlpha0(): Animation {
        val animAlpha = AlphaAnimation(
            1.0f,
            0.0f
        )
        animAlpha.duration = 0
        animAlpha.fillAfter = true
        return animAlpha
    }

    /**
     * The "npa" extra with value "1" asks AdMob for non-personalized ads when isNpa allows it.
     */
    fun nextBanner() {
        val npa: String = "1"
        var adRequest = AdRequest.Builder()
        if (isNpa()) {
            val extras = Bundle()
            extras.putString("npa",npa)
            adRequest.addNetworkExtrasBundle(com.google.ads.mediation.admob.AdMobAdapter::class.java,extras)
        }
        mAdView?.loadAd(adRequest.build())
    }

    private var sLastSearchText = ""
    private var b_afterAction = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val context = this
        AndroidThreeTen.init(context)

        setContentView(R.layout.activity_note_search)

        val bar = supportActionBar
        bar?.setDisplayHomeAsUpEnabled(true)
        bar?.setDisplayShowHomeEnabled(true)

        // If opening fails, the dialog is shown and sdb stays null; onDestroy's safe call copes
        // with that.
        val helper = TenDBOpenHelper(applicationContext)
        try {
            sdb = helper.readableDatabase
        } catch (e: SQLiteException) {
            SQLErrorDialog(e, context).show()
            // ToDo : 例外を投げなくていい？？ toastとか出してもいいかも
        }
        val sp = applicationContext.getSharedPreferences("pref", MODE_PRIVATE)

        MobileAds.initialize(context, OnInitializationCompleteListener { })
        mAdView = AdView(context)
        findViewById<FrameLayout>(R.id.ad_view_container).addView(mAdView)
        mAdView?.adUnitId = getString(R.string.ad_unit_id_banner)
        mAdView?.adSize = getAdSize()
        // Ad volume is 0 to 10, default 5. At 0 ads are muted; otherwise volume is d_volume_rate
        // raised to (10 - level), so level 10 gives 1.0 and each lower step multiplies by the rate
        // again.
        val iAdsVolume: Int = sp.getInt("iAdsVolume", 5)
        if (iAdsVolume == 0) {
            MobileAds.setAppVolume(0.0f)
            MobileAds.setAppMuted(true)
        } else {
            MobileAds.setAppMuted(false)
            MobileAds.setAppVolume(
                Math.pow(Global.d_volume_rate, 10.0 - iAdsVolume.toDouble()).toFloat()
            )
        }
        // Each successful load resets the failure count and plays an instant hide followed by a
        // fade-in; the second startAnimation replaces the first.
        mAdView?.adListener = object : AdListener() {
            override fun onAdLoaded() {
                bannerAdErrorReloadCount = 0
                if (mAdView != null) {
                    mAdView?.startAnimation(getAlpha0())
                    mAdView?.startAnimation(getAlphaFadeIn())
                }
            }

            // Failures 1 to 9 retry after 1 s; the tenth resets the count and waits 30 s. Any
            // pending timer is cancelled first, so at most one retry is queued.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                bannerAdErrorReloadCount += 1
                if (bannerAdErrorReloadCount >= 10) {
                    bannerAdErrorReloadCount = 0
                    if (timerB != null) {
                        timerB?.cancel()
                    }
                    timerB = Timer()
                    timerB?.schedule(object: TimerTask() {
                        override fun run() {
                            mHandler.post {
                                nextBanner()
                            }
                        }
                    }, 1000 * 30)
                } else {
                    if (bannerAdErrorReloadCount < 0) bannerAdErrorReloadCount = 0
                    if (timerB != null) {
                        timerB?.cancel()
                    }
                    timerB = Timer()
                    timerB?.schedule(object: TimerTask() {
                        override fun run() {
                            mHandler.post {
                                nextBanner()
                            }
                        }
                    }, 1000 * 1)
                }
            }
        }
        nextBanner()
    }

    /**
     * Saves the typed text only when the search view exists, plus the list count, first visible
     * row and last submitted query.
     */
    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        val editText = searchView?.findViewById(R.id.search_src_text) as EditText?
        if (editText != null) {
            savedInstanceState.putString(S_CURRENT_SEACH_TEXT, editText.text.toString())
        }
        savedInstanceState.putInt(I_CURRENT_LIST_COUNT, findViewById<ListView>(R.id.listView).count)
        savedInstanceState.putInt(I_CURRENT_LIST_FIRST_VISIBLE_POSITION, findViewById<ListView>(R.id.listView).firstVisiblePosition)
        savedInstanceState.putString(S_LAST_SEACH_TEXT,sLastSearchText)
        super.onSaveInstanceState(savedInstanceState)
    }
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        sRestoreSearchText = savedInstanceState.getString(S_CURRENT_SEACH_TEXT)
        iRestoreListCount = savedInstanceState.getInt(I_CURRENT_LIST_COUNT)
        iRestoreListFirstVisiblePosition = savedInstanceState.getInt(I_CURRENT_LIST_FIRST_VISIBLE_POSITION)
        // getString returns null when the key is absent; toString then yields the text "null".
        sLastSearchText = savedInstanceState.getString(S_LAST_SEACH_TEXT).toString()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.search, menu)
        // Restore values are consumed here, so they must already be set when the menu is built.
        searchView = menu.findItem(R.id.menu_search).actionView as EmptySubmitSearchView?
        searchView?.setOnQueryTextListener(onQueryTextListener)
        // Expands the search view at once so the field is ready for input.
        searchView?.onActionViewExpanded()
        val editText = searchView?.findViewById(R.id.search_src_text) as EditText
        editText.hint = getString(R.string.search_hint)
        sRestoreSearchText?.let {
            editText.setText(sRestoreSearchText)
            editText.setSelection(editText.text.length)
            // A differing restored text means the user had typed without submitting, so the next
            // end_search must not clear or select it.
            if (sRestoreSearchText != sLastSearchText) b_afterAction = false
            sRestoreSearchText = null
        }
        iRestoreListCount?.let {
            val iCountWK = iRestoreListCount as Int
            iRestoreListCount = null
            // A saved count of 0, or no saved count, means there was nothing listed, so no search
            // is re-run.
            if (iCountWK > 0) {
                get_notes(sLastSearchText)
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Requests a fresh banner on every resume. On a new day, MainActivity is brought forward with
     * CLEAR_TOP and SINGLE_TOP, which finishes activities stacked above an existing instance
     * instead of creating another.
     */
    override fun onResume() {
        super.onResume()

        mAdView?.resume()
        nextBanner()

        val sp = getSharedPreferences("pref", Context.MODE_PRIVATE)
        if (MainActivity.isNewDay(sp)) {
            MainActivity.avoid_inter_few_sec()
            val intentF = Intent(this, MainActivity::class.java)
            intentF.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intentF.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            startActivity(intentF)
        }
    }

    override fun onPause() {
        mAdView?.pause()
        super.onPause()
    }


    /**
     * The timer is cancelled so no queued retry calls nextBanner on a destroyed AdView.
     */
    override fun onDestroy() {
        mAdView?.destroy()
        timerB?.cancel()
        sdb?.close()
        
        // 画像リソースを解放
        val layout = findViewById<LinearLayout>(R.id.layoutSearchNotes)
        cleanupView(layout)

        super.onDestroy()
    }

    /**
     * Walks the view tree depth-first, dropping image, seek bar and background drawables from
     * every view.
     */
    private fun cleanupView(v: View) {
        if (v is ImageButton) {
            v.setImageDrawable(null)
        } else if (v is ImageView) {
            v.setImageDrawable(null)
        } else if (v is SeekBar) {
            v.progressDrawable = null
            v.thumb = null
        }
        v.setBackgroundDrawable(null)
        if (v is ViewGroup) {
            for (i in 0 until v.childCount) {
                cleanupView(v.getChildAt(i))
            }
        }
    }

}
