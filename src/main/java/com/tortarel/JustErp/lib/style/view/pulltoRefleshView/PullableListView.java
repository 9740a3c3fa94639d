package com.tortarel.JustErp.lib.style.view.pulltoRefleshView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView for PullToRefreshLayout that also reports its total scroll offset in px.
 */
public class PullableListView extends ListView {

    /**
     * Told the list's scroll offset (px from the top of the first row) and the previous one.
     */
    public interface OnScrollListener {
        void onScroll(int scrollY, int oldScrollY);
    }

    private final SparseIntArray itemHeights = new SparseIntArray();
    private int lastScrollY = 0;

    public PullableListView(Context context) {
        super(context);
    }

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollListener(final OnScrollListener listener) {
        super.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                View first = view.getChildAt(0);
                if (first == null) return;
                for (int i = 0; i < view.getChildCount(); i++) {
                    itemHeights.put(firstVisibleItem + i, view.getChildAt(i).getHeight());
                }
                int scrollY = -first.getTop();
                for (int i = 0; i < firstVisibleItem; i++) {
                    scrollY += itemHeights.get(i, first.getHeight());
                }
                if (scrollY != lastScrollY) {
                    listener.onScroll(scrollY, lastScrollY);
                    lastScrollY = scrollY;
                }
            }
        });
    }
}
