/*
 * Extends RelativeLayout so that its size and padding come from screen pixel dimensions times
 * weights read from JST attributes. The constructor turns the weights into fixed pixel values
 * once, and onMeasure forces any nonzero width or height as an exact size. bringChildToFront and
 * getChildDrawingOrder work as a pair: the first records a child index and the second draws that
 * child last, without changing child order. While pressed, a clickable layout darkens its
 * background with a multiply filter.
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
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.tortarel.JustErp.lib.style.R;

/*
 * 宽度、边距 = 屏幕宽度*比例
 * 高度：isHeightMode 设为true 屏幕高度*高度比例  设为false 屏幕宽度*高度比例
 */
public class MRelativeLayout extends RelativeLayout {
    /**
     * A value of 0 means no weight was given, and onMeasure then uses the parent's spec unchanged.
     */
    public int mWidth;
    public int mHeight;
    /**
     * Base padding for all four sides; a nonzero per-side weight overrides that side only.
     */
    public int mPadding;
    public int mPaddingLeft;
    public int mPaddingTop;
    public int mPaddingRight;
    public int mPaddingBottom;

    /**
     * -1 means no child is raised; the index is the child's position when bringChildToFront ran,
     * so adding or removing children afterwards can shift which view it names.
     */
    private int mFrontIndex = -1;


    public MRelativeLayout(Context context) {
        this(context, null);
    }

    public MRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.JST);
        float widthWeight = a.getFloat(R.styleable.JST_widthWeight, 0);
        float heightWeight = a.getFloat(R.styleable.JST_heightWeight, 0);
        float paddingLeftWeight = a.getFloat(R.styleable.JST_paddingLeftWeight, 0);
        float paddingTopWeight = a.getFloat(R.styleable.JST_paddingTopWeight, 0);
        float paddingRightWeight = a.getFloat(R.styleable.JST_paddingRightWeight, 0);
        float paddingBottomWeight = a.getFloat(R.styleable.JST_paddingBottomWeight, 0);
        float paddingWeight = a.getFloat(R.styleable.JST_paddingWeight, 0);
        boolean isHeightMode = a.getBoolean(R.styleable.JST_isHeightMode, false);
        a.recycle();

        DisplayMetrics dm = getResources().getDisplayMetrics();
        float screenWidth = dm.widthPixels;
        float screenHeight = dm.heightPixels;
        // Without height mode, the height weight scales the screen width: on a 1080x1920 screen,
        // heightWeight 0.5 gives 540, or 960 when isHeightMode is true.
        if (!isHeightMode) screenHeight = screenWidth;

        mWidth = (int) (screenWidth * widthWeight);
        mHeight = (int) (screenHeight * heightWeight);

        // Padding always scales the width: paddingWeight 0.05 on a 1080-pixel screen gives 54 on
        // every side, and paddingLeftWeight 0.1 then sets the left side to 108.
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

        // Padding is applied only when some side is nonzero, so padding declared in XML survives
        // when no weights are set.
        if (mPaddingBottom != 0 || mPaddingLeft != 0 || mPaddingRight != 0 || mPaddingTop != 0)
            setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);

        // Clipping is turned off so that children, such as the raised one, can draw outside the
        // layout's bounds and padding.
        setClipChildren(false);
        setClipToPadding(false);

        // Without this, the framework never calls getChildDrawingOrder and the raised child would
        // draw in its normal order.
        setChildrenDrawingOrderEnabled(true);
    }


    @Override//记录要置顶的子View，由getChildDrawingOrder()控制绘制顺序
    public void bringChildToFront(View child) {
        int childCOunt = getChildCount();
        for (int i = 0; i < childCOunt; i++) {
            View view = getChildAt(i);
            if (view == child) {
                mFrontIndex = i;
                break;
            }
        }
        invalidate();
    }

    @Override//置顶的子View最后绘制，其后的子View依次前移
    protected int getChildDrawingOrder(int childCount, int drawIndex) {
        // Trace with 4 children and mFrontIndex 1: drawIndex 0, 1, 2, 3 map to 0, 2, 3, 1, so
        // child 1 draws last. An index left out of range by a removed child falls back to natural
        // order.
        if (mFrontIndex >= 0 && mFrontIndex < childCount) {
            if (drawIndex == childCount - 1) {
                return mFrontIndex;
            } else if (drawIndex >= mFrontIndex) {
                return drawIndex + 1;
            }
        }
        return drawIndex;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // EXACTLY makes the weighted size win over whatever the parent offered.
        super.onMeasure(mWidth != 0 ? MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY) : widthMeasureSpec,
                mHeight != 0 ? MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY) : heightMeasureSpec);
    }


    /*  点击背景变色             */
    private final ColorFilter PRESSED = new PorterDuffColorFilter(0xFFE8E8E8,
            PorterDuff.Mode.MULTIPLY);

    /**
     * Runs only for an enabled, clickable layout that has a click listener and a background. DOWN
     * applies the PRESSED filter; a MOVE outside the bounds, an UP or a CANCEL clears it. The
     * event always reaches super, so click handling is unchanged.
     */
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int sdk = Build.VERSION.SDK_INT;
        // hasOnClickListeners exists only from API 15, which this check ensures.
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
                // The same drawable is set again so the new filter is picked up before the redraw.
                setBackgroundDrawable(bd);

                invalidate();
            }
        }

        return super.onTouchEvent(event);
    }
}
