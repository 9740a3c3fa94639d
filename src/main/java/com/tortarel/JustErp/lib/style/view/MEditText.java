/*
 * Edit text that uses the same screen-fraction sizing, padding and text-size rules as the button,
 * applied once from the JST attributes in init. It also reports changes to its wrapped line count,
 * checked after each measure pass. Each text change is reported with the text before and after it,
 * through a single TextWatcher added on first use. When a click listener is attached, touching the
 * view darkens its background with a multiply filter until release, cancel or a drag past its
 * edges.
 */
package com.tortarel.JustErp.lib.style.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.EditText;

import com.tortarel.JustErp.lib.style.R;

public class MEditText extends AppCompatEditText {

    private int mWidth;
    private int mHeight;


    /**
     * Each constructor calls its matching super constructor and then init, so values from XML and
     * the theme are in place before the weights override them.
     */
    public MEditText(Context context) {
        super(context);
        init(context,null);
    }

    public MEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public MEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }


    public int mPadding;
    public int mPaddingLeft;
    public int mPaddingTop;
    public int mPaddingRight;
    public int mPaddingBottom;



    private void init(Context context,AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.JST);
        float widthWeight = a.getFloat(R.styleable.JST_widthWeight,0);
        float heightWeight = a.getFloat(R.styleable.JST_heightWeight,0);
        float paddingLeftWeight = a.getFloat(R.styleable.JST_paddingLeftWeight,0);
        float paddingTopWeight = a.getFloat(R.styleable.JST_paddingTopWeight,0);
        float paddingRightWeight = a.getFloat(R.styleable.JST_paddingRightWeight,0);
        float paddingBottomWeight = a.getFloat(R.styleable.JST_paddingBottomWeight,0);
        float textSizeWeight = a.getFloat(R.styleable.JST_textSizeWeight,0);
        float paddingWeight = a.getFloat(R.styleable.JST_paddingWeight,0);
        boolean isHeightMode = a.getBoolean(R.styleable.JST_isHeightMode,false);


        a.recycle();

        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        float scale = dm.density;
        float screenWidth = dm.widthPixels;
        float screenHeight = dm.heightPixels;
        // Outside height mode both dimensions scale with screen width. On a 720 px wide screen,
        // widthWeight 1 and heightWeight 0.15 give 720 x 108 px.
        if (!isHeightMode) { // 不是对高宽度
            screenHeight = screenWidth;
        }
        mWidth = (int) (screenWidth*widthWeight);
        mHeight = (int) (screenHeight*heightWeight);


        // Each side starts from the shared paddingWeight, and a non-zero side weight replaces it.
        // All of them are fractions of the screen width.
        mPadding = (int) (screenWidth*paddingWeight);
        mPaddingLeft = mPadding;
        mPaddingTop = mPadding;
        mPaddingRight = mPadding;
        mPaddingBottom = mPadding;

        if (paddingLeftWeight != 0){
            mPaddingLeft = (int) (screenWidth*paddingLeftWeight);
        }

        if (paddingTopWeight != 0){
            mPaddingTop = (int) (screenWidth*paddingTopWeight);
        }

        if (paddingRightWeight != 0){
            mPaddingRight = (int) (screenWidth*paddingRightWeight);
        }

        if (paddingBottomWeight != 0){
            mPaddingBottom = (int) (screenWidth*paddingBottomWeight);
        }

        // A textSizeWeight of 0 keeps the size from XML or the theme. Any other value sets the
        // size in raw pixels.
        int textSise = (int) (14*scale); // 默认textSize
        if (textSizeWeight != 0){
            textSise = (int) (screenWidth*textSizeWeight);
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSise);
        }


        // Skipping setPadding when every side is 0 keeps the padding given in XML.
        if (mPaddingBottom!=0 || mPaddingLeft!=0 || mPaddingRight!=0 || mPaddingTop!=0) {
            this.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
        }
    }

    /**
     * Last line count reported to the listener. It starts at 0, so the first measure with one line
     * of text reports 1.
     */
    private int mLineCount = 0;
    private OnLineChangedListener mOnLineChangedListener;

    /**
     * Replaces any earlier listener. While it is null, neither reports nor updates to mLineCount
     * happen.
     */
    public void setOnLineChangedListener(OnLineChangedListener onLineChangedListener){
        this.mOnLineChangedListener = onLineChangedListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mWidth != 0){
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(mWidth,MeasureSpec.EXACTLY);
        }

        if (mHeight != 0){
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mHeight,MeasureSpec.EXACTLY);
        }

        // The line count is read after super.onMeasure, once the text layout matches the measured
        // width.
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);

        if (mOnLineChangedListener != null) {
            int lineCount = getLineCount();
            // Fires only when the count changes, so repeated measures with the same wrapping do
            // not call back.
            if (lineCount != mLineCount) {
                mLineCount = lineCount;
                mOnLineChangedListener.onLineChanged(lineCount);
            }
        }
    }



    public interface OnLineChangedListener{
        public void onLineChanged(int lineCount);
    }







    /**
     * Current text listener. The watcher reads this field on every change, so replacing it or
     * setting it to null takes effect at once.
     */
    OnTextChangedListener listener;
    /**
     * Prevents a second watcher from being added when the setter is called again.
     */
    private boolean mTextWatcherAdded;


    public interface OnTextChangedListener{
        public void onTextChanged(EditText editText, String befStr,String aftStr);
    }

    public void setOnTextChangedListener(OnTextChangedListener listener){
        // A single watcher is added on the first call. It calls the listener held in the field
        // at that moment.
        this.listener = listener;
        if(!mTextWatcherAdded){
            mTextWatcherAdded = true;
            this.addTextChangedListener(new TextWatcher(){
                // Holds the text as it was just before each edit, so afterTextChanged can pass the
                // old and new strings. Typing b after a passes a and ab.
                String befStr = "";
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    befStr = s.toString();
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (MEditText.this.listener != null) {
                        MEditText.this.listener.onTextChanged(MEditText.this,befStr,s.toString());
                    }
                }
            });
        }
    }

    /**
     * Multiplying by a light grey darkens each colour channel slightly while the view is pressed.
     */
    private final ColorFilter PRESSED = new PorterDuffColorFilter(0xFFE8E8E8, PorterDuff.Mode.MULTIPLY);

    @Override
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    public boolean onTouchEvent(MotionEvent ev) {
        // Unlike the button, this does not check clickability, only that a click listener is
        // present.
        if (Build.VERSION.SDK_INT >= 15 && hasOnClickListeners()) {
            Drawable bd = getBackground();
            if (bd != null && isEnabled()) {
                float x = ev.getX();
                float y = ev.getY();
                int action = ev.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    bd.setColorFilter(PRESSED);
                } else {
                    // Leaving the bounds during a drag clears the tint for the rest of the
                    // gesture.
                    if (action == MotionEvent.ACTION_MOVE && (x <= 0 || x >= getWidth() || y <= 0 || y >= getHeight())) {
                        bd.setColorFilter(null);
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        bd.setColorFilter(null);
                    }
                }
                // The same drawable is set back and the view redrawn so the new filter is visible.
                setBackgroundDrawable(bd);
                invalidate();
            }
        }
        return super.onTouchEvent(ev);
    }
}
