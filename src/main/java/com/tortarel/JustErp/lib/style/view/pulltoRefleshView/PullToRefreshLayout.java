/*
 * Pull gestures on the wrapped content drive a small state machine. While idle,
 * onInterceptTouchEvent claims a drag that starts at the top or, with load-more on, at the bottom.
 * onTouchEvent then moves the content by half the finger distance and shows a header or footer
 * hint. Release past triggerDistance switches to refreshing or loading, pins the content at that
 * offset and calls the listener; otherwise reset puts everything back. Touch handling stays off
 * until refreshFinish or loadmoreFinish returns the state to idle.
 */
package com.tortarel.JustErp.lib.style.view.pulltoRefleshView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Wraps one scrolling view (its first child). Pulling down past the top asks for a refresh,
 * pulling up past the end asks for more (while load-more is on); the caller ends either with
 * refreshFinish / loadmoreFinish.
 */
public class PullToRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    /** Result code for refreshFinish / loadmoreFinish: 0 succeeded. */
    public static final int SUCCEED = 0;

    private static final int STATE_IDLE = 0, STATE_REFRESHING = 1, STATE_LOADING = 2;

    private OnRefreshListener listener;
    private boolean canLoadMore = true;
    private int state = STATE_IDLE;
    private View contentView;
    private TextView headText;
    private TextView footText;
    private final int touchSlop;
    /**
     * 60dp in pixels, used as both the release threshold and the hint height; for example, 180px
     * at density 3.
     */
    private final int triggerDistance;
    private float downY, lastY;
    private float pullDistance;
    private boolean pulling;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (60 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child 0 is taken before the hints are added, and they go after it, so child 0 stays the
        // content.
        contentView = getChildAt(0);
        headText = hintView(Gravity.TOP);
        footText = hintView(Gravity.BOTTOM);
    }

    private TextView hintView(int gravity) {
        TextView tv = new TextView(getContext());
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.parseColor("#999999"));
        tv.setHeight(triggerDistance);
        tv.setVisibility(GONE);
        // FrameLayout gravity pins the header to the top edge and the footer to the bottom edge.
        addView(tv, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, triggerDistance, gravity));
        return tv;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    /**
     * Ends the refresh; the next pull-down can start a new one.
     */
    public void refreshFinish(int refreshResult) {
        // Only a refresh returns to idle here. Called during a load-more, it leaves the state
        // alone but still resets the view.
        if (state == STATE_REFRESHING) {
            state = STATE_IDLE;
        }
        reset();
    }

    /**
     * Ends the load-more.
     */
    public void loadmoreFinish(int loadResult) {
        if (state == STATE_LOADING) {
            state = STATE_IDLE;
        }
        reset();
    }

    private void reset() {
        pullDistance = 0;
        if (contentView != null) contentView.setTranslationY(0);
        if (headText != null) headText.setVisibility(GONE);
        if (footText != null) footText.setVisibility(GONE);
    }

    /**
     * Covers a layout that onFinishInflate did not set up, such as one built in code: it picks the
     * first child and adds the hints on first use.
     */
    private View content() {
        if (contentView == null) contentView = getChildAt(0);
        if (contentView != null && headText == null) {
            headText = hintView(Gravity.TOP);
            footText = hintView(Gravity.BOTTOM);
        }
        return contentView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        // When busy or empty, the content gets every event.
        if (content == null || state != STATE_IDLE) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // canScrollVertically(-1) false means the content is at its top;
                // canScrollVertically(1) false means it is at its bottom.
                if (dy > touchSlop && !content.canScrollVertically(-1)) {
                    pulling = true;
                } else if (dy < -touchSlop && canLoadMore && !content.canScrollVertically(1)) {
                    pulling = true;
                }
                if (pulling) {
                    // Resetting lastY here keeps the slop distance out of the pull.
                    lastY = ev.getY();
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = content();
        if (content == null || state != STATE_IDLE) return false;
        switch (ev.getActionMasked()) {
            // Reached only when no child consumed the down; claiming it delivers the moves here.
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The content follows at half the finger's speed: 360px of drag gives a
                // pullDistance of 180, enough to trigger at density 3.
                pullDistance += (ev.getY() - lastY) / 2;
                lastY = ev.getY();
                // With load-more off, an upward pull stops at zero.
                if (pullDistance < 0 && !canLoadMore) pullDistance = 0;
                content.setTranslationY(pullDistance);
                if (pullDistance > 0) {
                    headText.setVisibility(VISIBLE);
                    // The header text switches to its release prompt once the pull reaches the
                    // threshold.
                    headText.setText(pullDistance >= triggerDistance ? "释放立即刷新" : "下拉刷新");
                    footText.setVisibility(GONE);
                } else if (pullDistance < 0) {
                    footText.setVisibility(VISIBLE);
                    footText.setText(-pullDistance >= triggerDistance ? "释放立即加载" : "上拉加载更多");
                    headText.setVisibility(GONE);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Refresh is tested first, and the content is held at the threshold so the hint
                // stays visible. Without a listener, the state still stays busy until
                // refreshFinish.
                if (pullDistance >= triggerDistance) {
                    state = STATE_REFRESHING;
                    headText.setText("正在刷新...");
                    content.setTranslationY(triggerDistance);
                    if (listener != null) listener.onRefresh(this);
                } else if (-pullDistance >= triggerDistance && canLoadMore) {
                    state = STATE_LOADING;
                    footText.setText("正在加载...");
                    content.setTranslationY(-triggerDistance);
                    if (listener != null) listener.onLoadMore(this);
                } else {
                    // A short pull snaps back and hides the hints. pullDistance is zeroed only
                    // here and in the finish calls, so each pull starts from 0.
                    reset();
                }
                pulling = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
