// Stand-in for MPAndroidChart 3.x (not served by any registry): the legend's settings (this stand-in draws no legend).
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class Legend {
    public enum LegendForm {
        SQUARE, CIRCLE
    }

    private LegendForm mShape = LegendForm.SQUARE;
    private float mFormSize = 8f;
    private int mTextColor = Color.BLACK;

    public void setForm(LegendForm shape) {
        mShape = shape;
    }

    public void setFormSize(float size) {
        mFormSize = size;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }
}
