/*
 * Linear layout that uses the same screen-fraction size and padding rules as the other views. A
 * custom drawing order lets one child be drawn on top without moving it in the child list.
 * bringChildToFront records that child's index, and getChildDrawingOrder draws that index last.
 * Clipping to bounds and to padding is turned off so a raised child can draw past its edges. When
 * the layout is clickable and has a click listener, it tints its background while pressed.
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
import android.widget.LinearLayout;

import com.tortarel.JustErp.lib.style.R;

public class MLinearLayout extends LinearLayout{

    /**
     * Index of the child drawn last; -1 means natural order. It stores a position, so adding or
     * removing earlier children changes which child it points to.
     */
    private int mFrontIndex = -1;
    private final ColorFilter PRESSED = new PorterDuffColorFilter(0xFFE8E8E8, PorterDuff.Mode.MULTIPLY);

    public int mWidth;
    public int mHeight;

    public int mPadding;
    public int mPaddingLeft;
    public int mPaddingTop;
    public int mPaddingRight;
    public int mPaddingBottom;

    public MLinearLayout(Context context) {
        this(context,null);
    }

    public MLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public MLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.JST);
        float widthWeight = a.getFloat(R.styleable.JST_widthWeight,0);
        float heightWeight = a.getFloat(R.styleable.JST_heightWeight,0);
        float paddingLeftWeight = a.getFloat(R.styleable.JST_paddingLeftWeight,0);
        float paddingTopWeight = a.getFloat(R.styleable.JST_paddingTopWeight,0);
        float paddingRightWeight = a.getFloat(R.styleable.JST_paddingRightWeight,0);
        float paddingBottomWeight = a.getFloat(R.styleable.JST_paddingBottomWeight,0);
        float paddingWeight = a.getFloat(R.styleable.JST_paddingWeight,0);
        boolean isHeightMode = a.getBoolean(R.styleable.JST_isHeightMode,false);

        a.recycle();

        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        float screenWidth = dm.widthPixels;
        float screenHeight = dm.heightPixels;
        if (!isHeightMode) { // 不是对高宽度
            screenHeight = screenWidth;
        }
        // Size weights follow the same rules as the other views: on a 1080 px wide screen,
        // widthWeight 0.5 gives 540 px, and heightWeight also scales with width unless height mode
        // is on.
        mWidth = (int) (screenWidth*widthWeight);
        mHeight = (int) (screenHeight*heightWeight);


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

        // Padding is set only when some side is non-zero, so XML padding remains otherwise.
        if (mPaddingBottom!=0 || mPaddingLeft!=0 || mPaddingRight!=0 || mPaddingTop!=0) {
            this.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
        }


        // Turning off clipping lets children draw outside their own slots and the padding. Drawing
        // order must be enabled for getChildDrawingOrder to be consulted.
        setClipChildren(false);
        setClipToPadding(false);
        setChildrenDrawingOrderEnabled(true);
    }

    @Override
    public  void bringChildToFront(View child) {
        final int childCOunt = getChildCount();
        for (int i = 0; i < childCOunt; i++) {
            if (getChildAt(i) == child) {
                mFrontIndex = i;
                break;
            }
        }
        invalidate();
    }
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // An index outside the current child count falls back to natural order.
        if (mFrontIndex < 0 || mFrontIndex >= childCount) {
            return i;
        } else if (i == childCount - 1) {
            return mFrontIndex;
        } else if (i >= mFrontIndex) {
            return i + 1;
        }
        return i;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mWidth != 0){
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(mWidth,MeasureSpec.EXACTLY);
        }

        if (mHeight != 0){
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mHeight,MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
    }


    @Override
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    public boolean onTouchEvent(MotionEvent ev) {
        // Requires both a click listener and clickability before tinting.
        if (Build.VERSION.SDK_INT >= 15 && hasOnClickListeners() && isClickable()) {
            Drawable bd = getBackground();
            if (bd != null && isEnabled()) {
                float x = ev.getX();
                float y = ev.getY();
                int action = ev.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    bd.setColorFilter(PRESSED);
                } else {
                    // A drag past an edge clears the tint for the rest of the gesture.
                    if (action == MotionEvent.ACTION_MOVE && (x <= 0 || x >= getWidth() || y <= 0 || y >= getHeight())) {
                        bd.setColorFilter(null);
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        bd.setColorFilter(null);
                    }
                }
                // Sets the same drawable back and redraws so the filter change is visible.
                setBackgroundDrawable(bd);
                invalidate();
            }
        }
        return super.onTouchEvent(ev);
    }


}
