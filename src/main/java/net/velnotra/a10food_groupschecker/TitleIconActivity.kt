/*
 * Lets the user customise each food-group slot (one per entry in Global.sInternalName) with a
 * display name, a subtitle and an icon image, while showing a banner ad. makeBitmap loads each
 * slot's name and picture first, then onCreate binds views found by generated ids such as
 * "editText$i" and "iv$i" and saves text edits at once under "pref" keys built from Global.iUserId
 * and the slot. Tapping an icon opens a picker through getImage, onActivityResult decides PNG or
 * JPEG and hands the URI to GetBitmapAsyncTask, and returnImage shows and saves the bitmap for the
 * slot held in iGetImagePosstion. iGetImagePosstion and bPng are shared state that must be set
 * before returnImage runs, and every image change broadcasts Global.A10FGC_IMAGE_CHANGED to
 * HomeWidget.
 */
package net.velnotra.a10food_groupschecker

import android.app.PendingIntent
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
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
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.util.Timer
import java.util.TimerTask

/**
 * Images are stored as internal files named "<userId>-<slot>.png" or ".jpg", so at most one custom
 * image exists per user and slot.
 */
class TitleIconActivity : AppCompatActivity() {
    private var mAdView: AdView? = null
    /**
     * Counts consecutive banner load failures; a successful load resets it, and its value selects
     * the 1 s or 30 s retry delay.
     */
    private var bannerAdErrorReloadCount = 0
    /**
     * Timer tasks run on a background thread, so they post nextBanner through this main-looper
     * handler.
     */
    val mHandler = Handler(Looper.getMainLooper())
    /**
     * Holds the single pending retry; it is cancelled before each replacement and in onDestroy, so
     * only one retry is ever queued.
     */
    private var timerB: Timer? = null
    /**
     * One bitmap per slot, filled and scaled by makeBitmap; index i matches the view ids ending in
     * i.
     */
    private val bmpS = arrayOfNulls<Bitmap>(Global.sInternalName.size)
    private val sDispName = arrayOfNulls<String>(Global.sInternalName.size)
    /**
     * Slot that returnImage writes to; set by getImage before the picker opens, and set to 9 by
     * the btnC9 handler.
     */
    private var iGetImagePosstion = 0
    /**
     * True while a slot shows its bundled drawable; that state dims the icon to 0.5 and its reset
     * button to 0.3.
     */
    private var bOrgImage: Array<Boolean> = Array(Global.sInternalName.size) {false}
    /**
     * Chooses the save format in returnImage; set by setBPng from the picked file's name, or
     * forced true by btnC9.
     */
    private var bPng = false

