// Stand-in for MPAndroidChart 3.x (not served by any registry): a view that draws the bars of its data with value labels, x labels from the axis formatter, a left y axis, and the marker over a tapped bar.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.List;

public class BarChart extends View {
    private static final int Y_LABEL_COUNT = 6;
    private static final int MAX_X_LABELS = 6;

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    /**
     * Kept only so callers can configure it; onDraw never draws a right axis, while MPAndroidChart
     * draws one by default.
     */
    private final YAxis mAxisRight = new YAxis();
    /**
     * The legend is never drawn here, unlike MPAndroidChart, which draws it by default.
     */
    private final Legend mLegend = new Legend();
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat mAxisFormat = new DecimalFormat("###,###,###,##0.##");
    private final float mDensity;
    private Description mDescription = new Description();
    private BarData mData;
    private MarkerView mMarker;
    private Highlight mHighlight;
    private boolean mTouchEnabled = true;
    /**
     * The drag, scale and pinch-zoom flags are stored but never read, so this chart cannot pan or
     * zoom, while MPAndroidChart can.
     */
    private boolean mDragEnabled = true;
    private boolean mScaleEnabled = true;
    private boolean mPinchZoom = false;
    /**
     * Bar shadows and borders are never drawn, whatever these flags say, unlike in MPAndroidChart.
     */
    private boolean mDrawBarShadow = false;
    private boolean mDrawBorders = false;
    private boolean mDrawGridBackground = false;
    private int mGridBackgroundColor = 0xFFF0F0F0;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        mPaint.setTextSize(10 * mDensity);
    }

    public void setData(BarData data) {
        mData = data;
        mHighlight = null;
        invalidate();
    }

    public BarData getData() {
        return mData;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setDescription(Description desc) {
        mDescription = desc;
    }

    public void setMarker(MarkerView marker) {
        mMarker = marker;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        mGridBackgroundColor = color;
    }

    /** The bars are drawn at once; no animation is shown. */
    public void animateX(int durationMillis) {
        invalidate();
    }

    private List<BarEntry> entries() {
        return mData == null || mData.getDataSet() == null ? null : mData.getDataSet().getValues();
    }

    private float xMin() {
        float min = Float.MAX_VALUE;
        for (BarEntry e : entries()) {
            min = Math.min(min, e.getX());
        }
        return min - mData.getBarWidth() / 2f;
    }

    private float xMax() {
        float max = -Float.MAX_VALUE;
        for (BarEntry e : entries()) {
            max = Math.max(max, e.getX());
        }
        return max + mData.getBarWidth() / 2f;
    }

    private float yMin() {
        float min = 0;
        for (BarEntry e : entries()) {
            min = Math.min(min, e.getY());
        }
        return mAxisLeft.getAxisMinimum(min);
    }

    private float yMax(float yMin) {
        float max = yMin;
        for (BarEntry e : entries()) {
            max = Math.max(max, e.getY());
        }
        return max == yMin ? yMin + 1 : max + (max - yMin) * 0.1f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        List<BarEntry> entries = entries();
        if (entries == null || entries.isEmpty()) {
            return;
        }
        float xMin = xMin(), xMax = xMax(), yMin = yMin(), yMax = yMax(yMin);
        float textH = mPaint.getTextSize();
        float labelW = mAxisLeft.isEnabled() ? mPaint.measureText(mAxisFormat.format(yMax)) + 6 * mDensity : 0;
        boolean xBottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        RectF c = mViewPortHandler.getContentRect();
        c.set(getPaddingLeft() + labelW, getPaddingTop() + textH * (xBottom ? 1.5f : 3f),
                getWidth() - getPaddingRight() - 4 * mDensity, getHeight() - getPaddingBottom() - textH * (xBottom ? 2f : 0.5f));
        if (c.width() <= 0 || c.height() <= 0) {
            return;
        }
        mPaint.setStyle(Paint.Style.FILL);
        if (mDrawGridBackground) {
            mPaint.setColor(mGridBackgroundColor);
            canvas.drawRect(c, mPaint);
        }
        float halfBar = mData.getBarWidth() / 2f;
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < entries.size(); i++) {
            BarEntry e = entries.get(i);
            float left = px(e.getX() - halfBar, xMin, xMax, c), right = px(e.getX() + halfBar, xMin, xMax, c);
            float top = py(Math.max(e.getY(), 0), yMin, yMax, c), bottom = py(Math.min(e.getY(), 0), yMin, yMax, c);
            boolean high = mHighlight != null && mHighlight.getX() == e.getX();
            mPaint.setColor(high ? mData.getDataSet().getHighLightColor() : mData.getDataSet().getColor());
            canvas.drawRect(left, top, right, bottom, mPaint);
            String value = mData.getValueFormatter().getFormattedValue(e.getY(), e, 0, mViewPortHandler);
            mPaint.setColor(mData.getDataSet().getValueTextColor());
            canvas.drawText(value, (left + right) / 2f, top - 3 * mDensity, mPaint);
        }
        // Only labels are drawn for the x axis; the axis line and grid lines that MPAndroidChart
        // draws by default are left out.
        if (mXAxis.isEnabled()) {
            drawXLabels(canvas, entries, xMin, xMax, c, xBottom);
        }
        if (mAxisLeft.isEnabled()) {
            drawLeftAxis(canvas, yMin, yMax, c);
        }
        if (mDescription != null && mDescription.getText() != null && !mDescription.getText().isEmpty()) {
            mPaint.setTextAlign(Paint.Align.RIGHT);
            mPaint.setColor(mXAxis.getTextColor());
            canvas.drawText(mDescription.getText(), c.right, getHeight() - getPaddingBottom() - 2 * mDensity, mPaint);
        }
        if (mHighlight != null && mMarker != null) {
            for (BarEntry e : entries) {
                if (e.getX() == mHighlight.getX()) {
                    mMarker.refreshContent(e, mHighlight);
                    mMarker.draw(canvas, px(e.getX(), xMin, xMax, c), py(Math.max(e.getY(), 0), yMin, yMax, c));
                    break;
                }
            }
        }
    }

    private void drawXLabels(Canvas canvas, List<BarEntry> entries, float xMin, float xMax, RectF c, boolean bottom) {
        IAxisValueFormatter formatter = mXAxis.getValueFormatter();
        float first = entries.get(0).getX(), last = entries.get(entries.size() - 1).getX();
        float step = Math.max(mXAxis.getGranularity(), (float) Math.ceil((last - first + 1) / MAX_X_LABELS));
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(mXAxis.getTextColor());
        float y = bottom ? c.bottom + mPaint.getTextSize() * 1.3f : c.top - mPaint.getTextSize() * 1.6f;
        for (float x = first; x <= last; x += step) {
            String label = formatter != null ? formatter.getFormattedValue(x) : mAxisFormat.format(x);
            canvas.drawText(label, px(x, xMin, xMax, c), y, mPaint);
        }
    }

    private void drawLeftAxis(Canvas canvas, float yMin, float yMax, RectF c) {
        // The axis line and grid lines use the text color here, while MPAndroidChart gives each
        // its own color, gray by default.
        mPaint.setColor(mAxisLeft.getTextColor());
        if (mAxisLeft.isDrawAxisLineEnabled()) {
            canvas.drawLine(c.left, c.top, c.left, c.bottom, mPaint);
        }
        mPaint.setTextAlign(Paint.Align.RIGHT);
        // The six labels split the range evenly without rounding to whole steps, unlike
        // MPAndroidChart, which picks rounded intervals.
        for (int i = 0; i < Y_LABEL_COUNT; i++) {
            float v = yMin + (yMax - yMin) * i / (Y_LABEL_COUNT - 1);
            float y = py(v, yMin, yMax, c);
            if (mAxisLeft.isDrawGridLinesEnabled()) {
                canvas.drawLine(c.left, y, c.right, y, mPaint);
            }
            canvas.drawText(mAxisFormat.format(v), c.left - 3 * mDensity, y + mPaint.getTextSize() / 3f, mPaint);
        }
    }

    private static float px(float x, float xMin, float xMax, RectF c) {
        return c.left + (x - xMin) / (xMax - xMin) * c.width();
    }

    private static float py(float y, float yMin, float yMax, RectF c) {
        return c.bottom - (y - yMin) / (yMax - yMin) * c.height();
    }

    /** A tap highlights the bar under it (or clears the highlight when tapped again or off the bars). */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        List<BarEntry> entries = entries();
        if (!mTouchEnabled || entries == null || entries.isEmpty()) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            RectF c = mViewPortHandler.getContentRect();
            float xMin = xMin(), xMax = xMax();
            float x = xMin + (event.getX() - c.left) / c.width() * (xMax - xMin);
            Highlight h = null;
            for (BarEntry e : entries) {
                if (Math.abs(e.getX() - x) <= mData.getBarWidth() / 2f) {
                    h = new Highlight(e.getX(), e.getY(), 0);
                }
            }
            mHighlight = h != null && mHighlight != null && mHighlight.getX() == h.getX() ? null : h;
            invalidate();
        }
        return true;
    }
}
