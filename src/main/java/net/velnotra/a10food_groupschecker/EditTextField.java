/*
 * Text field that takes a clear-button mode from the EditTextField styleable and keeps a
 * translucent icon, sized to the text, as a bitmap. On each draw buttonManager picks a mode
 * branch, and getRect works out the icon's place. getRect also stores mClearStatus and widens the
 * right padding for the icon, or puts back the original padding. onTouchEvent reads mClearStatus,
 * so whether a touch clears the text depends on what the last draw decided. In UNLESSEDITING
 * nothing is drawn and the status and padding stay as they were.
 */
package net.velnotra.a10food_groupschecker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText that draws a clear button at its right edge and clears the text when a touch ends
 * inside the right padding while the button is drawn.
 */
public class EditTextField extends AppCompatEditText {

    public enum ClearButtonMode {
        NEVER,
        ALWAYS,
        WHILEEDITING,
        UNLESSEDITING;
    }

        private Bitmap mClearButton;                               private int mButtonPadding = dp2px(3);                               private Paint mPaint;                               private boolean mClearStatus;                              private ClearButtonMode mClearButtonMode;                              private int mInitPaddingRight;                              private Context mContext;

    public EditTextField(Context context) {
        super(context);
        init (context, null);
    }

    public EditTextField(Context context, AttributeSet attrs) {
        super(context, attrs);
        init (context, attrs);
    }

    public EditTextField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init (context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EditTextField);
        // Values 1 to 3 map to ALWAYS, WHILEEDITING and UNLESSEDITING; anything else, including a
        // missing attribute (default 0), gives NEVER.
        int cbmode_id = typedArray.getInteger(R.styleable.EditTextField_clearButtonMode, 0);
        switch (cbmode_id){
            case 1:
                mClearButtonMode = ClearButtonMode.ALWAYS;
                break;
            case 2:
                mClearButtonMode = ClearButtonMode.WHILEEDITING;
                break;
            case 3:
                mClearButtonMode = ClearButtonMode.UNLESSEDITING;
                break;
            default:
                mClearButtonMode = ClearButtonMode.NEVER;
                break;
        }
        typedArray.recycle();

        // The icon is square, with a side equal to the text size truncated to whole pixels; text
        // of 42.7 px gives a 42 by 42 bitmap.
        mClearButton = getV2Bitmap((VectorDrawable) getDrawableCompat(R.drawable.ic_times_circle_solid), (int)getTextSize());

        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        // Captured once here, so setPadding(boolean) always adds the button space to the original
        // value and repeated draws never let the padding grow.
        mInitPaddingRight = getPaddingRight();
    }

    /**
     * Renders the vector at alpha 50 of 255 into a square ARGB bitmap of side size, scaled to fill
     * the whole bitmap.
     */
    private static Bitmap getV2Bitmap(VectorDrawable vd, int size){
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vd.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vd.setAlpha(50);
        vd.draw(canvas);
        return bitmap;
    }

        /**
         * NEVER still calls getRect(false), which clears mClearStatus and resets the padding.
         * WHILEEDITING shows the button only while the field has focus and holds at least one
         * character.
         */
        private void buttonManager(Canvas canvas){
        switch (mClearButtonMode){
            case NEVER:
                drawBitmap(canvas, getRect(false));
                break;
            case ALWAYS:
                drawBitmap(canvas, getRect(true));
                break;
            case WHILEEDITING:
                                drawBitmap(canvas, getRect(hasFocus() && getText().length() > 0));
                break;
            case UNLESSEDITING:
                break;
        }
    }

    /**
     * Example: icon 42 px, mButtonPadding 8 px, original right padding 10 px gives 10 + 42 + 8 + 8
     * = 68 px while shown, and 10 px when hidden.
     */
    private void setPadding(boolean display){
        int paddingValueRight = 0;
        if(display) paddingValueRight = mClearButton.getWidth() + mButtonPadding + mButtonPadding;
        int paddingValueDefault = mInitPaddingRight + paddingValueRight;
        setPadding(getPaddingLeft(), getPaddingTop(), paddingValueDefault, getPaddingBottom());
    }
        /**
         * The right edge adds getScrollX so the icon stays at the visible right edge when the text
         * scrolls sideways. For width 500, scroll 0, padding 8 and icon 42: right 484, left 442.
         * With height 120 the icon is centred at top 39, bottom 81. When hidden the result is an
         * empty 0,0,0,0 rect.
         */
        private Rect getRect(boolean display){
        int width = 0;
        int height = 0;

        if (display) width  = getMeasuredWidth()  + getScrollX() - mButtonPadding - mButtonPadding;
        int left    = display ? (width - mClearButton.getWidth()) : 0;
        int right   = width;

        int top     = display ? ((getMeasuredHeight() - mClearButton.getHeight()) / 2) : 0;
        int bottom  = display ? (top + mClearButton.getHeight()) : height;

        mClearStatus = display;
        setPadding(display);
        return new Rect(left, top, right, bottom);
    }

        private void drawBitmap(Canvas canvas, Rect r){
        if(r!=null){
            // A null source rect draws the whole bitmap, scaled into r.
            canvas.drawBitmap(mClearButton, null, r, mPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        buttonManager(canvas);
        canvas.restore();
    }

        @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // A touch counts as a clear-button press when the button is drawn and x is at or right
            // of the content's right edge.
            if (mClearStatus && event.getX() - (getMeasuredWidth() - getPaddingRight()) >=0 ) {
                                // The error is cleared together with the text, and the event still
                                // goes on to the superclass below, so normal touch handling such
                                // as cursor placement still runs.
                                this.setError(null);
                this.setText("");
            }
        }
        return super.onTouchEvent(event);
    }
    private Drawable getDrawableCompat(int id) {
        final int version = Build.VERSION.SDK_INT;
        // Only API levels above 21 use the theme-aware overload; 21 and lower take the
        // single-argument form.
        if (version > 21) {
            return getResources().getDrawable(id, mContext.getTheme());
        } else {
            return getResources().getDrawable(id);
        }
    }

        /**
         * The argument is in dp and is stored in pixels; the new spacing is used from the next
         * draw on.
         */
        public void setButtonPadding(int buttonPadding) {
        this.mButtonPadding = dp2px(buttonPadding);
    }

        /**
         * Nothing here redraws the view, so the new mode shows at the next draw.
         */
        public void setClearButtonMode(ClearButtonMode mode){
        mClearButtonMode = mode;
    }

        public boolean isShowing(){
        return mClearStatus;
    }

    public int dp2px(float dipValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 2.625 gives
        // 8.375 + 0.5, so 8 px.
        return (int) (dipValue * scale + 0.5f);
    }

}
