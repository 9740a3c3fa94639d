/*
 * Horizontally scrollable row. Child 0 sets the row's width, and the remaining children are laid
 * out past its right edge, so scrolling x by up to menuWidth reveals them. onInterceptTouchEvent
 * decides when a horizontal swipe or a tap on an open row belongs to the row, and onTouchEvent
 * tracks the finger. Release animates through smoothTo to fully open or closed. The static
 * mViewCache, shared by all instances, is updated by smoothTo and quickClose to keep one row open.
 */
package com.tortarel.JustErp.lib.style.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

/**
 * List row whose first child is the content and whose other children are buttons hidden to its
 * right; swiping left reveals them. Only one row is open at a time.
 */
public class SwipeMenuLayout extends ViewGroup {

    /** The open row. */
    private static SwipeMenuLayout mViewCache;
    /** The row attached last, handed out when none is open (closing it does nothing). */
    private static WeakReference<SwipeMenuLayout> lastAttached;

    private boolean swipeEnable = true;
    /**
     * Sum of the margin widths of the children after the first; the largest scrollX.
     */
    private int menuWidth;
    private final int touchSlop;
    private float downX, downY, lastX;
    private boolean isDragging;
    /**
     * Set when a down on an open row's content is intercepted, so lifting without a drag closes
     * the row.
     */
    private boolean closeOnUp;
    private ValueAnimator animator;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The open row, or when none is open a closed one.
     */
    public static SwipeMenuLayout getViewCache() {
        if (mViewCache != null) return mViewCache;
        return lastAttached == null ? null : lastAttached.get();
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
        if (!swipeEnable) {
            quickClose();
        }
    }

    /**
     * Closes the menu at once, without animation.
     */
    public void quickClose() {
        // Cancelling first stops a running animation from scrolling the row again after this
        // reset.
        if (animator != null) {
            animator.cancel();
        }
        scrollTo(0, 0);
        if (mViewCache == this) {
            mViewCache = null;
        }
    }

    private void smoothTo(final int target) {
        if (animator != null) {
            animator.cancel();
        }
        // Opening closes any other open row at once and records this one. Closing clears the
        // record only if it points here.
        if (target > 0) {
            if (mViewCache != null && mViewCache != this) {
                mViewCache.quickClose();
            }
            mViewCache = this;
        } else if (mViewCache == this) {
            mViewCache = null;
        }
        // Animates from the current scroll over 200 ms, so a half-swiped row finishes from where
        // the finger left it.
        animator = ValueAnimator.ofInt(getScrollX(), target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxHeight = 0;
        int contentWidth = 0;
        menuWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            if (i == 0) contentWidth = w;
            else menuWidth += w;
        }
        // Width is the content child's width plus padding, resolved against the spec. Menu widths
        // do not add to it, since they stay hidden until scrolled.
        int width = resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        setMeasuredDimension(width, maxHeight + getPaddingTop() + getPaddingBottom());
        // Second pass: menu children with MATCH_PARENT height are remeasured to the tallest
        // child's height, which is known only after the first pass.
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            if (child.getVisibility() != GONE && lp.height == LayoutParams.MATCH_PARENT) {
                child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(maxHeight - lp.topMargin - lp.bottomMargin, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int left = x + lp.leftMargin;
            int top = getPaddingTop() + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            // Children are placed end to end, so those after the content child sit beyond the
            // row's right edge.
            x = left + child.getMeasuredWidth() + lp.rightMargin;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                isDragging = false;
                closeOnUp = false;
                // A touch on any other row starts closing the open one.
                if (mViewCache != null && mViewCache != this) {
                    mViewCache.smoothTo(0);
                }
                // The event x ignores the scroll, so the visible content spans 0 to width -
                // scrollX. Example: with width 400 and scrollX 150, a down at 100 is taken to
                // close the row, while one at 300 lands on a menu button and passes through.
                if (getScrollX() > 0 && ev.getX() < getWidth() - getScrollX()) {
                    closeOnUp = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // Only a mostly horizontal move past the slop is claimed; vertical ones stay with
                // the list.
                if (swipeEnable && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    isDragging = true;
                    lastX = ev.getX();
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                // Covers gestures the row already owns, such as a down no child consumed or one
                // intercepted to close. Here only the horizontal slop is checked.
                if (!isDragging && swipeEnable && Math.abs(ev.getX() - downX) > touchSlop) {
                    isDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (isDragging) {
                    // Moving the finger left raises scrollX by the same amount, clamped to
                    // 0..menuWidth. Example: from scrollX 0, a finger moving 40px left gives
                    // scrollX 40.
                    int target = (int) (getScrollX() + lastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(menuWidth, target)), 0);
                    lastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    // Opens past 30% of the menu. With menuWidth 150 the threshold is 45, so 50
                    // opens and 40 closes.
                    smoothTo(getScrollX() > menuWidth * 0.3f ? menuWidth : 0);
                } else if (closeOnUp) {
                    smoothTo(0);
                }
                isDragging = false;
                closeOnUp = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Held weakly so a detached row can still be collected.
        lastAttached = new WeakReference<SwipeMenuLayout>(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Closing before detach returns the row to scroll 0 and drops it as the open row.
        quickClose();
        super.onDetachedFromWindow();
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Ensures the MarginLayoutParams casts in measure and layout hold.
        return p instanceof MarginLayoutParams;
    }
}
