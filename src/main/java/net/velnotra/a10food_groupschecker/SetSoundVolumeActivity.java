/*
 * Lets the user set two volume levels with seek bars, one for the app and one for ad sound. Each
 * change is saved to the "pref" preferences, and the ad level is also applied to the Mobile Ads
 * SDK at once. A banner ad is shown below the bars. nextBanner replaces the AdView, sizes it with
 * getAdSize and loads it. A failed load schedules another nextBanner through a Timer whose task
 * posts back to the main thread. onResume reloads the banner and returns to MainActivity when a
 * new day has begun, and onDestroy releases the ad, the timer and the layout's drawables.
 */
package net.velnotra.a10food_groupschecker;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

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

public class SetSoundVolumeActivity extends AppCompatActivity
{
    /**
     * Null until the first nextBanner run. onResume, onPause, onDestroy and the retry tasks all
     * check it.
     */
    private AdView mAdView = null;
    private FrameLayout adContainerView;
    /**
     * Counts consecutive load failures. A successful load resets it to 0.
     */
    private int  bannerAdErrorReloadCount = 0;
    /**
     * Holds the pending retry. Each new retry cancels the previous one, so only one is scheduled
     * at a time.
     */
    private Timer timerB = null;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    // Release drawables of the view tree
    private static void cleanupView(View view) {

        if (view instanceof ImageButton) {
            ImageButton imageButton = (ImageButton) view;
            imageButton.setImageDrawable(null);
        }
      else if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            imageView.setImageDrawable(null);
        }
      else if( view instanceof SeekBar) {
            SeekBar seekbar = (SeekBar) view;
            seekbar.setProgressDrawable(null);
            seekbar.setThumb(null);
        }

