/*
 * Extends AppCompatTextView to give it the same screen-weighted size and padding as
 * MRelativeLayout, plus a text size from a width weight and vertical scrolling through
 * ScrollingMovementMethod. init, which every constructor calls after super, turns the JST weights
 * into pixel values once. onMeasure forces any nonzero size as exact and then reports line count
 * changes to an optional listener. While pressed, a clickable view darkens its background.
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
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.tortarel.JustErp.lib.style.R;

public class MScrollTextView extends AppCompatTextView {
    /**
     * The last count reported; it starts at 0, so the first measure pass over non-empty text fires
     * the listener.
     */
    private int mLineCount = 0;
    private OnLineChangedListener mOnLineChangedListener;

    public interface OnLineChangedListener {
        void onLineChanged(int lineCount);
    }

    /**
     * The listener is checked only inside onMeasure, so a change is reported at the next measure
     * pass, not when the text is set.
     */
    public void setOnLineChangedListener(OnLineChangedListener onLineChangedListener) {
        this.mOnLineChangedListener = onLineChangedListener;
    }

    public MScrollTextView(Context context) {
        super(context);
        init(context, null);
    }

    public MScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MScrollTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * A value of 0 means no weight was given, and the parent's measure spec is then used
     * unchanged.
     */
    private int mWidth;
    private int mHeight;
    public int mPadding;
    public int mPaddingLeft;
    public int mPaddingTop;
    public int mPaddingRight;
    public int mPaddingBottom;

    private void init(Context context, AttributeSet attrs) {

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.JST);
        float widthWeight = a.getFloat(R.styleable.JST_widthWeight, 0);
        float heightWeight = a.getFloat(R.styleable.JST_heightWeight, 0);
        float paddingLeftWeight = a.getFloat(R.styleable.JST_paddingLeftWeight, 0);
        float paddingTopWeight = a.getFloat(R.styleable.JST_paddingTopWeight, 0);
        float paddingRightWeight = a.getFloat(R.styleable.JST_paddingRightWeight, 0);
        float paddingBottomWeight = a.getFloat(R.styleable.JST_paddingBottomWeight, 0);
        float textSizeWeight = a.getFloat(R.styleable.JST_textSizeWeight, 0);
        float paddingWeight = a.getFloat(R.styleable.JST_paddingWeight, 0);
        boolean isHeightMode = a.getBoolean(R.styleable.JST_isHeightMode, false);
        a.recycle();

        DisplayMetrics dm = getResources().getDisplayMetrics();
        float screenWidth = dm.widthPixels;
        float screenHeight = dm.heightPixels;
        // Without height mode, the height weight scales the screen width, just as in
        // MRelativeLayout.
        if (!isHeightMode) screenHeight = screenWidth;

        mWidth = (int) (screenWidth * widthWeight);
        mHeight = (int) (screenHeight * heightWeight);

        // Every padding weight scales the screen width; a nonzero per-side weight overrides the
        // shared value for that side.
        mPadding = (int) (screenWidth * paddingWeight);
        mPaddingLeft = mPadding;
        mPaddingTop = mPadding;
        mPaddingRight = mPadding;
        mPaddingBottom = mPadding;

        if (paddingLeftWeight != 0)
            mPaddingLeft = (int) (screenWidth * paddingLeftWeight);
        if (paddingTopWeight != 0)
            mPaddingTop = (int) (screenWidth * paddingTopWeight);
        if (paddingRightWeight != 0)
            mPaddingRight = (int) (screenWidth * paddingRightWeight);
        if (paddingBottomWeight != 0)
            mPaddingBottom = (int) (screenWidth * paddingBottomWeight);

        int defaultTextSize = (int) (14 * dm.density);
        if (textSizeWeight != 0) {
            // textSizeWeight 0.04 on a 1080-pixel-wide screen gives 43.2, truncated to 43, and it
            // is set in raw pixels, so it does not scale with the user's font size setting.
            int textSize = (int) (screenWidth * textSizeWeight);
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        // Padding is set only when some side is nonzero, so padding declared in XML is kept when
        // no weights are given.
        if (mPaddingBottom != 0 || mPaddingLeft != 0 || mPaddingRight != 0 || mPaddingTop != 0)
            setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);

        // Lets the user scroll text taller than the view by dragging, which matters when mHeight
        // fixes the height.
        setMovementMethod(ScrollingMovementMethod.getInstance());

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A nonzero weighted size is forced as EXACTLY, overriding the parent's constraint.
        super.onMeasure(mWidth != 0 ? MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY) : widthMeasureSpec,
                mHeight != 0 ? MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY) : heightMeasureSpec);

        // The line count is read after super.onMeasure, which lays out the text. If wrapping goes
        // from 2 to 3 lines, the listener gets 3 once, and later passes that still give 3 stay
        // silent.
        if (mOnLineChangedListener != null) {
            int lineCount = this.getLineCount();
            if (lineCount != mLineCount) {
                mLineCount = lineCount;
                mOnLineChangedListener.onLineChanged(mLineCount);
            }
        }
    }


    /*  点击背景变色             */
    private final ColorFilter PRESSED = new PorterDuffColorFilter(0xFFE8E8E8,
            PorterDuff.Mode.MULTIPLY);


    /**
     * Runs only for an enabled, clickable view that has a click listener and a background: DOWN
     * tints it, and a MOVE outside the bounds, an UP or a CANCEL clears the tint. The event always
     * reaches super, so scrolling and clicks still work.
     */
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 15 && hasOnClickListeners() && isClickable()) {
            Drawable bd = getBackground();
            if (bd != null && isEnabled()) {
                float x = event.getX();
                float y = event.getY();
                final int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    bd.setColorFilter(PRESSED);
                } else if (action == MotionEvent.ACTION_MOVE
                        && (x <= 0 || x >= getWidth() || y <= 0 || y >= getHeight())) {
                    bd.setColorFilter(null);
                } else if (action == MotionEvent.ACTION_UP
                        || action == MotionEvent.ACTION_CANCEL) {
                    bd.setColorFilter(null);
                }
                // The same drawable is set again so the changed filter shows on the redraw that
                // follows.
                setBackgroundDrawable(bd);

                invalidate();
            }
        }
        return super.onTouchEvent(event);
    }

}
