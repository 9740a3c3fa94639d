/*
 * Grid that grows to show every row and turns a long press on an item into a drag. A down on an
 * item schedules longPressRunnable. Moving past the touch slop first cancels it; otherwise it sets
 * dragPosition, after which onTouchEvent reports each item the finger crosses. endDrag clears
 * dragPosition and releases the parents, including the RecyclerView given to setmRecycleView.
 */
package com.tortarel.JustErp.lib.style.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.GridView;

/**
 * GridView that shows all its rows (for use inside a scrolling list) and lets an item be dragged
 * after a long press: each time the finger moves onto another item, onChange(from, to) is called
 * and the dragged position becomes "to".
 */
public class DragGridView extends GridView {

    public interface OnChanageListener {
        void onChange(int form, int to);
    }

    private OnChanageListener onChanageListener;
    private RecyclerView mRecycleView;
    private int downPosition = INVALID_POSITION;
    /**
     * INVALID_POSITION while no drag runs; otherwise the position last reported as the drag
     * target.
     */
    private int dragPosition = INVALID_POSITION;
    private float downX, downY;
    private final int touchSlop;

    /**
     * Fires after the long-press timeout unless cancelled first. Blocking interception in both
     * parents keeps them from scrolling away the rest of the gesture.
     */
    private final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            dragPosition = downPosition;
            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            getParent().requestDisallowInterceptTouchEvent(true);
            if (mRecycleView != null) {
                mRecycleView.requestDisallowInterceptTouchEvent(true);
            }
        }
    };

    public DragGridView(Context context) {
        this(context, null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.gridViewStyle);
    }

    public DragGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The list this grid sits in; it is kept from scrolling while an item is dragged.
     */
    public void setmRecycleView(RecyclerView recyclerView) {
        this.mRecycleView = recyclerView;
    }

    public void setOnChangeListener(OnChanageListener listener) {
        this.onChanageListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a huge size makes GridView measure all rows, so it never scrolls inside a
        // scrolling parent. The shift keeps the size clear of the two MeasureSpec mode bits.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                if (downPosition != INVALID_POSITION) {
                    postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Before a drag, movement past the slop on either axis is a scroll, not a long
                // press.
                if (dragPosition == INVALID_POSITION
                        && (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop)) {
                    removeCallbacks(longPressRunnable);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPressRunnable);
                // Returning true on release keeps the child from taking the lift as a click.
                if (dragPosition != INVALID_POSITION) {
                    endDrag();
                    return true;
                }
                break;
        }
        // True while dragging, so the rest of the gesture goes to onTouchEvent.
        return dragPosition != INVALID_POSITION || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If no child consumed the down, later events skip onInterceptTouchEvent and arrive only
        // here, so the long press is cancelled here too.
        if (dragPosition == INVALID_POSITION) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                    || (action == MotionEvent.ACTION_MOVE
                    && (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop))) {
                removeCallbacks(longPressRunnable);
            }
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Example: dragging from 1 onto 2 calls onChange(1, 2) and makes 2 the dragged
                // position; moving back onto 1 calls onChange(2, 1). Gaps give INVALID_POSITION
                // and are skipped, so the last position is kept.
                int position = pointToPosition((int) ev.getX(), (int) ev.getY());
                if (position != INVALID_POSITION && position != dragPosition) {
                    if (onChanageListener != null) {
                        onChanageListener.onChange(dragPosition, position);
                    }
                    dragPosition = position;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
        }
        return true;
    }

    /**
     * Called for UP and CANCEL alike, so the parents never stay locked.
     */
    private void endDrag() {
        dragPosition = INVALID_POSITION;
        getParent().requestDisallowInterceptTouchEvent(false);
        if (mRecycleView != null) {
            mRecycleView.requestDisallowInterceptTouchEvent(false);
        }
    }
}
