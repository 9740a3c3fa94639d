package com.tortarel.JustErp.lib.utils.com;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch drawn as a rounded track with a round thumb. A tap flips it and tells both
 * listeners; setState(boolean) and setState(boolean, true) tell only the SlideListener, setState(boolean,
 * false) none: a list row sets its state on every bind, which must not run a tap's work.
 */
public class SlideSwitch extends View {

    /** Listener told with the switch itself. */
    public interface SlideSwitchListener {
        void open(SlideSwitch slideSwitch);

        void close(SlideSwitch slideSwitch);
    }

    /** Listener told without arguments. */
    public interface SlideListener {
        void open();

        void close();
    }

    private static final int COLOR_ON = Color.parseColor("#3D8BFF");
    private static final int COLOR_OFF = Color.parseColor("#DDDDDD");

    private boolean isOpen = false;
    private SlideListener slideListener;
    private SlideSwitchListener slideSwitchListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SlideSwitch(Context context) {
        this(context, null);
    }

    public SlideSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    public void setSlideListener(SlideListener listener) {
        this.slideListener = listener;
    }

    public void setSlideSwitchListener(SlideSwitchListener listener) {
        this.slideSwitchListener = listener;
    }

    public boolean getState() {
        return isOpen;
    }

    /**
     * Sets the state and tells the SlideListener.
     */
    public void setState(boolean isOpen) {
        this.isOpen = isOpen;
        invalidate();
        if (slideListener != null) {
            if (isOpen) slideListener.open();
            else slideListener.close();
        }
    }

    /**
     * Sets the state; with notify true the SlideListener is told, as by setState(boolean).
     */
    public void setState(boolean isOpen, boolean notify) {
        if (notify) {
            setState(isOpen);
        } else {
            this.isOpen = isOpen;
            invalidate();
        }
    }

    @Override
    public boolean performClick() {
        isOpen = !isOpen;
        invalidate();
        notifyListeners();
        return super.performClick();
    }

    private void notifyListeners() {
        if (slideListener != null) {
            if (isOpen) slideListener.open();
            else slideListener.close();
        }
        if (slideSwitchListener != null) {
            if (isOpen) slideSwitchListener.open(this);
            else slideSwitchListener.close(this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = resolveSize((int) (50 * density), widthMeasureSpec);
        int height = resolveSize((int) (28 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) return;
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float radius = h / 2f;
        paint.setColor(isOpen ? COLOR_ON : COLOR_OFF);
        rect.set(left, top, left + w, top + h);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(Color.WHITE);
        float inset = h / 10f;
        float cx = isOpen ? left + w - radius : left + radius;
        canvas.drawCircle(cx, top + radius, radius - inset, paint);
    }
}
