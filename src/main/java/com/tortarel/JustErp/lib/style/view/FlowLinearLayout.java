package com.tortarel.JustErp.lib.style.view;

import android.content.Context;
import android.util.AttributeSet;

import com.tortarel.JustErp.lib.style.view.FlowLayout.FlowLayout;

/**
 * The same wrapping row layout as FlowLayout, under the name the category screens use.
 */
public class FlowLinearLayout extends FlowLayout {

    public FlowLinearLayout(Context context) {
        super(context);
    }

    public FlowLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
