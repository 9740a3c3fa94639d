/*
 * GridView that measures itself tall enough for all its rows instead of a scrollable viewport; the
 * constructors only pass through.
 */
package com.tortarel.JustErp.lib.utils.com;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class JstGridView extends GridView {
    public JstGridView(Context context) {
        super(context);
    }

    public JstGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JstGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public JstGridView(Context context, AttributeSet attrs, int defStyleAttr,
                       int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps the size in 30 bits, which Integer.MAX_VALUE >> 2 fits. In AT_MOST
        // mode GridView grows its height row by row up to that limit.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
