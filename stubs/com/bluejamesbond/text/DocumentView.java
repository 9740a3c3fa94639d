// Stand-in for TextJustify-Android's DocumentView (com.bluejamesbond.text, not served by any registry): a text view that fades its text in.
package com.bluejamesbond.text;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class DocumentView extends TextView {
    private final DocumentLayoutParams mParams = new DocumentLayoutParams();
    private int mFadeInDuration;
    private int mFadeInStepDelay;
    private ITween mFadeInTween;

    /** Easing: value at time t of a change from b by c over duration d. */
    public interface ITween {
        float get(float t, float b, float c, float d);
    }

    public class DocumentLayoutParams {
        public void setTextColor(int color) {
            DocumentView.this.setTextColor(color);
        }

        public void setTextSize(int unit, float size) {
            DocumentView.this.setTextSize(unit, size);
        }

        // Qualified: inside a View the simple name means the annotation View.TextAlignment.
        public void setTextAlignment(com.bluejamesbond.text.style.TextAlignment alignment) {
            // The alignment argument is ignored. This stub always sets start gravity, while the
            // library lays the text out in the alignment it is given.
            setGravity(Gravity.START);
        }

        public void setLineHeightMultiplier(float multiplier) {
            setLineSpacing(0, multiplier);
        }

        public void setReverse(boolean reverse) {
            setTextDirection(reverse ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_INHERIT);
        }

        /** The view draws no debug guides; nothing to switch. */
        public void setDebugging(boolean debugging) {
        }
    }

    public DocumentView(Context context, int maxLines) {
        super(context);
        setMaxLines(maxLines);
    }

    public DocumentLayoutParams getDocumentLayoutParams() {
        return mParams;
    }

    public void setFadeInDuration(int duration) {
        mFadeInDuration = duration;
    }

    public void setFadeInAnimationStepDelay(int delay) {
        mFadeInStepDelay = delay;
    }

    public void setFadeInTween(ITween tween) {
        mFadeInTween = tween;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mFadeInDuration <= 0)
            return;
        ValueAnimator fade = ValueAnimator.ofFloat(0f, 1f).setDuration(mFadeInDuration);
        fade.setStartDelay(mFadeInStepDelay);
        if (mFadeInTween != null)
            fade.setInterpolator(new TimeInterpolator() {
                @Override
                public float getInterpolation(float input) {
                    return mFadeInTween.get(input * mFadeInDuration, 0f, 1f, mFadeInDuration);
                }
            });
        fade.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setAlpha((Float) animation.getAnimatedValue());
            }
        });
        setAlpha(0f);
        fade.start();
    }
}
