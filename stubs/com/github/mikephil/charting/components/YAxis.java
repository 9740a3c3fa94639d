// Stand-in for MPAndroidChart 3.x (not served by any registry): a y axis (left or right of the chart).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
