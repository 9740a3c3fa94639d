/*
 * Static helpers that build an animator on a target, give it a DecelerateInterpolator with factor
 * 1, start it at once and return it, so the caller can attach listeners or cancel it. Effects on
 * one property return a single ObjectAnimator. Effects on two properties return an AnimatorSet
 * whose two children run together under the set's shared duration and interpolator.
 */
package com.tortarel.JustErp.lib.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class Animator {

    /**
     * Uses a fixed 300 ms duration; the overload below takes the duration as a parameter instead.
     */
    public static ObjectAnimator rotate(Object target, float start, float end) {
        ObjectAnimator zoomInOut = ObjectAnimator.ofFloat(target, "rotation", start, end);
        zoomInOut.setInterpolator(new DecelerateInterpolator(1f));
        zoomInOut.setDuration(300);
        zoomInOut.start();
        return zoomInOut;
    }

    public static ObjectAnimator rotate(Object target, float start, float end, int duration) {
        ObjectAnimator zoomInOut = ObjectAnimator.ofFloat(target, "rotation", start, end);
        zoomInOut.setInterpolator(new DecelerateInterpolator(1f));
        zoomInOut.setDuration(duration);
        zoomInOut.start();
        return zoomInOut;
    }

    /**
     * Animates the absolute x and y properties rather than translationX and translationY, so start
     * and end values are positions within the parent; for example, endX 0 puts the view at the
     * parent's left edge.
     */
    public static AnimatorSet translate(Object target, float startX, float endX, float startY, float endY, int duration) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new DecelerateInterpolator(1f));
        animatorSet.setDuration(duration);
        ObjectAnimator TranslationX = ObjectAnimator.ofFloat(target, "x", startX, endX);
        ObjectAnimator TranslationY = ObjectAnimator.ofFloat(target, "y", startY, endY);
        animatorSet.playTogether(TranslationX, TranslationY);
        animatorSet.start();
        return animatorSet;
    }

    /**
     * A pivot of -1 picks the center from the current size, so a width of 200 gives pivotX 100.
     * Before layout the size is 0, so the pivot lands at the top-left corner.
     */
    public static AnimatorSet scale(View target, float scaleXStart, float scaleXEnd, float scaleYStart, float scaleYEnd, float pivotX, float pivotY, int duration) {
        // 缩放中心，-1 表示使用控件中心
        if (pivotX != -1) target.setPivotX(pivotX);
        else target.setPivotX(target.getWidth() * 0.5f);
        if (pivotY != -1) target.setPivotY(pivotY);
        else target.setPivotY(target.getHeight() * 0.5f);

        AnimatorSet zoomInOut = new AnimatorSet();
        zoomInOut.setInterpolator(new DecelerateInterpolator(1f));
        zoomInOut.setDuration(duration);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, "scaleX", scaleXStart, scaleXEnd);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, "scaleY", scaleYStart, scaleYEnd);
        zoomInOut.playTogether(scaleX, scaleY);
        zoomInOut.start();
        return zoomInOut;
    }

    public static ObjectAnimator alpha(Object target, float start, float end, int duration) {
        ObjectAnimator zoomInOut = ObjectAnimator.ofFloat(target, "alpha", start, end);
        zoomInOut.setInterpolator(new DecelerateInterpolator(1f));
        zoomInOut.setDuration(duration);
        zoomInOut.start();
        return zoomInOut;
    }
}
