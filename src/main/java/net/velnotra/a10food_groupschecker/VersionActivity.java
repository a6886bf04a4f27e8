/*
 * Shows the version screen: the app icon, a fixed version string, a privacy policy link, an
 * optional button to reset ad consent, and a banner ad. nextBanner builds a fresh AdView each
 * time, requests non-personalized ads when isNpa says so, and on failure reschedules itself. Each
 * retry runs a Timer task that posts back to the main thread through mHandler. onResume, onPause
 * and onDestroy reload, pause and tear down the banner and cancel the pending retry. onResume also
 * returns to MainActivity when a new day has begun.
 */
package net.velnotra.a10food_groupschecker;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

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

import java.util.Timer;
import java.util.TimerTask;

public class VersionActivity extends AppCompatActivity {

    /**
     * Counts consecutive load failures. A success resets it, and so does every tenth failure,
     * which also picks the longer retry delay.
     */
    private int bannerAdErrorReloadCount = 0;
    private AdView mAdView;
    /**
     * Holds the single pending retry. Any previous timer is cancelled before a new one is made,
     * and onDestroy cancels the last one.
     */
    private Timer timerB = null;
    /**
     * The Timer runs its tasks on its own thread, so the retry is posted to the main looper before
     * it touches views.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private FrameLayout adContainerView;

    /**
     * Clears the stored consent answers and closes the screen.
     */
    private View.OnClickListener btnResetCiClick = new View.OnClickListener(){
        @Override
        public void onClick(View view){
            ConsentInformation consentInformation = ConsentInformation.getInstance(VersionActivity.this);
            consentInformation.reset();
            finish();
        }
    };

