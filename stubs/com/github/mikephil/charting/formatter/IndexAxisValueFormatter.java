// Stand-in for MPAndroidChart 3.x (not served by any registry): an axis formatter for index positions; without a label list every label is empty.
package com.github.mikephil.charting.formatter;

public class IndexAxisValueFormatter implements IAxisValueFormatter {
    @Override
    public String getFormattedValue(float value) {
        return "";
    }
}
