/*
 * Image view that sizes and pads itself from fractions of the screen's pixel dimensions, read from
 * the JST attributes in its constructor. onMeasure forces any non-zero size as an exact spec.
 * Besides the width-based default and height mode, it has an all-height mode that bases every
 * dimension on screen height. With a click listener attached, a multiply filter darkens the
 * background while the view is pressed.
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
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.tortarel.JustErp.lib.style.R;

public class MImageView extends AppCompatImageView {
    /**
     * Public, and read in onMeasure, so a value set before the next layout pass takes effect
     * there; 0 means the size is not forced.
     */
    public int mWidth;
    public int mHeight;

    public int mPadding;
    public int mPaddingLeft;
    public int mPaddingTop;
    public int mPaddingRight;
    public int mPaddingBottom;


    /**
     * Both shorter constructors delegate to the three-argument one, so the attributes are read
     * once per instance.
     */
    public MImageView(Context context) {
        this(context,null);

    }

    public MImageView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public MImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.JST);
        float widthWeight = a.getFloat(R.styleable.JST_widthWeight,0);
        float heightWeight = a.getFloat(R.styleable.JST_heightWeight,0);
        float paddingWeight = a.getFloat(R.styleable.JST_paddingWeight,0);
        float paddingLeftWeight = a.getFloat(R.styleable.JST_paddingLeftWeight,0);
        float paddingTopWeight = a.getFloat(R.styleable.JST_paddingTopWeight,0);
        float paddingRightWeight = a.getFloat(R.styleable.JST_paddingRightWeight,0);
        float paddingBottomWeight = a.getFloat(R.styleable.JST_paddingBottomWeight,0);
        boolean isHeightMode = a.getBoolean(R.styleable.JST_isHeightMode,false);
        boolean isAllHeightMode = a.getBoolean(R.styleable.JST_isAllHeightMode,false); // 只依赖于height
        a.recycle();

        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        float screenWidth = dm.widthPixels;
        float screenHeight = dm.heightPixels;
        // In the default mode the height fraction is taken of the screen width, which keeps
        // weighted views in proportion to the width.
        if (!isHeightMode) { // 不是对高宽度
            screenHeight = screenWidth;
        }

        // All-height mode overrides height mode and also changes the padding base. On 1080x1920,
        // widthWeight 0.1 gives 192 px and paddingWeight 0.01 gives 19 px.
        if (isAllHeightMode){
            screenWidth = dm.heightPixels;
            screenHeight = dm.heightPixels;
        }
        mWidth = (int) (screenWidth*widthWeight);
        mHeight = (int) (screenHeight*heightWeight);


        // Padding uses screenWidth, which holds the screen height when all-height mode is on.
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



        // Computed padding is applied only when some side is non-zero; otherwise XML padding
        // stays.
        if (mPaddingBottom!=0 || mPaddingLeft!=0 || mPaddingRight!=0 || mPaddingTop!=0) {
            this.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
        }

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


    private final ColorFilter PRESSED = new PorterDuffColorFilter(0xFFE8E8E8, PorterDuff.Mode.MULTIPLY);

    @Override
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    public boolean onTouchEvent(MotionEvent ev) {
        // The tint needs both a click listener and a background, so an image view with no
        // background gives no pressed feedback.
        if (Build.VERSION.SDK_INT >= 15 && hasOnClickListeners()) {
            Drawable bd = getBackground();
            if (bd != null && isEnabled()) {
                float x = ev.getX();
                float y = ev.getY();
                int action = ev.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    bd.setColorFilter(PRESSED);
                } else {
                    // Dragging past an edge clears the tint; returning inside does not restore it.
                    if (action == MotionEvent.ACTION_MOVE && (x <= 0 || x >= getWidth() || y <= 0 || y >= getHeight())) {
                        bd.setColorFilter(null);
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        bd.setColorFilter(null);
                    }
                }
                // Sets the filtered drawable back and redraws so the change appears at once.
                setBackgroundDrawable(bd);
                invalidate();
            }
        }
        return super.onTouchEvent(ev);
    }
}