    /**
     * Works in dp. Example: a 1080 px wide container at density 3 gives 360 dp. At 419 dp of
     * screen height or more an anchored adaptive banner is used, otherwise a fixed 32 dp banner,
     * and the container's minimum height is set in pixels to match before any ad loads.
     */
    private val adSize: AdSize
        get() {
            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            val density = outMetrics.density
            val heightPixels = outMetrics.heightPixels
            val heightDp = (heightPixels / density).toInt()
            var adWidth = findViewById<FrameLayout>(R.id.ad_view_container).width.toFloat()
            // The container has zero width before layout, so the full screen width is used
            // instead.
            if (adWidth == 0f) {
                adWidth = outMetrics.widthPixels.toFloat()
            }
            val adWidthInt = (adWidth / density).toInt()
            return if (419 <= heightDp) {
                val adaptiveSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                    this@TitleIconActivity,
                    adWidthInt
                )
                findViewById<FrameLayout>(R.id.ad_view_container).minimumHeight =
                    (adaptiveSize.height * density).toInt()
                adaptiveSize
            } else {
                findViewById<FrameLayout>(R.id.ad_view_container).minimumHeight =
                    (32 * density).toInt()
                AdSize(adWidthInt, 32)
            }
        }

    /**
     * True when consent is NON_PERSONALIZED, or when the user is in the EEA or location is
     * unknown, unless consent is explicitly PERSONALIZED.
     */
    val isNpa: Boolean
        get() {
            val consentInformation = ConsentInformation.getInstance(this)
            return (consentInformation.consentStatus == ConsentStatus.NON_PERSONALIZED ||
                    consentInformation.isRequestLocationInEeaOrUnknown) &&
                    consentInformation.consentStatus != ConsentStatus.PERSONALIZED
        }

    /**
     * Adds the "npa"="1" extras bundle only when isNpa holds; does nothing while mAdView is null.
     */
    fun nextBanner() {
        val builder = AdRequest.Builder()
        if (isNpa) {
            val bun = Bundle()
            bun.putString("npa", "1")
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, bun)
        }
        mAdView?.loadAd(builder.build())
    }

    private val alphaFadeIn: Animation
        get() = getAlphaFadeIn(500)

    private fun getAlphaFadeIn(iMs: Int): Animation {
        return AlphaAnimation(0f, 1f).also { anim ->
            anim.duration = iMs.toLong()
            anim.fillAfter = true //trueにすると終了したまま
        }
    }

    /**
     * Zero-duration animation to full transparency; onAdLoaded plays it before alphaFadeIn so
     * every loaded ad fades in from invisible.
     */
    private val alpha0: Animation
        get() {
            return AlphaAnimation(1f, 0f).also { anim ->
                anim.duration = 0
                anim.fillAfter = true //trueにすると終了したまま
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AndroidThreeTen.init(this)

        setContentView(R.layout.activity_title_icon)

        // ツールバー表示
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setDisplayShowHomeEnabled(true)

        title = getString(R.string.title_icon_setting)

        // Must run before the slot loop, which reads sDispName, bmpS and bOrgImage.
        makeBitmap()

        val sharedPreferences = applicationContext.getSharedPreferences("pref", MODE_PRIVATE)

        // リスナー登録
        findViewById<LinearLayout>(R.id.mainLayout).setOnTouchListener { _, _ ->
            val input: InputMethodManager =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            input.hideSoftInputFromWindow(findViewById<LinearLayout>(R.id.mainLayout).windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            findViewById<LinearLayout>(R.id.mainLayout).requestFocus()
            true
        }

        // A missing view id makes the nullable casts yield null, and the safe calls then skip that
        // step for the slot.
        for (i in sDispName.indices) {
            // 文字表示
            var idViewText = resources.getIdentifier("text$i", "id", packageName)
            val idText = resources.getIdentifier(Global.sInternalName[i], "string", packageName)
            (findViewById<View>(idViewText) as TextView?)?.text = getString(idText)

            // ユーザ入力文字設定
            idViewText = resources.getIdentifier("editText$i", "id", packageName)
            val editText = findViewById<View>(idViewText) as EditText?
            editText?.hint = getString(idText)
            // A saved name is put in the field only when it differs from the default; otherwise
            // the field stays empty and the default shows as its hint.
            if (sDispName[i] != getString(idText)) {
                editText?.setText(sDispName[i])
            }
            // 入力コールバック設定
            editText?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence, start: Int, count: Int, after: Int
                ) {
                    // 入力前に呼び出される　今回は使用しない
                }

                override fun onTextChanged(
                    s: CharSequence, start: Int, before: Int, count: Int
                ) {
                    // 入力時に呼び出される　今回は使用しない
                }

                // Runs on every change. Non-empty text that differs from the default is stored
                // under a key with the user id and the field's tag, for example "sDispName2-3" =
                // "Fish" for user 2 and tag 3. Empty or default text removes the key, so
                // makeBitmap falls back to the default name.
                override fun afterTextChanged(s: Editable) {
                    val sharedEditor = sharedPreferences.edit()
                    if (s.toString() != getString(idText) && 0 < s.length) {
                        sharedEditor.putString("sDispName${Global.iUserId}-${editText.tag}", s.toString())
                        sharedEditor.apply()

                    } else {
                        sharedEditor.remove("sDispName${Global.iUserId}-${editText?.tag}")
                        sharedEditor.apply()

                    }
                }
            })

            // サブタイトル入力
            idViewText = resources.getIdentifier("editTextDesc$i", "id", packageName)
            val idDesc = resources.getIdentifier(Global.sInternalName[i] + "_desc", "string", packageName)
            val editTextDesc = findViewById<View>(idViewText) as EditText?
            editTextDesc?.setText(sharedPreferences.getString("sDesc${Global.iUserId}-$i", ""))
            // The default subtitle appears as a hint only when no subtitle is saved.
            if(editTextDesc != null && editTextDesc.text.isEmpty()) {
                editTextDesc.hint = getString(idDesc)
            }
            editTextDesc?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence, start: Int, count: Int, after: Int
                ) {
                    // 入力前に呼び出される　今回は使用しない
                }

                override fun onTextChanged(
                    s: CharSequence, start: Int, before: Int, count: Int
                ) {
                    // 入力時に呼び出される　今回は使用しない
                }

                // Same store-or-remove rule as the name field, and it also clears the hint while
                // custom text exists and restores it when the key is removed.
                override fun afterTextChanged(s: Editable) {
                    val sharedEditor = sharedPreferences.edit()
                    if (s.toString() != getString(idDesc) && 0 < s.length) {
                        sharedEditor.putString("sDesc${Global.iUserId}-${editTextDesc.tag}", s.toString())
                        sharedEditor.apply()
                        editTextDesc.hint = null

                    } else {
                        sharedEditor.remove("sDesc${Global.iUserId}-${editTextDesc?.tag}")
                        sharedEditor.apply()
                        editTextDesc?.hint = getString(idDesc)

                    }
                }
            })

            // 画像表示
            var idIv = resources.getIdentifier("iv$i", "id", packageName)
            val itsIv = findViewById<View>(idIv) as ImageView?
            itsIv?.setImageBitmap(bmpS[i])
            itsIv?.setOnClickListener { v ->
                val iPos = v.tag.toString().toInt()
                getImage(iPos)
            }

            // ボタンのリスナー登録
            idIv = resources.getIdentifier("btn$i", "id", packageName)
            val itsBtn = findViewById<Button>(idIv)
            // Deletes both the PNG and the JPEG so neither survives, shows the bundled drawable
            // dimmed, marks the slot as original, hides the keyboard and then tells the widget to
            // refresh.
            itsBtn?.setOnClickListener {
                deleteFile("${Global.iUserId}-${ it.tag}.png")
                deleteFile("${Global.iUserId}-${ it.tag}.jpg")
                val idInternel = resources.getIdentifier(
                    Global.sInternalName[it.tag.toString().toInt()],
                    "drawable",
                    packageName
                )
                idIv = resources.getIdentifier("iv$i", "id", packageName)
                findViewById<ImageView>(idIv)?.setImageResource(idInternel)
                findViewById<ImageView>(idIv)?.alpha = 0.5f
                bOrgImage[i] = true

                it.alpha = 0.3f
                // キーボードを隠す
                val input: InputMethodManager =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                input.hideSoftInputFromWindow(findViewById<LinearLayout>(R.id.mainLayout).windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                findViewById<LinearLayout>(R.id.mainLayout).requestFocus()

                // 表示更新
                val intent = Intent(applicationContext, HomeWidget::class.java)
                intent.action = Global.A10FGC_IMAGE_CHANGED
                // Sent as a broadcast to HomeWidget; FLAG_CANCEL_CURRENT replaces any pending
                // intent with the same request code before this one is sent.
                val pendingIntent = PendingIntent.getBroadcast(applicationContext, Global.i_request_code_from_app_for_bmp_changed, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_CANCEL_CURRENT)
                pendingIntent.send()
            }
            // Sets the starting alpha from the state makeBitmap loaded.
            if (bOrgImage[i]) {
                itsIv?.alpha = 0.5f
                itsBtn?.alpha = 0.3f
            }else{
                itsIv?.alpha = 1f
                itsBtn?.alpha = 1f

            }

        }


        // Puts the bundled mushrooms image into slot 9 through returnImage, saved as PNG.
        // iGetImagePosstion and bPng are set first because returnImage reads them, and then the
        // matching name and subtitle are stored and shown.
        findViewById<Button>(R.id.btnC9)?.setOnClickListener {
            @Suppress("DEPRECATION")
            val bm = (ResourcesCompat.getDrawable(resources, resources.getIdentifier("mushrooms", "drawable", packageName), null) as BitmapDrawable).bitmap
            iGetImagePosstion = 9
            bPng = true
            returnImage(true, bm)

            // ユーザ名をきのこに設定する
            val sharedEditor = sharedPreferences.edit()
            sharedEditor.putString("sDispName${Global.iUserId}-9", getString(R.string.mushrooms))
            sharedEditor.putString("sDesc${Global.iUserId}-9", getString(R.string.mushrooms_desc))
            sharedEditor.apply()
            (findViewById<View>(R.id.editText9) as EditTextField?)?.setText(R.string.mushrooms)
            (findViewById<View>(R.id.editTextDesc9) as EditTextField?)?.setText(R.string.mushrooms_desc)
            (findViewById<View>(R.id.editTextDesc9) as EditTextField?)?.hint = null
            // キーボードを隠す
            val input: InputMethodManager =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            input.hideSoftInputFromWindow(findViewById<LinearLayout>(R.id.mainLayout).windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            findViewById<LinearLayout>(R.id.mainLayout).requestFocus()
        }

        MobileAds.initialize(
            this
        ) { }

        // AdViewのインスタンスを生成し、AdUnitIDやAdSize等を設定
        mAdView = AdView(this)
        this.findViewById<FrameLayout>(R.id.ad_view_container).addView(mAdView)

        mAdView?.adUnitId = getString(R.string.ad_unit_id_banner)
        mAdView?.adSize = adSize

        // Volume
        val iVol = sharedPreferences.getInt("iAdsVolume", 5)
        if (iVol == 0) {
            MobileAds.setAppVolume(0f)
            MobileAds.setAppMuted(true)
        } else {
            MobileAds.setAppMuted(false)
            MobileAds.setAppVolume(Math.pow(Global.d_volume_rate, (10.0 - iVol)).toFloat())
        }
        // Listener設定
        mAdView?.adListener = object : AdListener() {
            // A successful load clears the failure count and replays the fade-in.
            override fun onAdLoaded() {
                bannerAdErrorReloadCount = 0
                if(mAdView != null) {
                    mAdView?.startAnimation(alpha0)
                    mAdView?.startAnimation(alphaFadeIn)
                }
            }

            // Failures 1 to 9 each retry after 1 s. The tenth consecutive failure resets the count
            // and waits 30 s, after which the cycle starts again.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                bannerAdErrorReloadCount += 1
                if(10 <= bannerAdErrorReloadCount) {
                    bannerAdErrorReloadCount = 0
                    timerB?.cancel()
                    timerB = Timer()
                    timerB?.schedule(object : TimerTask() {
                        override fun run() {
                            mHandler.post { nextBanner() }
                        }
                    }, (1000*30).toLong())	// 30s
                } else {
                    if (bannerAdErrorReloadCount < 0) {
                        bannerAdErrorReloadCount = 0
                    }
                    timerB?.cancel()
                    timerB = Timer()
                    timerB?.schedule(object : TimerTask() {
                        override fun run() {
                            mHandler.post { nextBanner() }
                        }
                    }, (1* 1000).toLong())	// 1 s
                }
            }
        }

        // Queued on the container so the first request runs after onCreate returns; onResume also
        // requests a banner.
        this.findViewById<FrameLayout>(R.id.ad_view_container).post { nextBanner() }
    }

    /**
     * For each slot: the name comes from prefs or the default string, and the image comes from the
     * user PNG, then the user JPEG, then the bundled drawable, with bOrgImage set to match. Each
     * image is then scaled so its longer side equals 92% of the width of the s_hanamaru drawable.
     */
    private fun makeBitmap() {
        for (i in sDispName.indices) {
            // ユーザ名取得　なければデフォルト
            val idText =
                resources.getIdentifier(Global.sInternalName[i], "string", packageName)
            sDispName[i] = applicationContext.getSharedPreferences("pref", MODE_PRIVATE)
                .getString("sDispName${Global.iUserId}-$i", getString(idText))

            // ユーザ設定PNGがあれば設定
            var bGetBmp = false
            try {
                // A FileNotFoundException here is the normal case of no custom image; bGetBmp
                // stays false and the next source is tried.
                BufferedInputStream(openFileInput("${Global.iUserId}-$i.png")).use { bis ->
                    bmpS[i] = BitmapFactory.decodeStream(bis)
                    bGetBmp = true
                }
                bOrgImage[i] = false
            } catch (e: FileNotFoundException) {
                // Nothing
            } catch (e: IOException) {
                e.printStackTrace()
            }
            if (!bGetBmp) {
                // ユーザ設定JPEGがあれば設定
                try {
                    BufferedInputStream(openFileInput("${Global.iUserId}-$i.jpg")).use { bis ->
                        bmpS[i] = BitmapFactory.decodeStream(bis)
                        bGetBmp = true
                    }
                    bOrgImage[i] = false
                } catch (e: FileNotFoundException) {
                    // Nothing
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            if (!bGetBmp) {
                //内部PNG画像
                @Suppress("DEPRECATION")
                val idInternel = resources.getIdentifier(Global.sInternalName[i], "drawable", packageName)
                bmpS[i] = (ResourcesCompat.getDrawable(
                    resources,
                    idInternel,
                    null
                ) as BitmapDrawable).bitmap
                bOrgImage[i] = true
            }

            val scaledSize: Int
            @Suppress("DEPRECATION")
            scaledSize = (0.92 *
                    (ResourcesCompat.getDrawable(resources, R.drawable.s_hanamaru, null) as BitmapDrawable)
                        .bitmap.width).toInt()
            // Relies on one of the three sources having set a bitmap for this slot.
            val bm = bmpS[i]!!
            // Keeps the aspect ratio. With a size of 92, a 200×400 image becomes 46×92 and a
            // 400×200 image becomes 92×46.
            bmpS[i] = if (bm.width < bm.height) {
                Bitmap.createScaledBitmap(
                    bm,
                    bm.width * scaledSize / bm.height,
                    scaledSize,
                    true
                )
            } else {
                Bitmap.createScaledBitmap(
                    bm,
                    scaledSize,
                    bm.height * scaledSize / bm.width,
                    true
                )
            }
        }
    }

    /**
     * Restricts the picker to openable JPEG and PNG images. The slot is stored before launch
     * because the result carries only the request code.
     */
    private fun getImage(iPos: Int) {

        // Storage Access Framework を利用してURIを取得
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "image/*"
        intent.putExtra(
            Intent.EXTRA_MIME_TYPES,
            arrayOf("image/jpeg", "image/png")
        )
        iGetImagePosstion = iPos
        startActivityForResult(intent, Global.READ_REQUEST_CODE)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        resultData: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, resultData)
        // Only successful results for READ_REQUEST_CODE that carry data are handled; anything else
        // is ignored.
        if (requestCode == Global.READ_REQUEST_CODE && resultCode == RESULT_OK && resultData != null) {
            val uri: Uri = resultData.data!!
            // png識別
            setBPng(uri)

            // 画面の向きをロックする
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED

            // AsyncTaskで画像ファイルからBitmapへ変換する
            val task = GetBitmapAsyncTask(this)
            // The URI and the slot index are passed as strings.
            task.execute(uri.toString(), 
                iGetImagePosstion.toString()
            )
        }
    }

    /**
     * A file URI uses the path's file name, and a content URI queries DISPLAY_NAME. bPng becomes
     * true only for names ending in lowercase ".png", so "photo.PNG" is saved as JPEG. If no name
     * is found, bPng keeps its earlier value.
     */
    fun setBPng(uri: Uri) {
        var extName: String? = null
        when (uri.scheme) { /* File */ /* Content */
            ContentResolver.SCHEME_FILE -> extName = File(uri.path).name
            ContentResolver.SCHEME_CONTENT -> applicationContext.contentResolver.query(
                uri, arrayOf(MediaStore.Images.ImageColumns.DISPLAY_NAME), null, null, null
            )
                ?.use {
                    if (it.moveToFirst()) {
                        extName = it.getString(0)
                    }
                }
        }
        if (null != extName) {
            bPng = extName!!.endsWith(".png")
        }
    }

    /**
     * Always unlocks orientation and always notifies the widget, even when bResult is false or the
     * bitmap is null. Only a successful result updates the view, the alpha, bOrgImage and the
     * stored file.
     */
    fun returnImage(bResult: Boolean, bmpRet: Bitmap?) {
        // 画面の向きロック解除
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

        if (bResult && bmpRet != null) {
            // 画像表示
            val idIv = resources.getIdentifier("iv$iGetImagePosstion", "id", packageName)
            (findViewById<View>(idIv) as ImageView?)?.setImageBitmap(bmpRet)
            findViewById<ImageView>(idIv)?.alpha = 1f

            val idBtn = resources.getIdentifier("btn$iGetImagePosstion", "id", packageName)
            findViewById<Button>(idBtn)?.alpha = 1f

            bOrgImage[iGetImagePosstion] = false

            // 内部フォルダに保存 今までのファイルは一旦全部削除
            deleteFile("${Global.iUserId}-$iGetImagePosstion.png")
            deleteFile("${Global.iUserId}-$iGetImagePosstion.jpg")
            val sFileName = "${Global.iUserId}-$iGetImagePosstion" + (if (bPng) ".png" else ".jpg")
            val out = BufferedOutputStream(openFileOutput(sFileName, MODE_PRIVATE))
            // Compresses a mutable ARGB_8888 copy. Quality 90 affects only JPEG, because PNG
            // compression is lossless.
            val bm = bmpRet.copy(Bitmap.Config.ARGB_8888, true)
            if (bPng) {
                bm.compress(Bitmap.CompressFormat.PNG, 90, out)
            } else {
                bm.compress(
                    Bitmap.CompressFormat.JPEG,
                    90,
                    out
                )
            }
            out.flush()
            out.close()
        }

        // 表示更新
        val intent = Intent(applicationContext, HomeWidget::class.java)
        intent.action = Global.A10FGC_IMAGE_CHANGED
        val pendingIntent = PendingIntent.getBroadcast(applicationContext, Global.i_request_code_from_app_for_bmp_changed, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_CANCEL_CURRENT)
        pendingIntent.send()
    }

    override fun onResume() {
        super.onResume()

        // This resumes the banner and requests a fresh ad each time the screen returns to the
        // foreground.
        mAdView?.resume()
        // Requests a fresh banner each time the screen returns, in addition to resuming the view.
        nextBanner()

        // On a new day the app returns to MainActivity; CLEAR_TOP with SINGLE_TOP reuses an
        // existing MainActivity instance and closes the activities above it.
        if (MainActivity.isNewDay(getSharedPreferences("pref", MODE_PRIVATE))) {
            // 新しい日になったら開き直し
            MainActivity.avoid_inter_few_sec()
            val intent = Intent(this, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            startActivity(intent)
        }
    }

    public override fun onPause() {
        if (mAdView != null) {
            mAdView?.pause()
        }
        super.onPause()
    }

    /**
     * Destroys the ad and cancels the retry timer so no new retry is scheduled, then strips
     * drawables from the whole layoutTI tree.
     */
    public override fun onDestroy() {
        if (mAdView != null) {
            mAdView?.destroy()
        }
        timerB?.cancel()
        val view = findViewById<View>(R.id.layoutTI)
        cleanupView(view)
        super.onDestroy()
    }

    /**
     * Depth first: it clears image drawables, SeekBar progress and thumb drawables, and every
     * view's background, then recurses into each child of a ViewGroup.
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
        @Suppress("DEPRECATION")
        view.setBackgroundDrawable(null)
        if (view is ViewGroup) {
            val childCount = (view).childCount
            for (i in 0 until childCount) {
                val child = view.getChildAt(i)
                cleanupView(child)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's up arrow just finishes this screen.
            android.R.id.home -> {
                finish()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }
}
