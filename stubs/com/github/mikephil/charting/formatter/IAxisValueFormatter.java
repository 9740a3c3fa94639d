// Stand-in for MPAndroidChart 3.x (not served by any registry): turns an axis value into its label.
package com.github.mikephil.charting.formatter;

public interface IAxisValueFormatter {
    String getFormattedValue(float value);
}
