// Stand-in for MPAndroidChart 3.x (not served by any registry): the chart's drawing area, handed to value formatters.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {
    final RectF mContentRect = new RectF();

    public RectF getContentRect() {
        return mContentRect;
    }
}