    /**
     * Recursively clears image, progress, thumb and background drawables on v and every
     * descendant. onDestroy calls it on the root layout.
     */
    private static void cleanupView(View v) {
        if (v instanceof ImageButton) {
            ((ImageButton) v).setImageDrawable(null);
        } else if (v instanceof ImageView) {
            ((ImageView) v).setImageDrawable(null);
        } else if (v instanceof SeekBar) {
            ((SeekBar) v).setProgressDrawable(null);
            ((SeekBar) v).setThumb(null);
        }
        v.setBackgroundDrawable(null);
        if (v instanceof ViewGroup) {
            final ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++)
                cleanupView(vg.getChildAt(i));
        }
    }

    /**
     * The result is always false for PERSONALIZED and true for NON_PERSONALIZED. For any other
     * status it is true only when the location is in the EEA or unknown.
     */
    private boolean isNpa(){
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        return (consentInformation.getConsentStatus() == ConsentStatus.NON_PERSONALIZED || consentInformation.isRequestLocationInEeaOrUnknown()) && (consentInformation.getConsentStatus() != ConsentStatus.PERSONALIZED);
    }

    private void nextBanner(){
        // Each call destroys the previous AdView and swaps the new one into the container, so the
        // container never holds more than one banner.
        if(mAdView != null) mAdView.destroy();
        mAdView = new AdView(VersionActivity.this);
        mAdView.setAdUnitId(getString(R.string.ad_unit_id_banner));
        adContainerView.removeAllViews();
        adContainerView.addView(mAdView);
        // The size is set after the view joins the container and before loadAd, since an AdView
        // must have its size before loading.
        AdSize adSize = getAdSize();
        mAdView.setAdSize(adSize);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                bannerAdErrorReloadCount = 0;
                if(mAdView != null) {
                    mAdView.startAnimation(getAlpha0());
                    // startAnimation replaces the view's current animation, so the 500 ms fade-in
                    // from alpha 0 to 1 is the one left running.
                    mAdView.startAnimation(getAlphaFadeIn());
                }
            }
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                bannerAdErrorReloadCount++;
                // For example, failures 1 to 9 each retry after 1 s. The tenth resets the count to
                // 0 and waits 3 s.
                if(10 <= bannerAdErrorReloadCount) {
                    bannerAdErrorReloadCount = 0;
                    if(timerB != null)
                    {
                        timerB.cancel();
                    }
                    timerB = new Timer();
                    timerB.schedule(
                            new TimerTask() {

                                @Override
                                public void run() {
                                    mHandler.post(new Runnable() {
                                        public void run() {
                                            if(mAdView != null) {
                                                nextBanner();
                                            }
                                        }
                                    });
                                }
                            }, 3000L);
                }
                else{
                    if(bannerAdErrorReloadCount < 0){
                        // オーバーフローしてしまったときはリセットする。
                        bannerAdErrorReloadCount = 0;
                    }
                    if(timerB != null)
                    {
                        timerB.cancel();
                    }
                    timerB = new Timer();
                    timerB.schedule(
                            new TimerTask() {

                                @Override
                                public void run() {
                                    mHandler.post(new Runnable() {
                                        public void run() {
                                            if(mAdView != null) {
                                                nextBanner();
                                            }
                                        }
                                    });
                                }
                            }, 1000L);
                }
            }
        });

        AdRequest.Builder builder = new AdRequest.Builder();
        // The "npa" extra set to "1" asks AdMob for non-personalized ads.
        if(VersionActivity.this.isNpa()){
            Bundle extras = new Bundle();
            extras.putString("npa","1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        mAdView.loadAd(builder.build());
    }

    /**
     * Returns the banner size and, as a side effect, sets the container's minimum height to
     * reserve that space.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        float heightPixels = outMetrics.heightPixels;

        float adWidthPixels = adContainerView.getWidth();

        // Before layout the container's width is 0, so the screen width is used instead.
        if(adWidthPixels == 0){
            adWidthPixels = outMetrics.widthPixels;
        }

        int adHeight = (int)(heightPixels/density);
        int adWidth  = (int)(adWidthPixels/density);

        // For example, 2400 px high at density 3 is 800 dp, which gets an anchored adaptive
        // banner. A screen under 419 dp high gets a fixed 32 dp strip.
        if(419<=adHeight) {
            AdSize banner = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
            adContainerView.setMinimumHeight( (int)( (banner.getHeight() * density) ) );
            return banner;
        }
        else{
            int height = 32;
            adContainerView.setMinimumHeight( (int)(height*density) );
            return new AdSize(adWidth, height);
        }
    }

    private Animation getAlphaFadeIn() {
        return getAlphaFadeIn(500);
    }


    private Animation getAlphaFadeIn(int duration) {
        final AlphaAnimation a = new AlphaAnimation(0.0f, 1.0f);
        a.setDuration(duration);
        // fillAfter keeps the end alpha once the animation finishes.
        a.setFillAfter(true);
        return a;
    }

    private Animation getAlpha0() {
        final AlphaAnimation a = new AlphaAnimation(1.0f, 0.0f);
        a.setDuration( 0);
        a.setFillAfter(true);
        return a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must run before any ThreeTen date-time call.
        AndroidThreeTen.init(this);

        setContentView(R.layout.activity_version);

        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        // The reset button is made visible only under non-personalized consent or an EEA or
        // unknown location.
        if((consentInformation.getConsentStatus() == ConsentStatus.NON_PERSONALIZED || consentInformation.isRequestLocationInEeaOrUnknown())){
            View btnResetCi = findViewById(R.id.btnResetCi);
            if(btnResetCi != null) {
                btnResetCi.setVisibility(View.VISIBLE);
                btnResetCi.setOnClickListener(btnResetCiClick);
            }
        }

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        this.setTitle(getString(R.string.version));

        // アプリのアイコンとしてlauncherを設定
        TextView textView = findViewById(R.id.textView_appname);
        Drawable drawableIcon;
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 ) {
            drawableIcon = ResourcesCompat.getDrawable(getResources(), R.mipmap.ic_launcher_round, null);
        } else {
            drawableIcon = ResourcesCompat.getDrawable(getResources(), R.mipmap.ic_launcher, null);
        }
        // setCompoundDrawables draws nothing for a drawable without bounds, so the intrinsic size
        // is applied first.
        drawableIcon.setBounds(0, 0, drawableIcon.getIntrinsicWidth(), drawableIcon.getIntrinsicHeight());
        textView.setCompoundDrawables(drawableIcon, null, null, null);
        // バージョン情報を表示
        TextView version = findViewById(R.id.textView_version);
        version.setText("Version : 3.0.1");

        TextView tvPp = findViewById(R.id.tvPp);
        // LinkMovementMethod makes the anchor built from pp_url tappable.
        tvPp.setMovementMethod(LinkMovementMethod.getInstance());
        tvPp.setText(Html.fromHtml("<a href=\"" + getString(R.string.pp_url) + "\">" + getString(R.string.pp) + "</a>"));

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        adContainerView = findViewById(R.id.ad_view_container);

        // The returned size is discarded. The call only reserves the container's minimum height
        // before the first banner arrives.
        getAdSize();

        // 設定を反映する
        SharedPreferences prefs = getSharedPreferences("pref", Activity.MODE_PRIVATE);
        int iAdsVolume = prefs.getInt("iAdsVolume", 5);
        // At 0 ads are muted. Otherwise the volume is d_volume_rate raised to 10 minus the
        // setting, so 10 gives an exponent of 0 and a volume of 1.0.
        if(iAdsVolume == 0) {
            MobileAds.setAppVolume(0.0f);
            MobileAds.setAppMuted(true);
        }
        else{
            MobileAds.setAppMuted(false);
            MobileAds.setAppVolume((float)Math.pow(Global.d_volume_rate, (10.0 - iAdsVolume)));
        }

        // Since we're loading the banner based on the adContainerView size, we need to wait until this
        // view is laid out before we can get the width.
        adContainerView.post(new Runnable() {
            @Override
            public void run() {
                nextBanner();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume mAdView is normally still null, and the nextBanner posted in
        // onCreate loads the first banner. Later resumes load a fresh one.
        if(mAdView != null)
        {
            nextBanner();
        }

        SharedPreferences pref = getSharedPreferences("pref", Activity.MODE_PRIVATE);
        // On a new day the user id is reset. CLEAR_TOP with SINGLE_TOP brings back the existing
        // MainActivity and finishes the activities above it, including this one.
        if(MainActivity.isNewDay(pref)) {

            MainActivity.avoid_inter_few_sec();

            Global.iUserId = 0;
            Intent intent = new Intent(VersionActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    @Override
    public void onPause() {
        if(mAdView != null ) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {

        if(mAdView != null) {
            mAdView.destroy();
        }
        // Cancelling the timer stops a queued retry from building a banner after the activity is
        // gone.
        if(timerB != null) timerB.cancel();

        View layoutVersion = findViewById(R.id.layoutVersion);
        cleanupView(layoutVersion);

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
