/*
 * Button that sizes itself, its padding and optionally its text from fractions of the screen's
 * pixel dimensions, which it reads from the JST style attributes. Every constructor ends in init,
 * which turns each weight into pixels once, so the sizes follow the display metrics at
 * construction time. onMeasure then pins any non-zero size as an exact spec. onTouchEvent refuses
 * a new press that comes less than a second after the last release. While a click listener is
 * attached, it darkens the background and the text with multiply filters during the press.
 */
package com.tortarel.JustErp.lib.style.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatButton;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.tortarel.JustErp.lib.style.R;

public class MButton extends AppCompatButton{

    /**
     * Exact pixel size forced in onMeasure; zero means the parent's measure spec is passed on
     * unchanged.
     */
    private int mWidth;
    private int mHeight;

    /**
     * Pixel padding computed in init. mPadding is the shared default, and each side field
     * overrides it when its own weight is non-zero. Changing these fields later does not call
     * setPadding again.
     */
    public int mPadding;
    public int mPaddingLeft;
    public int mPaddingTop;
    public int mPaddingRight;
    public int mPaddingBottom;

    public MButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    public MButton(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public MButton(Context context) {
        this(context,null);
    }

    private void init(Context context,AttributeSet attrs){
        TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.JST);
        // Every weight defaults to 0, which leaves that size to the normal layout rules.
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
        // Without height mode the height weight is also multiplied by the screen width: on
        // 1080x1920 a heightWeight of 0.1 gives 108 px, not 192.
        if (!isHeightMode) { // 不是对高宽度
            screenHeight = screenWidth;
        }
        mWidth = (int) (screenWidth*widthWeight);
        mHeight = (int) (screenHeight*heightWeight);

        // Padding always scales with screen width, even in height mode: paddingWeight 0.02 on a
        // 1080 px wide screen gives 21 px on every side.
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

        // The text size changes only when textSizeWeight is set. On a 1080 px wide screen, 0.04
        // gives 43 px. It is applied as raw pixels, so the user's font scale is not added.
        int textSise = (int) (14*scale); // 默认textSize
        if (textSizeWeight != 0){
            textSise = (int) (screenWidth*textSizeWeight);
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSise);
        }


        // setPadding runs only when some side is non-zero, so padding from XML or a style survives
        // when no padding weight is given.
        if (mPaddingBottom!=0 || mPaddingLeft!=0 || mPaddingRight!=0 || mPaddingTop!=0) {
            this.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
        }
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    };



    private final ColorFilter PRESSED = new PorterDuffColorFilter(0xFFE8E8E8, PorterDuff.Mode.MULTIPLY);
    private final ColorFilter PRESSED_TEXT = new PorterDuffColorFilter(0xFFE8E8FF, PorterDuff.Mode.MULTIPLY);
    /**
     * Time of the last ACTION_UP in milliseconds; 0 means there has been no release yet.
     */
    long timeStamp = 0;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN :
                // A press within 1000 ms of the last release is refused. Returning false on the
                // down event also skips the tint and the superclass, so that gesture produces no
                // click.
                if (timeStamp > 0L && (System.currentTimeMillis() - timeStamp) < 1000L)
                    return false;
                break;
            case MotionEvent.ACTION_UP :
                timeStamp = System.currentTimeMillis();
                break;
        }

        // The tint applies only to a clickable view with a click listener; hasOnClickListeners
        // needs API 15.
        if (Build.VERSION.SDK_INT >= 15 && (hasOnClickListeners() && isClickable())) {
            Drawable bd = getBackground();
            if (bd != null && isEnabled()) {
                float x = ev.getX();
                float y = ev.getY();
                TextPaint paint = getPaint();
                if (action == MotionEvent.ACTION_DOWN) {
                    bd.setColorFilter(PRESSED);
                    paint.setColorFilter(PRESSED_TEXT);
                } else {
                    // Dragging past an edge clears the tint, and moving back inside does not
                    // restore it.
                    if (action == MotionEvent.ACTION_MOVE && (x <= 0 || x >= getWidth() || y <= 0 || y >= getHeight())) {
                        bd.setColorFilter(null);
                        paint.setColorFilter(null);
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        bd.setColorFilter(null);
                        paint.setColorFilter(null);
                    }
                }
                // Sets the same drawable back and redraws so the filter change shows.
                setBackgroundDrawable(bd);
                invalidate();
            }
        }

        return super.onTouchEvent(ev);
    }




    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // A computed size replaces whatever spec the parent passed with an EXACTLY spec of that
        // size.
        if (mWidth != 0){
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(mWidth,MeasureSpec.EXACTLY);
        }

        if (mHeight != 0){
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mHeight,MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
    }




}
