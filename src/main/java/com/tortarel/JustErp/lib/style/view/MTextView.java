/*
 * Sizes a text view from fractions of the screen's pixel dimensions, read from custom XML
 * attributes, and tints its background while it is pressed. Every constructor passes through init,
 * which turns the weights into fixed pixel values for width, height, padding and text size.
 * onMeasure then forces the stored width and height as exact sizes and reports line-count changes
 * to an optional listener. onTouchEvent sets and clears a multiply color filter on the background
 * drawable during one touch sequence, then hands the event to the superclass so normal click
 * handling still runs.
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
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.tortarel.JustErp.lib.style.R;

/**
 * 功能 自定义TextView
 */
public class MTextView extends AppCompatTextView {
    /**
     * Last line count reported to the listener. It starts at 0, so the first measure with any text
     * fires the callback, and it is only updated while a listener is set.
     */
    private int mLineCount = 0;
    private OnLineChangedListener mOnLineChangedListener;
    /**
     * Exact pixel width from the weights; 0 means no override, and the parent's measure spec is
     * used instead. mHeight below follows the same rule.
     */
    private int mWidth;
    private int mHeight;
    /**
     * Padding in pixels, written only in init; changing these public fields later does not update
     * the view's padding.
     */
    public int mPadding;
    public int mPaddingLeft;
    public int mPaddingTop;
    public int mPaddingBottom;
    public int mPaddingRight;

    public MTextView(Context context) {
        super(context);
        init(context, null);
    }


    public MTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // With a null attrs, as from the one-argument constructor, every weight reads its default
        // of 0 and isHeightMode reads false, so no size, padding or text size is applied.
        TypedArray mTyped = context.obtainStyledAttributes(attrs, R.styleable.JST);
        float widthWeight = mTyped.getFloat(R.styleable.JST_widthWeight, 0);
        float heightWeight = mTyped.getFloat(R.styleable.JST_heightWeight, 0);
        float paddingLeftWeight = mTyped.getFloat(R.styleable.JST_paddingLeftWeight, 0);
        float paddingTopWeight = mTyped.getFloat(R.styleable.JST_paddingTopWeight, 0);
        float paddingRightWeight = mTyped.getFloat(R.styleable.JST_paddingRightWeight, 0);
        float paddingBottomWeight = mTyped.getFloat(R.styleable.JST_paddingBottomWeight, 0);
        float textSizeWeight = mTyped.getFloat(R.styleable.JST_textSizeWeight, 0);
        float paddingWeight = mTyped.getFloat(R.styleable.JST_paddingWeight, 0);

        boolean isHeightMode = mTyped.getBoolean(R.styleable.JST_isHeightMode, false);
        mTyped.recycle();

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float mWidthBase = displayMetrics.widthPixels;
        float mHeightBase = displayMetrics.heightPixels;
        // Height is based on the screen width unless height mode is on
        float mBase = mWidthBase;
        if (isHeightMode) {
            mBase = mHeightBase;
        }

        // Each weight is a fraction of screen pixels truncated to int. For example, widthWeight
        // 0.5 on a 1080-pixel-wide screen gives mWidth 540, and with height mode off heightWeight
        // 0.1 gives mHeight 108.
        mWidth = (int) (widthWeight * mWidthBase);
        mHeight = (int) (heightWeight * mBase);
        // Padding always scales by screen width, even in height mode. Each side keeps this uniform
        // value unless its own weight is non-zero.
        mPadding = (int) (paddingWeight * mWidthBase);
        mPaddingLeft = mPadding;
        mPaddingTop = mPadding;
        mPaddingRight = mPadding;
        mPaddingBottom = mPadding;
        if (paddingLeftWeight != 0) {
            mPaddingLeft = (int) (paddingLeftWeight * mWidthBase);
        }
        if (paddingTopWeight != 0) {
            mPaddingTop = (int) (paddingTopWeight * mWidthBase);
        }
        if (paddingRightWeight != 0) {
            mPaddingRight = (int) (paddingRightWeight * mWidthBase);
        }
        if (paddingBottomWeight != 0) {
            mPaddingBottom = (int) (paddingBottomWeight * mWidthBase);
        }
        // The text size is applied only when textSizeWeight is non-zero; otherwise the size from
        // XML or the theme is kept.
        int textSize = (int) (14 * displayMetrics.density);
        if (textSizeWeight != 0) {
            textSize = (int) (textSizeWeight * mWidthBase);
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        // Padding is set only when some side is non-zero, so with no padding weights the padding
        // from XML stays in place.
        if (mPaddingBottom != 0 || mPaddingLeft != 0 || mPaddingRight != 0 || mPaddingTop != 0) {
            setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
        }
    }

    public void setOnLineChangedListener(OnLineChangedListener onLineChangedListener) {
        mOnLineChangedListener = onLineChangedListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A non-zero stored size replaces the parent's spec with an EXACTLY spec, which overrides
        // the layout_width and layout_height given in XML.
        int width = mWidth != 0 ? MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY) : widthMeasureSpec;
        int height = mHeight != 0 ? MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY) : heightMeasureSpec;
        super.onMeasure(width, height);
        // The line count is read after super.onMeasure, once text layout for the new size exists.
        // The listener fires only when the count differs from the cached value.
        if (mOnLineChangedListener != null) {
            int lineCount = this.getLineCount();
            if (lineCount != mLineCount) {
                mLineCount = lineCount;
                mOnLineChangedListener.onLineChanged(lineCount);
            }
        }
    }

    /**
     * Per-instance filter that multiplies the background by a fixed color while the view is
     * pressed.
     */
    private final ColorFilter PRESSED = new PorterDuffColorFilter(0xffE8E8E8, PorterDuff.Mode.MULTIPLY);

    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // hasOnClickListeners needs API 15, hence the runtime check; on older devices no tint is
        // applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            if (hasOnClickListeners() && isClickable()) {
                Drawable drawable = getBackground();
                if (drawable != null && isEnabled()) {
                    float x = event.getX();
                    float y = event.getY();
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            drawable.setColorFilter(PRESSED);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // A move that leaves the bounds clears the tint, and moving back
                            // inside does not restore it until the next ACTION_DOWN. The strict
                            // comparisons treat the edge pixels as outside.
                            if (x > 0 && x < this.getWidth() && y > 0 && y < this.getHeight())
                                break;
                            else
                                drawable.setColorFilter(null);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            drawable.setColorFilter(null);
                            break;
                    }
                    // The same drawable is set again and the view is invalidated so the filter
                    // change gets redrawn.
                    setBackgroundDrawable(drawable);
                    invalidate();
                }
            }
        }
        // The result of super is always returned, so the tint never consumes the event and click
        // listeners still fire.
        return super.onTouchEvent(event);
    }

    /**
     * Called from onMeasure with the new line count.
     */
    public interface OnLineChangedListener {
        void onLineChanged(int lineCount);
    }
}
