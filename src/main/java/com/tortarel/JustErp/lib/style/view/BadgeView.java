/*
 * A TextView with a red rounded background that places itself in a FrameLayout over a target
 * view's top-right corner. setTargetView does the placing, and setBadgeCount sets the text and the
 * visibility.
 */
package com.tortarel.JustErp.lib.style.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Red count badge placed over the top-right corner of a target view. A count of 0 hides it.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Top-right FrameLayout params are set here, so the badge sits in the corner of whatever
        // frame it joins and setBadgeMargin can cast them.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
        setLayoutParams(lp);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        float density = getResources().getDisplayMetrics().density;
        // Padding in dp: at density 3, 5 dp and 1 dp become 15 px and 3 px.
        int padH = (int) (5 * density);
        int padV = (int) (1 * density);
        setPadding(padH, padV, padH, padV);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#F24848"));
        // 9 dp corners give a pill shape, or a near-circle for one digit.
        bg.setCornerRadius(9 * density);
        setBackground(bg);
    }

    public void setBadgeCount(int count) {
        setText(String.valueOf(count));
        // Only 0 hides the badge; negative counts are shown as they are.
        setVisibility(count == 0 ? GONE : VISIBLE);
    }

    /**
     * Margins in px inside the target's frame.
     */
    public void setBadgeMargin(int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        lp.leftMargin = left;
        lp.topMargin = top;
        lp.rightMargin = right;
        lp.bottomMargin = bottom;
        setLayoutParams(lp);
    }

    /**
     * Puts the badge over target: into target's parent when that is a FrameLayout, otherwise into
     * a new FrameLayout that takes target's place.
     */
    public void setTargetView(android.view.View target) {
        // Detaches from any earlier target first, so calling again moves the badge.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // A null or detached target leaves the badge removed from everything.
        if (target == null || !(target.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent instanceof FrameLayout) {
            parent.addView(this);
            return;
        }
        // The wrapper takes the target's index and layout params so the surrounding layout does
        // not change. For example, a target at index 2 of a LinearLayout is replaced by the
        // FrameLayout at index 2.
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetLp = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(getContext());
        parent.addView(container, index, targetLp);
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the target, so the badge is drawn on top of it.
        container.addView(this);
    }
}
