/*
 * Shows one user's food-group record for a week as a table: seven day rows, a cell per group, a
 * per-day count, a note column and a sum row, filled from the SQLite table TenFoodTable. Swipes,
 * the week buttons, the date picker, a search result and a "date" intent extra all end in
 * change_week_validity_and_set. That method clamps the week to ldMaxWeekStart and reloads the rows
 * through get_rec2, deferring the reload to the end of a running slide animation. State shared
 * across these paths is ldCurrent, ldMaxWeekStart, ldDay, bmpS and sListName, plus Global.iUserId
 * and Global.bFuture. The activity also runs a banner ad with timed retries, a draggable separator
 * that sets and saves the note column width, and sharing of a JPEG screenshot.
 */
package net.velnotra.a10food_groupschecker;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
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

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;
import org.threeten.bp.temporal.ChronoUnit;

public class ListActivity extends AppCompatActivity {

    /**
     * Fling limits, in pixels and pixels per second: a swipe counts only if horizontal travel
     * exceeds 100 px, vertical drift is at most 700 px and horizontal speed exceeds 200 px/s.
     */
    private static final int SWIPE_MIN_DISTANCE = 100;
    private static final int SWIPE_MAX_OFF_PATH = 700;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    /**
     * Opened in onCreate or setMaxDate and closed in onDestroy.
     */
    private TenDBOpenHelper db_helper;
    /**
     * Readable database used by setMaxDate and get_rec2; it stays null if opening failed, and both
     * methods try to open it again in that case.
     */
    private SQLiteDatabase sdb2;

    // update on Save_state. static not required.
    LocalDate ldCurrent;
    /**
     * Bundle key under which onSaveInstanceState stores the shown week start (or ldMaxWeekStart
     * while ldCurrent is null) as an ISO date string; onCreate parses it back and reloads that
     * week.
     */
    static final String S_CURRENT_WEEK_START_DATE ="sCurrentDateStartDate";
    /**
     * Date of the day cell tapped last, held while the ask dialog is open;
     * ask_move_to_input_from_dlg hands it back to the caller.
     */
    private LocalDate ldSelectDate;
    private TextView tv_date;
    /**
     * Translucent overlay placed over one day row by setHighlightPos and faded out by move_date;
     * onCreate starts it at alpha 0.
     */
    private View vHighlightView;
    /**
     * Used for touches that reach the activity itself, through onTouchEvent.
     */
    private GestureDetector mGestureDetector;
    /**
     * Same listener as mGestureDetector, but fed from the day cells and note cells through
     * noteTouch, so swipes on the table also change the week.
     */
    private GestureDetector gd_note;
    /**
     * Screenshot file; only save_screenshot assigns it, so share() must call save_screenshot
     * before building the share URI.
     */
    private File file;
    private ImageView ivSeparator;
    /**
     * Raw X of the previous separator touch event; each move shifts the separator by the
     * difference from it.
     */
    private int iOldX;
    private boolean bSeparatorDragging = false;
    /**
     * Raw Y at ACTION_DOWN; moving farther than one title-row height from it vertically cancels
     * the drag.
     */
    private int iFirstY;
    private ConstraintLayout adContainerView;
    private AdView mAdView;

    //Back banner ad reload.
    private int bannerAdErrorReloadCount = 0;
    /**
     * At most one pending ad retry; it is cancelled before each new schedule and in onDestroy.
     */
    private Timer timerB = null;
    /**
     * Main-thread handler: Timer tasks run on the timer's own thread, so they post here before
     * touching the ad view; onCreate also uses it to delay move_date.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private final AdRequest.Builder adRequestB = new AdRequest.Builder();

    //moving animation
    private ObjectAnimator animator = null;
    /**
     * animator slides the table out and animator2 slides it back in; change_week_validity_and_set
     * waits for animator to end before calling get_rec2, so the rows change while the table is off
     * screen.
     */
    private ObjectAnimator animator2 = null;
    /**
     * Blocks a second dialog from opening; the dialog callbacks show_note_from_dlg and
     * ask_move_to_input_from_dlg clear it.
     */
    private boolean b_dlg_showing = false;


    /**
     * Set when share, search or graph is started and cleared in onActivityResult, or in share()
     * when no target matches; repeated menu taps are ignored while it is set.
     */
    private boolean b_something_doing = false;  //待機状態フラグ

    /**
     * One scaled picture per food group for the current user; makeBitmap fills it and onCreate and
     * makeBitmap put it into every day row.
     */
    private Bitmap[] bmpS = new Bitmap[Global.sInternalName.length];

    // 料理グループ表示用変数
    private String[] sListName = new String[Global.sInternalName.length];   //料理グループ表示用変数

    //表示中の週の各日付
    private LocalDate[] ldDay = new LocalDate[7];
    /**
     * Local copy of Global.bFuture; when true, get_rec2 counts cells stored as 10 toward the
     * totals.
     */
    private boolean bFuture = false;
    /**
     * Preference read in onCreate (default true); when false, the future menu item is hidden and
     * the future flag is forced off.
     */
    private boolean bUseFutureEdit = true;

    //表示期間の最大日付（週の開始日）。
    private LocalDate ldMaxWeekStart = null;

    /**
     * Offset of the target day within its week, 0 to 6; move_date sets it and setHighlightPos puts
     * the highlight on table child iInterval + 1.
     */
    private int iInterval = 0;



