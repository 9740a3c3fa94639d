// Stand-in for MPAndroidChart 3.x (not served by any registry): the text drawn at the chart's lower right corner.
package com.github.mikephil.charting.components;

public class Description {
    private String text = "Description Label";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
