// Stand-in for EasySwipeMenuLayout (com.guanaj.easyswipemenulibrary, not served by any registry): a row that swipes open side menus.
package com.guanaj.easyswipemenulibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * The child laid out match_parent wide is the content; children before it form the left menu,
 * children after it the right menu. Swiping left opens the right menu, swiping right the left one.
 */
public class EasySwipeMenuLayout extends ViewGroup {
    private static EasySwipeMenuLayout sViewCache;
    private boolean mCanLeftSwipe = true;
    private boolean mCanRightSwipe = true;
    private int mLeftWidth;
    private int mRightWidth;
    private final int mTouchSlop;
    private float mDownX;
    private float mLastX;

    public EasySwipeMenuLayout(Context context) {
        this(context, null);
    }

    public EasySwipeMenuLayout(Context context, AttributeSet attrs) {
        // Unlike the library, this stub reads no XML attributes, so content and menus are found by
        // layout width rather than by declared ids, and both swipe directions start enabled.
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The row whose menu is open, or null. */
    public static EasySwipeMenuLayout getViewCache() {
        return sViewCache;
    }

    public void setCanLeftSwipe(boolean canLeftSwipe) {
        mCanLeftSwipe = canLeftSwipe;
    }

    public void setCanRightSwipe(boolean canRightSwipe) {
        mCanRightSwipe = canRightSwipe;
    }

    /** Closes the menus. */
    public void resetStatus() {
        scrollTo(0, 0);
        if (sViewCache == this)
            sViewCache = null;
    }

    private int contentIndex() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getLayoutParams().width == LayoutParams.MATCH_PARENT)
                return i;
        }
        return 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int content = contentIndex();
        View contentView = getChildAt(content);
        if (contentView == null) {
            setMeasuredDimension(width, 0);
            return;
        }
        measureChild(contentView, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        int height = contentView.getMeasuredHeight();
        for (int i = 0; i < getChildCount(); i++) {
            if (i != content)
                measureChild(getChildAt(i), MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int content = contentIndex();
        int height = b - t;
        int width = r - l;
        View contentView = getChildAt(content);
        if (contentView == null)
            return;
        contentView.layout(0, 0, width, height);
        int x = 0;
        for (int i = content - 1; i >= 0; i--) {
            View child = getChildAt(i);
            child.layout(x - child.getMeasuredWidth(), 0, x, height);
            x -= child.getMeasuredWidth();
        }
        mLeftWidth = -x;
        x = width;
        for (int i = content + 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, 0, x + child.getMeasuredWidth(), height);
            x += child.getMeasuredWidth();
        }
        mRightWidth = x - width;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = mLastX = ev.getX();
            if (sViewCache != null && sViewCache != this)
                sViewCache.resetStatus();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                int min = mCanRightSwipe ? -mLeftWidth : 0;
                int max = mCanLeftSwipe ? mRightWidth : 0;
                int x = (int) (getScrollX() + mLastX - ev.getX());
                scrollTo(Math.max(min, Math.min(max, x)), 0);
                mLastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int sx = getScrollX();
                if (sx > 0 && sx > mRightWidth / 2) {
                    // The row snaps open or shut at once with scrollTo, whereas the library
                    // animates the motion with a Scroller.
                    scrollTo(mRightWidth, 0);
                    sViewCache = this;
                } else if (sx < 0 && -sx > mLeftWidth / 2) {
                    scrollTo(-mLeftWidth, 0);
                    sViewCache = this;
                } else {
                    resetStatus();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
