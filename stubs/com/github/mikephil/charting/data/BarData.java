// Stand-in for MPAndroidChart 3.x (not served by any registry): the data of a bar chart: one data set, the bar width (in x units) and the bar label formatter.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.DefaultValueFormatter;

public class BarData {
    private final BarDataSet mDataSet;
    private float mBarWidth = 0.85f;
    private DefaultValueFormatter mValueFormatter = new DefaultValueFormatter(1);

    public BarData(BarDataSet dataSet) {
        mDataSet = dataSet;
    }

    public BarDataSet getDataSet() {
        return mDataSet;
    }

    public void setBarWidth(float barWidth) {
        mBarWidth = barWidth;
    }

    public float getBarWidth() {
        return mBarWidth;
    }

    public void setValueFormatter(DefaultValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public DefaultValueFormatter getValueFormatter() {
        return mValueFormatter;
    }
}