    // タッチで前週・次週表示
    private final GestureDetector.SimpleOnGestureListener mOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
        // Worked case: a fling from x=500 to x=350 with velocityX -900 has 150 px of travel and
        // speed 900, so it moves to the next week; 350 to 500 moves back. The method always
        // returns false and ignores any exception.
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                //Disregard gesture if deviating too much vertically.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
                    return false;
                }
                // Right to Left
                if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    pn_week(1);
                    // Left to Right
                }else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    pn_week(-1);
                }
            } catch (Exception e) {
                // Error.
            }
            return false;
        }
    };

    // 【日付】日付指定(date picker)
    private final View.OnClickListener tv_date2Click = new View.OnClickListener() {
        // The picker starts at the shown week start, or at ldMaxWeekStart before any week is set;
        // DatePicker months run 0 to 11 while LocalDate months run 1 to 12, hence the minus one
        // here and plus one in onDateSet.
        public void onClick(View v)
        {
            int year, month, day;
            if (ListActivity.this.ldCurrent != null) {
                year = ldCurrent.getYear();
                month = ldCurrent.getMonthValue() - 1;
                day = ldCurrent.getDayOfMonth();
            } else {
                year = ListActivity.this.ldMaxWeekStart.getYear();
                month = ListActivity.this.ldMaxWeekStart.getMonthValue() - 1;
                day = ListActivity.this.ldMaxWeekStart.getDayOfMonth();
            }
            new DatePickerDialog(v.getContext(), new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker datePicker, int Year, int Month, int Day) {
                    LocalDate newDate = LocalDate.of(Year, Month + 1, Day);
                    move_date(newDate);
                }
            }, year, month, day).show();
        }
    };

    //Move to target date
    private void move_date(LocalDate ld) {
        // Moves to the week that holds ld, sliding the table when the week changes and flashing
        // the highlight on ld's row; change_week_validity_and_set then clamps the week and reloads
        // it.
        LocalDate ldToday = LocalDate.now();
        LocalDate ldSelectedWeekStart = getFirstDayOfWeek(ld);
        LocalDate ldTodayWeekStart = getFirstDayOfWeek(ldToday);
        LocalDate ldCurrentWeekStart = getFirstDayOfWeek((ldCurrent != null) ? ldCurrent : ldMaxWeekStart);

        // Slides only when the target week differs from the current one, and not when the current
        // week is already the last allowed one and the target is later; that case gets the bounce
        // from change_week_validity_and_set instead.
        if ( (!ldCurrentWeekStart.isEqual(ldMaxWeekStart) || (ldSelectedWeekStart.compareTo(ldCurrentWeekStart) <= 0) ) && !ldSelectedWeekStart.isEqual(ldCurrentWeekStart) ) {
            // 1 means a later week: the table leaves to the left and comes back from the right; -1
            // is the mirror image.
            int iDirection = (ldSelectedWeekStart.compareTo(ldCurrentWeekStart) > 0)? 1 : -1;
            //translationX
            View myView = findViewById(R.id.tableLayout1);
            // Slide out by 1200 px after 100 ms, then slide in from the other side after 200 ms;
            // each leg takes 100 ms.
            animator = ObjectAnimator.ofFloat(myView, "translationX", 0, 1200 * -iDirection);
            animator.setStartDelay(100);
            animator.setDuration(100);
            animator.start();

            animator2 = ObjectAnimator.ofFloat(myView, "translationX", 1200 * iDirection, 0);
            animator2.setStartDelay(200);
            animator2.setDuration(100);
            animator2.start();
        }
        //Set highlight
        if (ldSelectedWeekStart.compareTo(ldMaxWeekStart) <= 0) {
            // Worked case: week start Monday, ld the Thursday of that week, so iInterval = 3 and
            // the highlight goes on table child 4.
            iInterval = (int)ChronoUnit.DAYS.between(ldSelectedWeekStart, ld);
            setHighlightPos();
            // Shown at alpha 0.6 and faded to 0 over 1.8 s; fill-after keeps it hidden once the
            // fade ends.
            AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(1800);
            anim.setFillAfter(true);
            vHighlightView.setAlpha(0.6f);
            vHighlightView.startAnimation(anim);
        }
        change_week_validity_and_set(ldSelectedWeekStart);
    }

    //Set highlight position
    private void setHighlightPos() {

        // Sizes the three highlight parts (hlTop, hlMiddle, hlBottom) and sets the highlight's top
        // margin so the middle part lies over the target row. It runs on every global layout pass,
        // so params are written only when a value changes; setting them unconditionally would
        // request layout again and again.
        View vTableTitle = findViewById(R.id.tableTitle);
        int titleHeight = vTableTitle.getHeight();

        int listRowHeight = findViewById(R.id.list_row).getHeight();

        View vhlTop = findViewById(R.id.hlTop);
        ViewGroup.LayoutParams pTop = vhlTop.getLayoutParams();
        View vhlMiddle = findViewById(R.id.hlMiddle);
        ViewGroup.LayoutParams pMiddle = vhlMiddle.getLayoutParams();
        View vhlBottom = findViewById(R.id.hlBottom);

        // The top part normally spans the row above the target; for the first day it spans the
        // title row instead, when the title is the shorter of the two.
        int iWk = (iInterval == 0 && titleHeight < listRowHeight) ? titleHeight: listRowHeight;
        if (iWk != pTop.height) {
            pTop.height = iWk;
            vhlTop.setLayoutParams(pTop);
        }
        // The middle and bottom parts share the same params object, so both get the row height.
        if (pMiddle.height != listRowHeight) {
            pMiddle.height = listRowHeight;
            vhlMiddle.setLayoutParams(pMiddle);
            vhlBottom.setLayoutParams(pMiddle);
        }

        // Set highlight pos
        ViewGroup vGroup;
        vGroup = findViewById(R.id.tableLayout1);
        // Table child 0 is the title and children 1 to 7 are the day rows, hence the plus one.
        TableRow tr = (TableRow)vGroup.getChildAt(iInterval + 1);

        int[] rTableTitle = new int[2];
        int[] rTr = new int[2];
        vTableTitle.getLocationOnScreen(rTableTitle);
        tr.getLocationOnScreen(rTr);
        int highlightTop = 0;
        // Margin = row top minus title top minus one row height minus 1, so the top part ends
        // where the target row starts. Example: title at y=200, row at y=500, row height 80 gives
        // 219. For the first day with a title no taller than a row, the margin is 0.
        if (!(listRowHeight >= titleHeight && iInterval == 0)) {
            highlightTop = rTr[1] - rTableTitle[1] - listRowHeight - 1;
        }

        ViewGroup.MarginLayoutParams pHighlight = (ViewGroup.MarginLayoutParams) vHighlightView.getLayoutParams();
        if (highlightTop != pHighlight.topMargin) {
            pHighlight.setMargins(pHighlight.leftMargin, highlightTop, pHighlight.rightMargin, pHighlight.bottomMargin);
            vHighlightView.setLayoutParams(pHighlight);
        }
    }

    private void setSeparator() {
        // Keeps the separator square and centred on the left edge of the sum row's note cell,
        // which is the note column boundary.
        TextView tt = findViewById(R.id.list_row_sum_text);

        // Width is forced to match the measured height.
        if (ivSeparator.getHeight() != ivSeparator.getWidth()) {
            ivSeparator.setMaxWidth(ivSeparator.getHeight());
            ViewGroup.LayoutParams params = ivSeparator.getLayoutParams();
            params.width = ivSeparator.getHeight();
            ivSeparator.setLayoutParams(params);
        }
        // While dragging, the touch listener owns the position; relaying it out here would snap it
        // back on every layout pass.
        if (!bSeparatorDragging) {
            int iWk = ivSeparator.getWidth();
            int iPos = tt.getLeft();
            // Example: note cell left at 900 and separator width 40 place it from 880 to 920.
            ivSeparator.layout(iPos - iWk / 2, 0, iPos - iWk / 2 + iWk, ivSeparator.getHeight());
        }
    }

    private final View.OnClickListener pn_week_buttonClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Any view other than the previous-week button moves forward.
            if (view.getId() == R.id.imageButton_prev_week) {
                pn_week(-1);
            } else {
                pn_week(1);
            }
        }
    };

    /**
     * Walks the view tree depth first, dropping image drawables from image views and backgrounds
     * from every view; onDestroy runs it on the root layout.
     */
    private static void cleanupView(View view) {
        if(view instanceof ImageButton) {
            ImageButton ib = ((ImageButton)view);
            ib.setImageDrawable(null);
        }else if(view instanceof ImageView) {
            ImageView iv = ((ImageView) view);
            iv.setImageDrawable(null);
        }
        view.setBackgroundDrawable(null);

        if(view instanceof ViewGroup){
            ViewGroup viewgroup = (ViewGroup)view;
            for(int i = 0; i < viewgroup.getChildCount(); i++)
                cleanupView(viewgroup.getChildAt(i));
        }
    }

    // dp(density independent pixels) to px(pixels on the screen)
    static public int convertDp2Px(float dp, Context context){
        // Truncates toward zero: 32 dp at density 2.75 gives 88 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }
    // px(pixels on the screen) to dp(density independent pixels)
    static public int convertPx2Dp(float px, Context context){
        // Truncates toward zero: 100 px at density 2.75 gives 36 dp.
        return (int) (px / context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState!= null) {
            outState.putString(S_CURRENT_WEEK_START_DATE, ((ldCurrent!= null) ? ldCurrent : ldMaxWeekStart).format(DateTimeFormatter.ISO_LOCAL_DATE) );
            outState.putInt(Global.S_GLOBAL_IUSERID, Global.iUserId);
            outState.putBoolean(Global.S_GLOBAL_BFUTURE, Global.bFuture);
        }
        super.onSaveInstanceState(outState);
    }

    // 広告を一時停止
    @Override
    public void onPause() {
        // Pauses the banner; onResume resumes it.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    // Listen for results.
    public void show_note_from_dlg() {
        // Called by the note dialog when it closes.
        b_dlg_showing = false;
    }
    public void ask_move_to_input_from_dlg(boolean btn) {
        // btn is true when the user confirmed; the tapped date goes back to the caller as an ISO
        // string under "date" with RESULT_OK, and this activity finishes.
        b_dlg_showing = false;
        if(btn && ldSelectDate != null){
            Intent intent = new Intent();
            intent.putExtra("date", ldSelectDate.format(DateTimeFormatter.ISO_LOCAL_DATE));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        // Ad width comes from the container width in dp, or the screen width before the container
        // is laid out. Example: 1080 px at density 2.75 gives 392 dp.
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);
        int adHeight = (int) (outMetrics.heightPixels / density);

        LinearLayout adWrapView = this.findViewById(R.id.ad_wrap_view);
        // Screens at least 419 dp tall get an anchored adaptive banner for that width; shorter
        // ones get a fixed 32 dp banner. The wrapper's minimum height is set to the chosen height
        // in pixels so the layout keeps room for the ad.
        if (419 <= adHeight) {
            AdSize resSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
            if (adWrapView != null) {
                adWrapView.setMinimumHeight((int)(resSize.getHeight() * density));
            }
            return resSize;
        } else {
            //Height = 32dp
            if (adWrapView != null) {
                adWrapView.setMinimumHeight((int)(32 * density));
            }
            return new AdSize(adWidth, 32);
        }
    }

    private boolean isNpa() {
        // Non-personalized ads are requested when consent is NON_PERSONALIZED or the location is
        // in the EEA or unknown, unless consent is PERSONALIZED. Example: unknown consent with an
        // unknown location gives true; PERSONALIZED always gives false.
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);

        boolean isNpa = ((consentInformation.getConsentStatus() == ConsentStatus.NON_PERSONALIZED) || consentInformation.isRequestLocationInEeaOrUnknown()) && !(consentInformation.getConsentStatus() == ConsentStatus.PERSONALIZED);
        return isNpa;
    }


    private void nextBanner() {
        // Recreates the ad view if it is missing, then builds a fresh request on each call, adding
        // the "npa" extra when isNpa holds.
        if (mAdView == null) { bannerAdsInit(); }

        AdRequest.Builder adRequestB = new AdRequest.Builder();
        if (isNpa()) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequestB.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        mAdView.loadAd(adRequestB.build());
    }

    private Animation getAlphaFadeIn() {
        // Default fade-in of 500 ms.
        return getAlphaFadeIn(500);
    }
    private Animation getAlphaFadeIn(int duration) {
        // Fill-after keeps the final alpha after the animation ends.
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(duration);
        animation.setFillAfter(true);
        return animation;
    }
    private Animation getAlpha0() {
        // Zero-length fade to 0, used to hide the ad at once before it fades in.
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(0);
        animation.setFillAfter(true);
        return animation;
    }

    // 構成要素の初期化2
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order in onCreate matters: the database and ldMaxWeekStart come before any week is set,
        // the table rows are inflated before get_rec2 fills them, and the icons are built before
        // the options menu reads them.
        super.onCreate(savedInstanceState);
        // The ThreeTen time zone data must be initialised before LocalDate.now is used below.
        AndroidThreeTen.init(this);
        setContentView(R.layout.activity_list);

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Since we're loading the banner based on the adContainerView size, we need to wait until this
        // view is laid out before we can get the width.
        adContainerView = findViewById(R.id.ad_view_container);

        // ボリューム変更に追随させる
        SharedPreferences sp = getSharedPreferences("pref", Context.MODE_PRIVATE);
        // Ad volume level from preferences, default 5; 0 mutes, any other level gives
        // d_volume_rate raised to (10 - level), so level 10 gives full volume 1.0.
        int iAdsVolume = sp.getInt("iAdsVolume", 5);
        if (iAdsVolume == 0) {
            MobileAds.setAppVolume(0);
            MobileAds.setAppMuted(true);
        } else {
            MobileAds.setAppMuted(false);
            MobileAds.setAppVolume((float) Math.pow(Global.d_volume_rate, 10 - iAdsVolume));
        }
        // bannerAdsInit must run first, because nextBanner loads into the view it creates.
        bannerAdsInit();
        nextBanner();

        mGestureDetector = new GestureDetector(this, mOnGestureListener);
        gd_note = new GestureDetector(this, mOnGestureListener);
        this.db_helper= new TenDBOpenHelper(getApplicationContext());
        // On failure an error dialog is shown and sdb2 stays null; setMaxDate tries to open it
        // again.
        try {
            sdb2 = this.db_helper.getReadableDatabase();

        } catch (SQLiteException | NullPointerException e) {
            new SQLErrorDialog(e, this).show();
        }
        // Must run before any week is set, because the week clamp compares against ldMaxWeekStart.
        setMaxDate();

        tv_date = findViewById(R.id.textView_date2);
        vHighlightView = findViewById(R.id.highlightView);
        // Hidden until move_date flashes it.
        vHighlightView.setAlpha(0);

        //テーブルの準備
        prepare_table();

        // Restoring after a recreate: if the saved user or future flag differs from Global, Global
        // is reset and MainActivity is brought to the front with CLEAR_TOP and SINGLE_TOP. In
        // every case the saved flags are then written into Global and bFuture, and the saved week
        // is reloaded.
        if(savedInstanceState!=null){
            boolean temp=savedInstanceState.getBoolean(Global.S_GLOBAL_BFUTURE, false);
            int temp_id=savedInstanceState.getInt(Global.S_GLOBAL_IUSERID, 0);
            if(temp!=Global.bFuture || temp_id!=Global.iUserId){
                MainActivity.avoid_inter_few_sec();
                Global.iUserId = 0;
                Global.bFuture = false;
                Intent next_intent = new Intent(this, MainActivity.class);
                next_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                next_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(next_intent);
                // MainActivity へ！
            }
            //未来メニューはGlobalに保持。
            Global.bFuture = temp;
            bFuture=Global.bFuture;
            Global.iUserId=temp_id;
            // 日付復帰
            String curStr = savedInstanceState.getString(S_CURRENT_WEEK_START_DATE);
            if (curStr != null) {
                LocalDate ld= LocalDate.parse(curStr, DateTimeFormatter.ISO_LOCAL_DATE);
                // The parsed date is already a week start, so the same week is shown again, still
                // clamped to ldMaxWeekStart.
                this.change_week_validity_and_set(ld);	//日付復帰
            } else {
                // 今日（その週）をチェック
                change_week_validity_and_set(LocalDate.now());
            }
        }else{
            // 未来メニュー復帰
            bFuture=Global.bFuture;
            //毎週の食品チェックリスト
            change_week_validity_and_set(LocalDate.now());
        }

        // user icon setup
        makeBitmap();
        // Builds the shared user icons that onCreateOptionsMenu puts on the user items.
        remakeUserIconIfNeeded();

        ActionBar actionbar = getSupportActionBar();
        if( actionbar != null ) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setDisplayShowHomeEnabled(true);
        }
        setTitle(getString(R.string.title_list));

        //＜＜＜＜＜＜先週、来週＞＞＞＞＞＞＜＜＜＜＜＜＜表示週選択＞＞＞＞＞＞＞＞＞＞＞＞＞＞
        // 週ボタンリスナー設定
        this.findViewById(R.id.imageButton_prev_week).setOnClickListener(pn_week_buttonClick);
        // Both week buttons share one listener, which tells them apart by view id.
        this.findViewById(R.id.imageButton_next_week).setOnClickListener(pn_week_buttonClick);
        // 番号（日付）日付指定(date picker) = 年指定(date picker)
        this.findViewById(R.id.textView_date2).setOnClickListener(tv_date2Click);
        // Both the date text and the day text open the same picker.
        this.findViewById(R.id.textView_day2).setOnClickListener(tv_date2Click);

        ivSeparator = findViewById(R.id.ivSeparator);
        ivSeparator.setOnTouchListener(separatorTouch);

        //＜＜＜＜＜＜曜日＞＞＞＞＞＞＞＜＜＜＜＜＜グループ＞＞＞＞＞＞＞
        //<％■＝　以下、名称を表示用に読み込み
        int numResources;
        TextView tv;
        // sListName was filled by makeBitmap above; the label views are looked up by the names
        // list_title_0, list_title_1 and so on.
        for (int i = 0 ;i < sListName.length; i++) {
            numResources=getResources().getIdentifier("list_title_"+ String.valueOf(i),"id",getPackageName());
            tv = (TextView)findViewById(numResources);
            tv.setText(sListName[i]);
        }

        //この変数は毎回必ず読み込む。おいている場所に注意。
        bUseFutureEdit = sp.getBoolean("bUseFutureEdit", true);

        //FontAwesome font
        Typeface type1 = Typeface.createFromAsset(getAssets(), "fa-solid-900.ttf"); // font

        // テキストボタンを設定する
        final Button button_prev = findViewById(R.id.imageButton_prev_week);
        // The buttons show glyphs from the bundled icon font asset.
        button_prev.setTypeface(type1);

        final Button button_next = findViewById(R.id.imageButton_next_week);
        button_next.setTypeface(type1);


        //繰り返しメイン部
        TableRow tableRow;
        ViewGroup vGroup;
        vGroup=(ViewGroup)findViewById(R.id.tableLayout1);
        // In each day row, children 1 to 10 are group cells, each a RelativeLayout with the image
        // at child 0, and child 12 is the note. The tag is the day index 0 to 6, which dayClick
        // uses to index ldDay.
        for (int i=1 ;i < 7 + 1; i++) {
            tableRow = (TableRow)vGroup.getChildAt(i);
            for (int j=0; j < bmpS.length; j++) { //☆ドロイドちゃん
                //ドロイドちゃん
                ImageView droidImg = (ImageView) ((RelativeLayout)tableRow.getChildAt(j+1)).getChildAt(0);
                droidImg.setImageBitmap(bmpS[j]);
                tableRow.getChildAt(j+1).setOnClickListener(dayClick);    //按下したら
                //フリックで週移動
                tableRow.getChildAt(j+1).setOnTouchListener(noteTouch);
                tableRow.getChildAt(j+1).setTag(i-1);
            }
            // note
            tableRow.getChildAt(12).setOnClickListener(noteClick);
            //フリックで週移動
            tableRow.getChildAt(12).setOnTouchListener(noteTouch);
        }

        // NOTE width
        TextView tNote;
        // The note width is stored per orientation; the default is one sixth of the screen width,
        // for example 180 px on a 1080 px screen.
        DisplayMetrics metricsB = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metricsB);
        String pName = (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) ? "iNoteWidthL" : "iNoteWidthP";
        int iWk = sp.getInt(pName, metricsB.widthPixels / 6);
        tNote=findViewById(R.id.list_title_note);
        tNote.setWidth(iWk);
        tNote=findViewById(R.id.list_row_sum_text);
        tNote.setWidth(iWk);
        tNote=findViewById(R.id.list_row_text);
        // The note width is applied to every day row so the column stays aligned with the title
        // and sum cells.
        for (int i=1 ;i < 7 + 1; i++) {
            tNote = (TextView) ((TableRow)vGroup.getChildAt(i)).findViewById(R.id.list_row_text);
            tNote.setWidth(iWk);
        }

        // Runs after every layout pass, because both the highlight and the separator need measured
        // sizes.
        findViewById(R.id.tableLayout1).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                setHighlightPos();
                setSeparator();
            }
        });

        //date
        String dateStr = getIntent().getStringExtra("date");
        // A "date" extra from the caller opens at that date. move_date waits 400 ms on the main
        // handler; it measures rows through setHighlightPos, which needs a laid-out table.
        if (dateStr != null && dateStr.length()>0) {
            LocalDate ld = LocalDate.parse(dateStr, DateTimeFormatter.ISO_LOCAL_DATE);
            if (ld != null) {
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        move_date(ld);
                    }
                }, 400);
            }
        }

    }   //OnCreate

    private void bannerAdsInit() {
        // Any old ad view is removed first, and the new one is inserted as the container's first
        // child.
        if (mAdView != null) {
            adContainerView.removeView(mAdView);
        }
        mAdView = new AdView(this);
        mAdView.setAdUnitId(getString(R.string.ad_unit_id_banner));
        adContainerView.addView(mAdView, 0);

        // Adaptive sizing is used in portrait, when the is_adaptive_ad resource is true, or in
        // landscape when isLandMini is 1; otherwise a standard BANNER size is used.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                || getResources().getBoolean(R.bool.is_adaptive_ad)) {

            AdSize adSize = getAdSize();
            mAdView.setAdSize(adSize);
        } else {
            if(getResources().getInteger(R.integer.isLandMini) == 1){
                AdSize adSize = getAdSize();
                mAdView.setAdSize(adSize);
            } else {
                mAdView.setAdSize(AdSize.BANNER);
            }
        }

        // A loaded ad resets the failure count and fades in. Each failure schedules a new request:
        // after 1 s normally, and after 3 s on every 10th failure in a row, which also resets the
        // count. Example: failures 1 to 9 retry after 1 s, the 10th after 3 s.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                bannerAdErrorReloadCount = 0;
                if (mAdView != null) {
                    mAdView.startAnimation(getAlpha0());
                    mAdView.startAnimation(getAlphaFadeIn());
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                bannerAdErrorReloadCount += 1;
                if (10 <= bannerAdErrorReloadCount) {
                    bannerAdErrorReloadCount = 0;
                    // 3秒後広告リセット
                    if (timerB != null) {timerB.cancel();}
                    // Timer threads cannot touch views, so the task only posts nextBanner to the
                    // main handler.
                    timerB = new Timer();
                    timerB.schedule(new TimerTask() {
                        public void run() {
                            mHandler.post( new Runnable() {
                                public void run() {
                                    nextBanner();
                                }
                            });
                        }
                    }, 1000 * 3);	//タイマー間隔:1000ms*3=3s
                } else {
                    // Keeps the count from going negative.
                    if (bannerAdErrorReloadCount < 0) {
                        bannerAdErrorReloadCount = 0;
                    }
                    // 1秒後広告リセット
                    if (timerB != null) {timerB.cancel();}
                    timerB = new Timer();
                    timerB.schedule(new TimerTask() {
                        public void run() {
                            mHandler.post( new Runnable() {
                                public void run() {
                                    nextBanner();
                                }
                            });
                        }
                    }, 1000 * 1);	//タイマー間隔:1000ms*1=1s
                }
            }
        });
    }

    @Override
    public  void onResume() {
        // Resumes the banner and requests a fresh one. If MainActivity.isNewDay reports a new day,
        // the user and future flag are reset and MainActivity is brought to the front.
        super.onResume();
        if (mAdView != null) {mAdView.resume();}
        nextBanner();
        if (MainActivity.isNewDay(getSharedPreferences("pref", Context.MODE_PRIVATE))) {
            MainActivity.avoid_inter_few_sec();
            Global.iUserId = 0;
            Global.bFuture = false;
            Intent next_intent = new Intent(this, MainActivity.class);
            next_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            next_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(next_intent);
            // MainActivity へ！
        }
    }

    // 終了時の後片付け
    @Override
    public void onDestroy() {
        // Teardown order: destroy the ad, stop any pending retry, drop drawable references in the
        // view tree, then close the database helper.
        if (mAdView != null) {mAdView.destroy();}
        if (timerB != null) {timerB.cancel();}
        cleanupView(findViewById(R.id.layoutList));
        if (db_helper != null) db_helper.close();
        super.onDestroy();
    }

    private Uri getDrawableUri(int resId) {
        Resources r = getResources();
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                + "://" + r.getResourcePackageName(resId)
                + "/" + r.getResourceTypeName(resId)
                + "/" + r.getResourceEntryName(resId) );
    }

    private void save_screenshot() {
        // The date header gets an opaque background only while it is captured, so the JPEG has no
        // transparent strip; it is reset to transparent at the end.
        findViewById(R.id.dateLayout1).setBackgroundColor(Color.rgb(250,250,250));  //"color_background"
        File savefile;
        File dir = new File(getFilesDir(), "images");
        this.file = new File(dir, "10fgc_ss.jpg");
        FileOutputStream output = null;
        if (!dir.exists()) {
            // mkdir creates only the last level, which is enough because getFilesDir already
            // exists.
            dir.mkdir();
        }
        Bitmap b1 = getViewBitmap(findViewById(R.id.dateLayout1));
        Bitmap b2  = getViewBitmap(findViewById(R.id.tableLayout1));
        // The header is stacked above the table on a canvas as wide as the table. Example: a 150
        // px header and a 1200 px table give a 1350 px tall image.
        Bitmap b3 = Bitmap.createBitmap(b2.getWidth(), b1.getHeight() + b2.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(b3);
        canvas.drawRGB(250, 250, 250);
        canvas.drawBitmap(b1, 0, 0, null);
        canvas.drawBitmap(b2, 0, b1.getHeight(), null);

        try {
            savefile = file;
            output = new FileOutputStream(savefile);

            // JPEG at quality 90, overwriting any earlier screenshot with the same name.
            b3.compress(Bitmap.CompressFormat.JPEG, 90, output);
            output.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != output) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        findViewById(R.id.dateLayout1).setBackgroundColor(Color.TRANSPARENT);

    }

    // メニューの常設
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.list, menu);
        // The future item shows only when bUseFutureEdit is true, white while future mode is on
        // and gray while it is off. When hidden, the future flag is forced off in both bFuture and
        // Global.
        if (isThereFutureMark()) {
            //メニューボタンの状態初期値はGlobal変数に記憶しているとおりに。
            if (bUseFutureEdit) {
                menu.findItem(R.id.menu_future).setVisible(true);
                if (bFuture){
                    menu.findItem(R.id.menu_future).setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_future_white, null));
                }else{
                    menu.findItem(R.id.menu_future).setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_future_gray, null));
                }
            } else {
                menu.findItem(R.id.menu_future).setVisible(false);
            }
        } else {
            menu.findItem(R.id.menu_future).setVisible(false);
            bFuture=false;
            Global.bFuture = false;
        }

        //User name
        SharedPreferences sharedPreferences=getSharedPreferences("pref", Context.MODE_PRIVATE);

        //User名・ユーザーiconセット。
        Resources res = getResources();
        // The current user's item is checked and its icon goes on the user-name item; item ids are
        // looked up by the names menu_user_0 to menu_user_4.
        int numResources =res.getIdentifier("menu_user_" + String.valueOf(Global.iUserId), "id", getPackageName());
        MenuItem menu_item_user = menu.findItem(numResources); menu_item_user.setChecked(true);
        menu.findItem(R.id.menu_user_name).setIcon(Global.drUserIcon[Global.iUserId]);

        // With one user the user menu is hidden. Otherwise items 0 to count-1 are shown with the
        // saved name (default "1", "2" and so on) and icon, and the rest up to the icon array
        // length are hidden.
        int iNumberOfUsers = sharedPreferences.getInt("iNumberOfUsers", 1);
        if (1 == iNumberOfUsers) {
            //1人の時は、メニューバーを隠す
            menu.findItem(R.id.menu_user_name).setVisible(false);
        } else {
            MenuItem mi;
            int id;
            for (int i = 0; i < iNumberOfUsers; i++) {
                id = res.getIdentifier("menu_user_" + String.valueOf(i), "id", getPackageName());
                menu.findItem(id).setVisible(true);
                menu.findItem(id).setTitle(sharedPreferences.getString("sUserName" + String.valueOf(i), String.valueOf(i+1)));

                menu.findItem(id).setIcon(Global.drUserIcon[i]);    //ユーザアイコンセット
            }
            for (int i = iNumberOfUsers; i < Global.drUserIcon.length; i++) {
                id = res.getIdentifier("menu_user_" + String.valueOf(i), "id", getPackageName());
                menu.findItem(id).setVisible(false);
            }
        }

        return true;
    }

    public Bitmap getViewBitmap(View v) {
        // The drawing cache is copied so the result stays valid after the cache is disabled; null
        // is returned when no cache could be made.
        v.setDrawingCacheEnabled(true);
        Bitmap bitmap = v.getDrawingCache();
        if(null == bitmap){
            return null;
        }
        Bitmap returnedBitmap = Bitmap.createBitmap(bitmap); // キャッシュのコピーを作る
        v.setDrawingCacheEnabled(false);
        return returnedBitmap;
    }

    // boolean  未来開こっかなメニューがあるかないか
    private boolean isThereFutureMark() {
        // The future menu is offered exactly when bUseFutureEdit is set.
        return bUseFutureEdit;
    }

    // 記録のある最大日付（今日より前なら今日）の週の開始日を取得
    private void setMaxDate() {
        // Sets ldMaxWeekStart to the week start of the latest date with any nonzero group, or of
        // today when that date is earlier or no row matches. The query has no userid filter, so it
        // spans all users. max works on the date strings because ISO dates sort in date order.
        if (this.sdb2 == null) {
            if (this.db_helper == null) {
                this.db_helper= new TenDBOpenHelper(getApplicationContext());
            }
            try {
                this.sdb2 = this.db_helper.getReadableDatabase();
            } catch (SQLiteException | NullPointerException e) {
                new SQLErrorDialog(e, this).show();
            }

        }
        Cursor c = this.sdb2.rawQuery("select max(date) from TenFoodTable where (meat <> 0 OR egg <> 0 OR milk <> 0 OR oil <> 0 OR fish <> 0 OR soybean <> 0 OR gyvegetable <> 0 OR potato <> 0 OR fruit <> 0 OR seaweed <> 0)",null);

        if(c.moveToFirst()){
            String dateStr = c.getString(0);
            if (dateStr != null) {
                // date
                ldMaxWeekStart= LocalDate.parse(dateStr, DateTimeFormatter.ISO_LOCAL_DATE);
                // 過去の場合は今日
                if (ldMaxWeekStart.isBefore(LocalDate.now())) {
                    ldMaxWeekStart = LocalDate.now();
                }
            } else {
                // null is come (new)
                ldMaxWeekStart = LocalDate.now();
            }
        }else{
            // 今日の日付がなければ今日の日付を代入
            ldMaxWeekStart = LocalDate.now();
        }
        // Example: a latest record two weeks ahead gives that week's start; a record from last
        // month gives this week's start.
        ldMaxWeekStart = getFirstDayOfWeek(ldMaxWeekStart);
        if (c!=null) {
            c.close();
        }
    }

    LocalDate getFirstDayOfWeek(LocalDate ld) {
        // The preference uses the same numbering as DayOfWeek.getValue, 1 to 7, with default 1.
        int iFirstDayOfWeek = getApplicationContext().getSharedPreferences("pref", Context.MODE_PRIVATE).getInt("iFirstDayOfWeek", 1);    //日曜 1　⇔　Java8 日曜 7

        int iDayOfWeek = ld.getDayOfWeek().getValue();
        // Steps back to the most recent configured first day. Example: first day 7, ld a Wednesday
        // (3): 3 < 7 so 3 + 7 = 10, and plusDays(7 - 10) goes back 3 days. With first day 1, the
        // same Wednesday goes back 2 days.
        return ld.plusDays(iFirstDayOfWeek - ((iDayOfWeek < iFirstDayOfWeek) ? iDayOfWeek + 7 : iDayOfWeek));
    }



    // 各MenuItemが選択されたときに呼び出されます。
    //識別IDを判断することで、どのMenuItemが選択されたのかをメソッド内で判定しています。
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent search_intent;
        SharedPreferences.Editor editor;
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("pref", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        switch (item.getItemId()) {
            case R.id.menu_share://＜＜＜＜＜＜＜share＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞
                // Share, search and graph run only when no such action is pending;
                // onActivityResult clears the flag.
                if(!b_something_doing){
                    b_something_doing = true;
                    share();
                }
                return true;
            case R.id.menu_search://＜＜＜＜＜＜＜検索＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞
                if(!b_something_doing){
                    b_something_doing = true;
                    search_intent = new Intent(getApplicationContext(), SearchNotesActivity.class);
                    startActivityForResult(search_intent, Global.i_request_code_list_to_search);
                }
                return true;

            ///＜＜＜＜＜＜＜未来＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞
            case R.id.menu_future://未来
                // Toggles future mode, redraws the menu icon, stores the flag in Global and
                // reloads the rows, since cells stored as 10 count only in future mode.
                if(bFuture){
                    bFuture=false;	//未来フラッグのネゲート

                }else{
                    bFuture=true;
                }

                // ステータス（色）変更
                this.invalidateOptionsMenu();

                Global.bFuture = bFuture;
                get_rec2();        //datebaseの表示切り替え
                return true;

            ///＜＜＜＜＜＜＜グラフ＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞

            case R.id.menu_graph:
                if(!b_something_doing){
                    b_something_doing = true;
                    Intent intent = new Intent(getApplicationContext(), GraphActivity.class);
                    startActivityForResult(intent, Global.i_request_code_list_to_graph);
                }
                return true;

            //＜＜＜＜＜＜＜戻る＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞
            case android.R.id.home:
                // Up navigation just finishes this activity.
                finish();
                return true;

            case R.id.menu_user_0: //ユーザーID＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝
                // Switching user: store the id, redraw the menu check mark and icon, reload that
                // user's group names and pictures, then reload the rows for that user.
                Global.iUserId=0;
                item.setChecked(true);
                this.invalidateOptionsMenu();	//ステータス（色）変更
                makeBitmap();
                get_rec2();        //datebaseの表示切り替え

                return true;
            case R.id.menu_user_1: //ユーザーID＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝
                Global.iUserId=1;
                item.setChecked(true);
                this.invalidateOptionsMenu();	//ステータス（色）変更
                makeBitmap();
                get_rec2();        //datebaseの表示切り替え

                return true;
            case R.id.menu_user_2: //ユーザーID＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝
                Global.iUserId=2;
                item.setChecked(true);
                this.invalidateOptionsMenu();	//ステータス（色）変更
                makeBitmap();
                get_rec2();        //datebaseの表示切り替え

                return true;
            case R.id.menu_user_3: //ユーザーID＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝
                Global.iUserId=3;
                item.setChecked(true);
                this.invalidateOptionsMenu();	//ステータス（色）変更
                makeBitmap();
                get_rec2();        //datebaseの表示切り替え

                return true;
            case R.id.menu_user_4: //ユーザーID＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝
                Global.iUserId=4;
                item.setChecked(true);
                this.invalidateOptionsMenu();	//ステータス（色）変更
                makeBitmap();
                get_rec2();        //datebaseの表示切り替え

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /// ＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜画像作成＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞＞

    private Drawable getUserIcon(String name, int bgColor, int fontColor) {
        // Texted bitmap
        // size is the bitmap's side and the circle's diameter. At density 2.75
        // this is 32 * 2.75 = 88 px.
        int size = convertDp2Px(32, getApplicationContext());
        // Draws a circle of size 32 dp filled with bgColor, with the first character of the
        // upper-cased name centred on it in fontColor; an empty name gives a plain circle.
        String text;
        if (name.length() > 0) {
            text = name.toUpperCase().substring(0, 1);	//1文字目だけ
        } else {
            text = "";
        }
        // The text size is a fixed 44 px and does not scale with density.
        int textSize = 22*2;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(bgColor);	//背景色
        paint.setStrokeWidth(0);
        paint.setAntiAlias(true);
        canvas.drawCircle(size / 2, size / 2, size / 2, paint);

        // テキストがあれば描画
        if (text.length() > 0) {
            paint.setTextSize(textSize);
            float textWidth = paint.measureText(text);          // 描画する文字列の長さを取得する

            Paint.FontMetrics fontMetrics = paint.getFontMetrics();   // フォントの大きさを取得する
            float fontAscent = fontMetrics.top;                 // top(ベースラインの上)は負の値で取得される
            float fontDescent = fontMetrics.bottom;             // bottom(ベースラインの下)は正の値で取得される
            // top is negative and bottom positive, so their mean is how far the glyph box centre
            // sits from the baseline. Example: top -46 and bottom 12 give -17; at size 88 the
            // baseline goes at 44 + 17 - 1 = 60.
            float fontBaseline = (fontAscent + fontDescent) / 2;    //文字エリアの中心のベースラインからのずれ

            float xPos = size / 2 - textWidth / 2;
            float yPos = size / 2 - fontBaseline - 1;
            paint.setColor(fontColor);	//文字色
            canvas.drawText(text, xPos, yPos, paint);
        }

        return new BitmapDrawable(getResources(), bitmap);
    }

    /// ＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜
    private void remakeUserIconIfNeeded() {
        // Icons are built only when slot 0 of the Global cache is empty, so an existing cache is
        // reused. Slots from the user count up to 5 are always cleared. Defaults are the name
        // index + 1, Global.bgColors[i] and white text.
        Context context = getApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        int iNumberOfUsers = sharedPreferences.getInt("iNumberOfUsers", 1);
        String userName;

        if (Global.drUserIcon[0] == null) {
            for (int i = 0; i < iNumberOfUsers; i++) {
                userName = sharedPreferences.getString("sUserName" + String.valueOf(i), String.valueOf(i + 1));
                int bgColor = sharedPreferences.getInt("iUserBgColor" + String.valueOf(i), Global.bgColors[i]);
                int fontColor = sharedPreferences.getInt("iUserFontColor" + String.valueOf(i), Color.WHITE);
                Global.drUserIcon[i] = getUserIcon(userName, bgColor, fontColor);
            }
        }
        for (int i = iNumberOfUsers; i < 5; i++) {
            Global.drUserIcon[i] = null;
        }
    }

    /// ＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜
    private void makeBitmap() {
        //次に画像とテキストのセットを行う。
        Resources res = getResources();
        // For each group of the current user, loads a display name and a picture, then scales the
        // picture. The name comes from "sDispName<user>-<i>" or else from the string resource
        // named by the internal name.
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("pref", MODE_PRIVATE);

//<％$任意変更対象＝　以下、名前を表示用に読み込み
        for (int i = 0 ;i < sListName.length; i++) {
            int numResources = res.getIdentifier(Global.sInternalName[i],"string", getPackageName());
            sListName[i] = sharedPreferences.getString("sDispName" + String.valueOf(Global.iUserId) + "-" + String.valueOf(i), getString(numResources));

            // 保存済みファイルを取得（png, jpgの順。無い場合はリソース）
            {
                BufferedInputStream in2 = null;
                try {
                    // The picture comes from the private file "<user>-<i>.png", then
                    // "<user>-<i>.jpg", and finally from the drawable resource named by the
                    // internal name.
                    in2 = new BufferedInputStream(openFileInput(String.valueOf(Global.iUserId) + "-" + String.valueOf(i) + ".png"));
                    this.bmpS[i] = BitmapFactory.decodeStream(in2);
                } catch (FileNotFoundException e1) {
                    //1st png file read error
                    try {
                        in2 = new BufferedInputStream(openFileInput(String.valueOf(Global.iUserId) + "-" + String.valueOf(i) + ".jpg"));
                        this.bmpS[i] = BitmapFactory.decodeStream(in2);
                    } catch (FileNotFoundException e2) {
                        //2nd jpg file read error
                        this.bmpS[i] = BitmapFactory.decodeResource(res, getResources().getIdentifier(Global.sInternalName[i],"drawable", getPackageName()));
                    } finally {
                        try {
                            if (in2 != null) {
                                in2.close();
                            }
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                    }
                } finally {
                    try {
                        if (in2 != null) {
                            in2.close();
                        }
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
            }

            //リサイズ
            //はなまるの幅の92％に合わせる
            int iLength = (int)(BitmapFactory.decodeResource(res, R.drawable.s_hanamaru).getWidth() * 0.92);  //Width=Height
            if (this.bmpS[i].getWidth() < this.bmpS[i].getHeight()) {
                //縦長
                this.bmpS[i] = Bitmap.createScaledBitmap(this.bmpS[i], (this.bmpS[i].getWidth() * iLength) / this.bmpS[i].getHeight(), iLength, true);
            } else {
                this.bmpS[i] = Bitmap.createScaledBitmap(this.bmpS[i], iLength, (this.bmpS[i].getHeight()  * iLength) / this.bmpS[i].getWidth(), true);
            }

        }

        //<％$任意変更対象＝　以下、名称を変更内容にあわせ表示用に読み込み
        TextView tv;
        // Same label refresh as in onCreate, so a user switch shows the new names.
        for (int i = 0 ;i < sListName.length; i++) {
            int numResources = res.getIdentifier("list_title_"+ String.valueOf(i),"id",getPackageName());
            tv = findViewById(numResources);
            tv.setText(sListName[i]);
        }

        //繰り返しメイン部……ここで全部更新
        TableRow tableRow;
        ViewGroup vGroup;
        vGroup=(ViewGroup)findViewById(R.id.tableLayout1);
        // Puts the new pictures into all seven day rows.
        for (int i=1 ;i < 7+1; i++) {
            tableRow = (TableRow)vGroup.getChildAt(i);

            for (int j=0; j < bmpS.length; j++) { //☆ドロイドちゃん
                //ドロイドちゃん
                ImageView droidImg= (ImageView)((RelativeLayout)tableRow.getChildAt(j+1)).getChildAt(0);
                droidImg.setImageBitmap(bmpS[j]);
            }
        }
    }

    void share() {
        //画像保存
        save_screenshot();

        // share() captures the screenshot first, because only save_screenshot sets file.
        final String 共有 = getString(R.string.share);

        // 共有 intent (ただし、生成されたintentはそのまま使わない)
        final Intent rawIntent = new Intent(android.content.Intent.ACTION_SEND);
        rawIntent.setType("image/*");
        // The file is exposed through the FileProvider authority given here, so other apps receive
        // a content URI rather than a file path.
        rawIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(),"net.velnotra.a10food_groupschecker.fileprovider", file));

        PackageManager packMan=getPackageManager();
        List<ResolveInfo> resInfos = packMan.queryIntentActivities(rawIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // With handlers found, only four package names get labeled, explicitly targeted intents;
        // with no handler at all, a plain chooser is opened.
        if (!resInfos.isEmpty()) {
            // extraIntents 格納用の List
            List<LabeledIntent> extraIntents = new ArrayList<LabeledIntent>();
            // Sorted by display name, which fixes the order of the extra entries.
            Collections.sort(resInfos, new ResolveInfo.DisplayNameComparator(getPackageManager()));
            // extraIntents を作成 (共有機能がある intent を確認して、その packageName と name を引き継ぐ)
            for (ResolveInfo resInfo : resInfos) {
                Intent intent = new Intent(rawIntent);
                ActivityInfo activityInfo = resInfo.activityInfo;
                String packageName = activityInfo.packageName;
                boolean addFlag = false;
                switch (packageName) {
                    case "jp.naver.line.android":
                    case "com.instagram.android":
                    case "com.google.android.gm":
                    case "com.twitter.android":

                        switch (packageName) {
                            // For this package, EXTRA_TEXT is added only when the activity label
                            // equals the literal; control then falls through to the label test
                            // shared with the next two packages.
                            case "com.twitter.android":
                                if (activityInfo.loadLabel(getPackageManager()).toString().equals("Twitter")) {
                                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_string));
                                }
                                // fall through
                            case "jp.naver.line.android":
                            case "com.google.android.gm":
                                //Note not support Google Keep.
                                addFlag = (activityInfo.loadLabel(getPackageManager()).toString().indexOf("Keep") < 0);
                                break;
                            case "com.instagram.android":
                                addFlag = true;
                                break;
                            default:
                                break;
                        }
                        if (addFlag) {
                            // Each kept intent is pinned to its package and activity and shows
                            // that activity's label and icon.
                            intent.setClassName(packageName, activityInfo.name);
                            extraIntents.add(new LabeledIntent(intent, packageName, resInfo.loadLabel(packMan), resInfo.icon));
                        }
                        break;

                    default:
                        break;
                }
            }
            if (!extraIntents.isEmpty()) {
                // chooser でそれぞれの toLabeledIntent を選択するように表示する
                final Intent target = Intent.createChooser(rawIntent, 共有);
                // The matched targets are passed as the chooser's initial intents.
                target.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents.toArray(new LabeledIntent[extraIntents.size()]));
                // Request code 0 still reaches onActivityResult, which clears b_something_doing.
                startActivityForResult(target, 0);
            } else {
                // No listed target matched, so the busy flag is cleared here, since no activity
                // result will come.
                Toast.makeText(getApplicationContext(), getString(R.string.share_app_not_found), Toast.LENGTH_LONG).show();
                b_something_doing = false;
            }
        } else {
            startActivityForResult(Intent.createChooser(rawIntent, 共有), 0);
        }
    }


    //＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜
    //検索から帰った時の処理を担当するメソッド
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared for every returning request, so share, search and graph can run again.
        b_something_doing = false;
        // INTENT検索=1　復帰値がOKの場合
        //＜＜　日付検索結果  ＞＞
        if (resultCode == RESULT_OK && requestCode == Global.i_request_code_list_to_search) {
            // A search result carries an ISO date under "date"; jumping there ends the handling.
            String dateStr = data.getStringExtra("date");
            if (dateStr != null && dateStr.length()>0) {
                LocalDate ld = LocalDate.parse(dateStr, DateTimeFormatter.ISO_LOCAL_DATE);
                if (ld != null)  move_date(ld);
                return;
            }
        }

        // Graph may change Global.bFuture; if so, the local copy, the menu icon and the rows are
        // brought in line.
        if(requestCode == Global.i_request_code_list_to_graph && bFuture != Global.bFuture){
            bFuture = Global.bFuture;
            // ステータス（色）変更
            this.invalidateOptionsMenu();
            get_rec2();
        }
    }

    //＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜＜
    //GestureDetectorクラス

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches not consumed by child views are checked for week-change swipes.
        return mGestureDetector.onTouchEvent(event);
    }

    // 日付押した時の処理
    private final View.OnClickListener dayClick = new View.OnClickListener() {
        public void onClick(View v)
        {
            // The tag set in onCreate is the day index 0 to 6, and ldDay is filled by get_rec2, so
            // the cell maps to its date. The "dd E" pattern gives the day number and weekday for
            // the dialog title.
            DateTimeFormatter f = DateTimeFormatter.ofPattern("dd E");

            if(!b_dlg_showing){
                b_dlg_showing = true;
                ldSelectDate = ListActivity.this.ldDay[(int) v.getTag()];
                AskMoveToInputDialogFragment.newInstance(ldSelectDate.format(f), getString(R.string.ask_move_to_input)).show(ListActivity.this.getSupportFragmentManager(), "ask_move_to_input_dialog");//入力画面へ移動するか確認するダイアログを開く
            }
        }
    };

    private final View.OnClickListener noteClick = new View.OnClickListener() {
        public void onClick(View v)
        {
            // Only a non-empty note opens the dialog; alignment comes from the "bNoteAlignCenter"
            // preference, default true.
            if (!b_dlg_showing ) {
                TextView edit_tv = (TextView) v;
                if (edit_tv.getText().length() > 0) {
                    b_dlg_showing = true;
                    SharedPreferences sp = getSharedPreferences("pref", Context.MODE_PRIVATE);
                    NoteDialogFragment.newInstance(edit_tv.getText().toString(), sp.getBoolean("bNoteAlignCenter", true)).show(ListActivity.this.getSupportFragmentManager(), "note_dialog");
                }
            }
        }
    };

    private final View.OnTouchListener noteTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Passes cell and note touches to gd_note so swipes there change the week.
            return gd_note.onTouchEvent(event);
        }
    };

    ////////////////////////////////////////////////////////////////////////////////////////////
    private int iViewHeight = 0;
    /**
     * Dragging the separator sets the note width. Vertical tolerance is the title note height,
     * measured on the first event and reset when a gesture ends. Every event is consumed.
     */
    private final View.OnTouchListener separatorTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            if (iViewHeight == 0) {
                TextView tNote;
                tNote=findViewById(R.id.list_title_note);
                iViewHeight = tNote.getHeight();
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ivSeparator.setAlpha(0.5f);
                    iFirstY = y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    bSeparatorDragging = true;
                    // While the finger stays within that vertical band, the separator follows the
                    // change in X since the last event. Its centre is clamped to the table: left
                    // edge between -half and table width - half.
                    if (Math.abs(iFirstY - y) < iViewHeight) {
                        int dwX = v.getWidth();
                        int dwHalfX = dwX / 2;
                        int iMaxRightX = ((TableLayout)findViewById(R.id.tableLayout1)).getWidth() - dwHalfX;
                        int iMinLeftX = -dwHalfX;
                        int iWk = v.getLeft() + (x - iOldX);
                        if (iWk < iMinLeftX) {
                            iWk = iMinLeftX;
                        }
                        if (iWk > iMaxRightX) {
                            iWk = iMaxRightX;
                        }
                        v.layout(iWk, 0, iWk + dwX, 0 + v.getHeight());
                    } else {
// dragging cancel
// width adjst
                        bSeparatorDragging = false;
                        ivSeparator.setAlpha(0);
                        iViewHeight = 0;
                        int iWk = ivSeparator.getWidth();
                        TextView tText=findViewById(R.id.list_row_text);
                        int dwCurElementXCenterPos = tText.getLeft() - iWk / 2;
                        ivSeparator.layout(dwCurElementXCenterPos, 0, dwCurElementXCenterPos + iWk, ivSeparator.getHeight());
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (bSeparatorDragging) {
                        // The new note width comes from the separator's final centre X.
                        changeNoteWidth(v.getLeft() + (x - iOldX) + v.getWidth() / 2);
                    }
                    bSeparatorDragging = false;
                    ivSeparator.setAlpha(0);
                    iViewHeight = 0;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    bSeparatorDragging = false;
                    ivSeparator.setAlpha(0);
                    iViewHeight = 0;
            }
            // Updated on every event, including ACTION_DOWN, so the first move is measured from
            // the touch-down point.
            iOldX = x;
            return true;
        }
    };


    private void changeNoteWidth(int rightLineX) {
        // note widthコントロール
        TextView tNote;
        // Note width = table width - boundary X, floored at 0. Example: a 1000 px table with the
        // boundary at 820 gives 180 px. It is applied to the title, the sum row and all seven
        // rows.
        int iWk = findViewById(R.id.tableLayout1).getWidth();
        if ((iWk -= rightLineX) < 0){
            iWk = 0;
        }
        tNote=(TextView)findViewById(R.id.list_title_note);
        tNote.setWidth(iWk);
        tNote=(TextView)findViewById(R.id.list_row_sum_text);
        tNote.setWidth(iWk);
        tNote=(TextView)findViewById(R.id.list_row_text);
        for (int i=1 ;i < 7 + 1; i++) {
            tNote = (TextView) ((TableRow)((ViewGroup)findViewById(R.id.tableLayout1)).getChildAt(i)).findViewById(R.id.list_row_text);
            tNote.setWidth(iWk);
        }
        // Saved under the same per-orientation key that onCreate reads.
        String pNote = (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) ? "iNoteWidthL" : "iNoteWidthP";
        SharedPreferences sp = getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(pNote, iWk);
        editor.apply();
    }


    // 骨組み：表2
    private void change_week_validity_and_set(LocalDate ldIn) {
        // Clamps the requested week to ldMaxWeekStart. An earlier week is shown with the next
        // button visible; any later or equal week shows ldMaxWeekStart with the next button
        // hidden.
        LocalDate ldFirst = getFirstDayOfWeek(ldIn);
        if (ldFirst.compareTo(ldMaxWeekStart) < 0) {
            tv_date.setText(ldFirst.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)));
            ldCurrent=ldFirst;
            findViewById(R.id.imageButton_next_week).setVisibility(View.VISIBLE);
        } else {
            // Only a request past the last week bounces. The bounce waits 300 ms when a slide was
            // started so it plays after it, and the slide references are cleared so the reload
            // below is not deferred.
            if (ldFirst.compareTo(ldMaxWeekStart) > 0) {
                //Bounce when the last week is exceeded. Start a tiny animation.
                ObjectAnimator scale = ObjectAnimator.ofPropertyValuesHolder(
                        findViewById(R.id.tableLayout1),
                        PropertyValuesHolder.ofFloat("translationX", -20, 0),
                        PropertyValuesHolder.ofFloat("scaleX", 0.98f, 1.0f),
                        PropertyValuesHolder.ofFloat("scaleY", 0.98f, 1.0f)
                );
                scale.setDuration(100);
                if (null != animator) {
                    scale.setStartDelay(300);
                }
                scale.start();
                animator = null;
                animator2 = null;
            }
            tv_date.setText(ldMaxWeekStart.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)));
            ldCurrent=ldMaxWeekStart;
            findViewById(R.id.imageButton_next_week).setVisibility(View.INVISIBLE);
        }

        // With a slide running, the rows reload when the slide-out ends, while the table is off
        // screen; otherwise they reload at once.
        if ( null!= animator && animator.isStarted()) {
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator arg0) {}
                @Override
                public void onAnimationRepeat(Animator arg0) {}
                @Override
                public void onAnimationEnd(Animator arg0) {
                    get_rec2();
                }
                @Override
                public void onAnimationCancel(Animator arg0) {}
            });
        }else {
            get_rec2();
        }
    }

    // プログラム的にTableLayoutに行を作りビューを加える
    private void prepare_table()
    {
        // Inflates seven row layouts and then the sum row into the table, so the title is child 0,
        // days are children 1 to 7 and the sum row is child 8, which get_rec2 relies on.
        ViewGroup vGroup;

        //テーブル行の準備
        vGroup=(ViewGroup)findViewById(R.id.tableLayout1);
        for (int i=1 ;i < 7+1; i++) {
            getLayoutInflater().inflate(R.layout.activity_list_row, vGroup);
            vGroup.getChildAt(i).setTag("table_row_" + Integer.toString(i));

        }
        getLayoutInflater().inflate(R.layout.activity_list_row_sum, vGroup);
        // 行間調整（ver 28以降、日本語のみ）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Locale currentlocale = Locale.getDefault();
            // Only the exact locales ja and ja_JP match here.
            if (Locale.JAPANESE.equals(currentlocale) || Locale.JAPAN.equals(currentlocale)) {
                TableRow tr;
                TextView tView;
                // Line spacing
                tr = (TableRow)vGroup.getChildAt(1 );
                tView = (TextView)tr.getChildAt(0);
                // The first day row's date cell supplies the extra spacing used for all adjusted
                // cells.
                float iPad = tView.getLineSpacingExtra();

                // 題名
                tr = (TableRow)((ViewGroup)vGroup.getChildAt(0)).getChildAt(0);
                for (int j=1; j <= 10; j++) {
                    tView = (TextView)tr.getChildAt(j);
                    tView.setLineSpacing(iPad, 0.9f);
                }
                for (int i=1; i <= 7; i++) {
                    tr = (TableRow)vGroup.getChildAt(i);
                    tView = (TextView)tr.getChildAt(0);
                    tView.setLineSpacing(iPad, 0.8f);
                }
            }
        }
    }

    // 以下　骨組み：表3
    // 毎週リストをデータベースから読み出して配置
    private void get_rec2()
    {
        //日付の設定
        LocalDate ld = (ldCurrent != null) ? ldCurrent : ldMaxWeekStart;

        // Only the length of ss is used. Cursor columns 2 to 11 of select * are the ten groups,
        // and they map to cells 1 to 10. ii keeps per-group week totals at indexes 2 to 11 and the
        // grand total at 12.
        String ss[] = {"", "", "meat", "egg", "milk", "oil", "fish", "soybean", "gyvegetable", "potato", "fruit", "seaweed"};
        //* 総計用*
        int ii[] = new int[13]; Arrays.fill(ii, 0);
        String se;
        int gc=0;   //☆
        Cursor c=null;

        SharedPreferences sp = getSharedPreferences("pref", Context.MODE_PRIVATE);
        // The note text size from preferences is capped at the default resource size.
        float fTextSize = sp.getFloat("fNoteTextSize", getResources().getInteger(R.integer.textsize_def_note));
        fTextSize = (getResources().getInteger(R.integer.textsize_def_note) < fTextSize) ? getResources().getInteger(R.integer.textsize_def_note) : fTextSize;

        // 前景色 背景色の設定
        ColorStateList fc0;
        int bc0;
        int iVal, iCol;
        ViewGroup vGroup = (ViewGroup)findViewById(R.id.tableLayout1);
        LocalDate ldToday = LocalDate.now();
        DateTimeFormatter f1 = DateTimeFormatter.ofPattern("E");  //ロケール変えたいな
        DateTimeFormatter f2 = DateTimeFormatter.ofPattern("dd");  //ロケール変えたいな
        // In landscape the day number and weekday are joined without a space.
        String sLineBreak = (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) ? "" : " "; //横向きでは空白なし

        // If the database is still closed, it is opened again here.
        if(this.sdb2 == null) {
            TenDBOpenHelper helper = new TenDBOpenHelper(getApplicationContext());
            try {
                this.sdb2 = helper.getReadableDatabase();
            } catch (SQLiteException e) {
                new SQLErrorDialog(e, this).show();
            }
        }

        {
            //総計行の日付欄の色を基準にする
            TableRow tr = (TableRow)vGroup.getChildAt(7+1);
            // The sum row's date cell gives the normal text and background colours; its background
            // must be a ColorDrawable. bc0 also tints unchecked pictures.
            fc0=((TextView) tr.getChildAt(0)).getTextColors();
            bc0=((ColorDrawable)tr.getChildAt(0).getBackground()).getColor();
        }

        for (int i=1 ;i < 7+1; i++) {
            // One query per day for the current user.
            c = this.sdb2.rawQuery("select * from TenFoodTable where date = ? AND userid = ?", new String[]{ld.format(DateTimeFormatter.ISO_LOCAL_DATE), String.valueOf(Global.iUserId)});

            TableRow tr = (TableRow)vGroup.getChildAt(i);
            this.ldDay[i-1] = ld;
            TextView tDate = (TextView) tr.getChildAt(0); tDate.setText(ld.format(f2) + sLineBreak + ld.format(f1));
            gc = 0;         // The number per day
            // Cell values: -1 and 0 are tinted with bc0, and -1 also shows overlay child 1. Values
            // 1 and 11 are counted and shown untinted. 9 is gray with the overlay, and 10 is gray
            // and counted only in future mode. Any other value leaves the cell as it was.
            if (c.moveToFirst()) {
                for (int j=2; j < ss.length; j++) { //Start at 2:ここにIDあった
                    iVal = c.getInt(j);
                    switch (iVal) {
                        case -1:
                            ((ImageView)((RelativeLayout)tr.getChildAt(j-1)).getChildAt(0)).setColorFilter(bc0);
                            ((RelativeLayout)tr.getChildAt(j-1)).getChildAt(1).setVisibility(View.VISIBLE);   //visible
                            break;
                        case 0:
                            ((ImageView)((RelativeLayout)tr.getChildAt(j-1)).getChildAt(0)).setColorFilter(bc0);
                            ((RelativeLayout)tr.getChildAt(j-1)).getChildAt(1).setVisibility(View.INVISIBLE);   //INVISIBLE
                            break;
                        case 1:
                            ii[j]++;
                            ii[2+10]++;
                            gc++;
                            ((ImageView)((RelativeLayout)tr.getChildAt(j-1)).getChildAt(0)).clearColorFilter();
                            ((RelativeLayout)tr.getChildAt(j-1)).getChildAt(1).setVisibility(View.INVISIBLE);   //INVISIBLE
                            break;
                        case 9:
                            ((ImageView)((RelativeLayout)tr.getChildAt(j-1)).getChildAt(0)).setColorFilter(Color.argb(200, 170, 170, 170) );     //薄いグレー
                            ((RelativeLayout)tr.getChildAt(j-1)).getChildAt(1).setVisibility(View.VISIBLE);   //visible
                            break;
                        case 10:
                            if (bFuture) {
                                ii[j]++;
                                ii[2 + 10]++;
                                gc++;
                            }
                            ((ImageView)((RelativeLayout)tr.getChildAt(j-1)).getChildAt(0)).setColorFilter(Color.argb(200, 170, 170, 170) );     //薄いグレー
                            ((RelativeLayout)tr.getChildAt(j-1)).getChildAt(1).setVisibility(View.INVISIBLE);   //INVISIBLE
                            break;
                        case 11:
                            ii[j]++;
                            gc++;
                            ii[2+10]++;
                            ((ImageView)((RelativeLayout)tr.getChildAt(j-1)).getChildAt(0)).clearColorFilter();
                            ((RelativeLayout)tr.getChildAt(j-1)).getChildAt(1).setVisibility(View.INVISIBLE);   //INVISIBLE
                            break;
                    }
                }

                //注釈
                iVal = c.getColumnIndex("note");
                if (iVal >= 0) {
                    se = c.getString(iVal);
                    ((TextView) tr.getChildAt(10+2)).setText(se);
                }

            }else {
                //データなし
                for (int j=2; j < ss.length; j++) { //Start at 2:ここにIDあった
                    ((ImageView)((RelativeLayout)tr.getChildAt(j-1)).getChildAt(0)).setColorFilter(bc0);
                    ((RelativeLayout)tr.getChildAt(j-1)).getChildAt(1).setVisibility(View.INVISIBLE);   //INVISIBLE
                }
                //注釈
                TextView note = (TextView) tr.getChildAt(10+2); note.setText("");
            }

            if (c!=null) {c.close();}

            //＜＜＜今日＞＞＞
            if (ld.compareTo(ldToday) == 0) {
                tr.getChildAt(0).setBackgroundColor( get_bkcolor(gc) );      //gc
                ((TextView)tr.getChildAt(0)).setTextColor(getResources().getColor(R.color.browser_actions_title_color) );
            } else {
                ((TextView)tr.getChildAt(0)).setTextColor(fc0);
                tr.getChildAt(0).setBackgroundColor(bc0);
            }

            //＜＜＜いろつけ　日ごと 集計＞＞＞
            iCol=11;
            ((TextView) ((RelativeLayout)tr.getChildAt(iCol)).getChildAt(0)).setText(Integer.toString( gc));
            ((RelativeLayout)tr.getChildAt(iCol)).getChildAt(0).setBackgroundColor( get_bkcolor(gc) );   //bc
            show_hanamaru(gc, ((ImageView) ((RelativeLayout)tr.getChildAt(iCol)).getChildAt(1)));

            //＜＜＜日付増分＞＞＞
            ld = ld.plusDays(1);

            ((TextView)tr.getChildAt(12)).setTextSize(fTextSize);   //注の文字サイズ
        }
        // 総計 70
        ((TextView)findViewById(R.id.list_row_sum_text)).setText("/70" + " " + String.valueOf( ii[12] * 100 / 70) + "%");

        //計算結果表示　総計行　each group
        TableRow tr = (TableRow)vGroup.getChildAt(7+1);
        // Group totals are scaled to 10 with integer maths. Example: 7 days gives 10 (flower,
        // outstanding), 5 gives 7 (good), 4 gives 5 (bad). The percent above is total * 100 / 70,
        // so 49 gives 70%.
        for (int j=2; j < ss.length; j++) { //Start at 2:ここにIDあった
            iCol=j-1;
            ((TextView) ((RelativeLayout)tr.getChildAt(iCol)).getChildAt(0)).setText(Integer.toString( ii[j]));
            ((RelativeLayout)tr.getChildAt(iCol)).getChildAt(0).setBackgroundColor( get_bkcolor((ii[j] * 10 / 7)));
            show_hanamaru(ii[j] * 10 / 7, ((ImageView) ((RelativeLayout)tr.getChildAt(iCol)).getChildAt(1)));    //eachgroup
        }
        //総計
        iCol=11;((TextView) ((RelativeLayout)tr.getChildAt(iCol)).getChildAt(0)).setText(Integer.toString( ii[2+10]));
        ((RelativeLayout)tr.getChildAt(iCol)).getChildAt(0).setBackgroundColor( get_bkcolor_last(ii[12]));
        // The grand total divided by 7 reaches 10 only at 70, so 69 shows no flower.
        show_hanamaru(ii[2+10] / 7, ((ImageView) ((RelativeLayout)tr.getChildAt(iCol)).getChildAt(1)));    //総計
    }

    private void show_hanamaru(int gc, ImageView iv) {
        // Exactly 10 shows the flower; anything else clears the image with resource 0.
        if (gc == 10) {     //10のときだけはなまるを表示
            iv.setImageResource(R.drawable.s_hanamaru);    //gc
        } else {
            iv.setImageResource(0);
        }
    }

    //70を基準とする
    private int get_bkcolor_last(int iSum) {
        int c;
        // Thresholds are 63 and 49 out of 70, that is 90% and 70%.
        if (63 <= iSum) {
            //outstanding
            c =  Color.rgb(251, 243, 200);
        } else if (49 <= iSum) {
            //good
            c =  Color.rgb(225, 251, 237);
        } else {
            c = Color.rgb(251, 225, 225);
        }
        return c;
    }

    private int get_bkcolor(int gc) {
        int bc;
        // 10 is outstanding, 7 to 9 good, and every other value, including above 10, bad.
        switch (gc) {
            case 10:
                //outstanding
                bc = Color.rgb(251, 243, 200);
                break;
            case 7:
            case 8:
            case 9:
                //good
                bc = Color.rgb(225, 251, 237);
                break;
            default:
                //bad
                bc = Color.rgb(251, 225, 225);
                break;
        }
        return bc;
    }

    //以下先週、次週を回転させる
    private void pn_week(int s) {
        // s is +1 or -1. The slide is skipped only when moving forward from the last allowed week;
        // change_week_validity_and_set then clamps the target and bounces, while backward moves
        // have no lower limit.
        LocalDate ld = getFirstDayOfWeek((ldCurrent != null) ? ldCurrent : ldMaxWeekStart);

        if ( !(ldMaxWeekStart.isEqual(ld) && 0 < s) ) {
            //translationX
            View myView = findViewById(R.id.tableLayout1);
            animator = ObjectAnimator.ofFloat(myView, "translationX", 0, 1200 * -s);
            animator.setStartDelay(100);
            animator.setDuration(100);
            animator.start();

            animator2 = ObjectAnimator.ofFloat(myView, "translationX", 1200 * s, 0);
            animator2.setStartDelay(200);
            animator2.setDuration(100);
            animator2.start();
        }
        change_week_validity_and_set(((ldCurrent != null) ? ldCurrent : ldMaxWeekStart).plusWeeks(s));
    }

}