        view.setBackgroundDrawable(null);

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int childIndex = 0, childCount = viewGroup.getChildCount(); childIndex < childCount; ++childIndex)
                cleanupView(viewGroup.getChildAt(childIndex));
        }
    }

    // Request only non-personalized ads unless consent is personalized
    private boolean isNpa() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        // True for NON_PERSONALIZED consent, and for any other status except PERSONALIZED when the
        // request location is in the EEA or unknown. It is false whenever consent is PERSONALIZED.
        // For example, status UNKNOWN with an EEA location gives true.
        return (consentInformation.getConsentStatus() == ConsentStatus.NON_PERSONALIZED
                || consentInformation.isRequestLocationInEeaOrUnknown())
                && consentInformation.getConsentStatus() != ConsentStatus.PERSONALIZED;
    }

    /**
     * Converts the screen height and the container width from pixels to dp to choose the banner
     * size. As a side effect it sets the container's minimum height to the chosen banner height.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float heightPixels = outMetrics.heightPixels;
        float widthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (widthPixels == 0.f) {
            widthPixels = outMetrics.widthPixels;
        }
        // At density 3.0, a 1920 px screen gives 640 dp and selects the adaptive banner. A 1080 px
        // screen gives 360 dp, which selects a 32 dp banner and a 96 px minimum height.
        int nHight  = (int)(heightPixels / density);
        int nWidth  = (int)(widthPixels  / density);

        if( 419 <= nHight) {
            // use the adaptive banner size on tall screens
            AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this,nWidth);
            adContainerView.setMinimumHeight((int) (adSize.getHeight() * density));
            return adSize;
        } else {// use a 32dp high banner on short screens
            adContainerView.setMinimumHeight((int) (32.f * density));
            return new AdSize(nWidth, 32);
        }
    }

    // Create and load a new banner
    private void nextBanner() {
        // Each call destroys the previous AdView, creates a new one and replaces whatever the
        // container held.
        if( null != mAdView ) { mAdView.destroy(); }
        // A fresh AdView is made on every call. Its ad unit, size and listener are all set before
        // loadAd.
        mAdView = new AdView(this);

        mAdView.setAdUnitId(getString(R.string.ad_unit_id_banner));
        // Clearing the container first keeps exactly one banner in it.
        adContainerView.removeAllViews();
        adContainerView.addView(mAdView);

        AdSize adSize = getAdSize();
        mAdView.setAdSize(adSize);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                bannerAdErrorReloadCount = 0;
                // changing alpha(visible)
                if( null != mAdView ) {
                    // Makes the banner fully transparent at once, then fades it to opaque over 500
                    // ms.
                    mAdView.startAnimation(getAlpha0());
                    mAdView.startAnimation(getAlphaFadeIn());
                }
            }
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Gets called on error
                bannerAdErrorReloadCount++;
                // Failures 1 to 9 retry after 1 s. The tenth resets the count and retries after 3
                // s, so a lasting failure retries in cycles of nine short waits and one longer
                // one.
                if( 10 <= bannerAdErrorReloadCount) {
                    bannerAdErrorReloadCount = 0;
                    // loading failed repeatedly: retry after a longer wait
                    if( null != timerB ) {
                        timerB.cancel();
                    }
                    timerB = new Timer();
                    timerB.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // A TimerTask runs on the Timer's own thread, so the reload is posted
                            // to the main-thread Handler. The null check skips it when no banner
                            // has been made.
                            mHandler.post(new Runnable() {
                                public void run() {
                                    if( null != mAdView) { nextBanner(); }
                                }
                            });
                        }
                    }, 3000L);
                } else {
                    // loading
                    if( bannerAdErrorReloadCount < 0) bannerAdErrorReloadCount = 0;
                    if( null != timerB ) {
                        timerB.cancel();
                    }
                    timerB = new Timer();
                    timerB.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            mHandler.post(new Runnable() {
                                public void run() {
                                    if( null != mAdView) { nextBanner(); }
                                }
                            });
                        }
                    }, 1000L );
                }
            }
        });
        AdRequest.Builder builder = new AdRequest.Builder();

        // Load Ads
        if (isNpa()) {
            // The "npa" extra asks the AdMob adapter for non-personalized ads.
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        mAdView.loadAd(builder.build());
    }

    // Alpha Animation
    private Animation getAlphaFadeIn() {
        return getAlphaFadeIn(500);
    }

    /**
     * Fades from transparent to opaque over nTime_msec. setFillAfter keeps the final alpha after
     * the animation ends.
     */
    private Animation getAlphaFadeIn(int nTime_msec) {
        Animation anim;
        anim = new AlphaAnimation(0.0f, 1.0f);//A to B
        anim.setDuration(nTime_msec);
        anim.setFillAfter(true);

        return anim;
    }

    /**
     * A zero-length fade to 0 with fill-after leaves the view transparent until the next animation
     * starts.
     */
    private Animation getAlpha0() {
        Animation anim;
        anim = new AlphaAnimation(1.0f, 0.0f);//A to B
        anim.setDuration(0);
        anim.setFillAfter(true);

        return anim;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //< Default >
        super.onCreate(savedInstanceState);

        // Initialize ThreeTen date library
        AndroidThreeTen.init(this);

        //<< Inflate >>
        {
            //<< Inflate >>
            setContentView(R.layout.activity_volume);

            //< Set Icon >
            /* ActionBar */
            ActionBar actionBar = getSupportActionBar();
            if (null != actionBar) {
                actionBar.setDisplayHomeAsUpEnabled(true);//Show Back Icon
                actionBar.setDisplayShowHomeEnabled(true);//Show App ICON
            }
        }
        this.setTitle(getString(R.string.set_sound_volume));     //Override ActionBarTitle

        // < Seekbar >
        SeekBar sbApp  = (SeekBar) findViewById(R.id.sbApp);
        SeekBar sbAds  = (SeekBar) findViewById(R.id.sbAds);

        // Missing values start the app bar at 10 and the ads bar at 5.
        SharedPreferences cSP = getSharedPreferences("pref", MODE_PRIVATE);
        int nInitialValueAds = cSP.getInt("iAdsVolume",5);

        sbApp.setProgress(cSP.getInt("iAppVolume",10));
        sbAds.setProgress(nInitialValueAds);

        // Each move saves the new progress at once with apply(), which writes in the background.
        sbApp.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar sbApp, int progress, boolean bFromTouch) {
                SharedPreferences sp = getApplicationContext().getSharedPreferences("pref", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("iAppVolume", progress);
                editor.apply();
            }
            @Override
            public void onStartTrackingTouch(SeekBar sbApp) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar sbApp) {
            }
        });

        sbAds.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar sbAds, int progress, boolean bFromTouch) {
                SharedPreferences sp = getApplicationContext().getSharedPreferences("pref", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("iAdsVolume", progress);
                editor.apply();

                //< Volume Control ADMOB sound (MobileAds.setAppMuted() & muted is True, ADMOB stops sound)
                if( 0 == progress ){
                    MobileAds.setAppVolume(0.0f);
                    MobileAds.setAppMuted(true);
                } else {
                    MobileAds.setAppMuted(false);
                    // The volume is d_volume_rate raised to the power (10 − progress). Progress 9
                    // gives d_volume_rate, and progress 8 gives its square.
                    MobileAds.setAppVolume((float) Math.pow(Global.d_volume_rate, 10.0 - progress)); // Maximum volume is 1 at progress 10
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar sbAds) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar sbAds) {
            }
        });

        //< Banner for GDPR >
        //< Create Banner Ad >
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        adContainerView = findViewById(R.id.ad_view_container);
        // Runs before layout, when the container width is 0, so it falls back to the screen width.
        // Its effect here is to set the container's minimum height before the first banner.
        getAdSize();
        // Posting delays the first banner until the container is attached and laid out, so
        // getAdSize can read its real width.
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
        // Skips the reload until the first banner exists, which leaves that load to the runnable
        // posted in onCreate.
        if( null != mAdView ) { nextBanner(); }

        //< Has a new day started? Then restart from MainActivity >
        if( MainActivity.isNewDay(this.getSharedPreferences("pref", MODE_PRIVATE)) ) {
            // On a new day the user id is reset to 0, and MainActivity is brought to the top with
            // the activities above it cleared.
            MainActivity.avoid_inter_few_sec();
            Global.iUserId = 0;

            Intent intent = new Intent(this,MainActivity.class);
            //<< Clear everything above MainActivity from the stack >>
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            //< Reuse the existing MainActivity instead of creating a new one >
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    @Override
    public void onPause() {
        // The banner is paused before the activity's own pause.
        if( null != mAdView ) { mAdView.pause(); }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The ad and any pending retry are released before the view drawables are cleared.
        if( null != mAdView ) { mAdView.destroy(); }
        if( null != timerB ) { timerB.cancel(); }

        //< Unbinding >
        cleanupView(findViewById(R.id.layoutVolume));
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item closes this screen. Other items go to the default handling.
        switch( item.getItemId() ) {
            //< Upper Left "Return Arrow" >
            case android.R.id.home:
                finish();
                return true;

            default: return super.onOptionsItemSelected(item);
        }
    }
}
