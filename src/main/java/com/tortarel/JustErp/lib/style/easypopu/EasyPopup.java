/*
 * Wraps one PopupWindow. The setters only store settings; apply creates the window once and copies
 * the settings into it. Each show method applies lazily, lays the dim, then shows. The dim is a
 * ColorDrawable added to the overlay of the dim view or of the Activity's root view. The dismiss
 * hook installed in apply removes that dim and then calls the caller's listener. mDimDrawable and
 * mDimTarget hold that single overlay between show and dismiss.
 */
package com.tortarel.JustErp.lib.style.easypopu;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * PopupWindow set up through a chain of setters and apply(). While it shows, the screen (or the
 * dim view) can be darkened with the dim colour at the dim value (0..1).
 */
public class EasyPopup {

    private PopupWindow mPopupWindow;
    private Context mContext;
    private View mContentView;
    /**
     * Passed to the window as they are, unless re-measuring replaces a WRAP_CONTENT value.
     */
    private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * -1 keeps the PopupWindow's default animation.
     */
    private int mAnimationStyle = -1;
    private boolean mOutsideTouchable = true;
    private boolean mFocusAndOutsideEnable = true;
    private boolean mBackgroundDimEnable = false;
    private int mDimColor = Color.BLACK;
    /**
     * Fraction of full opacity for the dim: 0.7 gives alpha (int)(255*0.7) = 178.
     */
    private float mDimValue = 0.7f;
    private ViewGroup mDimView;
    private boolean mNeedReMeasureWH = false;
    private PopupWindow.OnDismissListener mOnDismissListener;
    /**
     * Non-null only while a dim is applied. Its target is kept so that clearDim removes it from
     * the same overlay even if setDimView changes meanwhile.
     */
    private ColorDrawable mDimDrawable;
    private ViewGroup mDimTarget;

    public static EasyPopup create() {
        return new EasyPopup();
    }

    public EasyPopup setContext(Context context) {
        this.mContext = context;
        return this;
    }

    public EasyPopup setContentView(View contentView) {
        this.mContentView = contentView;
        return this;
    }

    public EasyPopup setContentView(Context context, int layoutId) {
        this.mContext = context;
        // Inflated with a null root, so the layout's own root layout params are not applied.
        this.mContentView = LayoutInflater.from(context).inflate(layoutId, null);
        return this;
    }

    public EasyPopup setWidth(int width) {
        this.mWidth = width;
        return this;
    }

    public EasyPopup setAnimationStyle(int animationStyle) {
        this.mAnimationStyle = animationStyle;
        return this;
    }

    public EasyPopup setOutsideTouchable(boolean outsideTouchable) {
        this.mOutsideTouchable = outsideTouchable;
        return this;
    }

    /**
     * false keeps the popup open on touches outside it.
     */
    public EasyPopup setFocusAndOutsideEnable(boolean focusAndOutsideEnable) {
        this.mFocusAndOutsideEnable = focusAndOutsideEnable;
        return this;
    }

    public EasyPopup setBackgroundDimEnable(boolean backgroundDimEnable) {
        this.mBackgroundDimEnable = backgroundDimEnable;
        return this;
    }

    public EasyPopup setDimColor(int dimColor) {
        this.mDimColor = dimColor;
        return this;
    }

    public EasyPopup setDimValue(float dimValue) {
        this.mDimValue = dimValue;
        return this;
    }

    /**
     * The view to darken instead of the whole screen.
     */
    public EasyPopup setDimView(ViewGroup dimView) {
        this.mDimView = dimView;
        return this;
    }

    /**
     * true sizes the popup to its content's measured size on apply().
     */
    public EasyPopup setNeedReMeasureWH(boolean needReMeasureWH) {
        this.mNeedReMeasureWH = needReMeasureWH;
        return this;
    }

    /**
     * Builds the PopupWindow from the settings; may be called again after changing them.
     */
    public EasyPopup apply() {
        // Falls back to the content view's context when setContext was never called.
        if (mContext == null && mContentView != null) {
            mContext = mContentView.getContext();
        }
        // The window and its dismiss hook are created once; later apply calls reuse them and only
        // refresh the settings.
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(mContext);
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    clearDim();
                    if (mOnDismissListener != null) {
                        mOnDismissListener.onDismiss();
                    }
                }
            });
        }
        mPopupWindow.setContentView(mContentView);
        int width = mWidth;
        int height = mHeight;
        if (mNeedReMeasureWH && mContentView != null) {
            // UNSPECIFIED lets the content measure to its natural size. Only WRAP_CONTENT
            // dimensions are replaced, so a MATCH_PARENT or fixed width stays as set.
            mContentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            if (width == ViewGroup.LayoutParams.WRAP_CONTENT) width = mContentView.getMeasuredWidth();
            if (height == ViewGroup.LayoutParams.WRAP_CONTENT) height = mContentView.getMeasuredHeight();
        }
        mPopupWindow.setWidth(width);
        mPopupWindow.setHeight(height);
        if (mAnimationStyle != -1) {
            mPopupWindow.setAnimationStyle(mAnimationStyle);
        }
        // Always focusable. Outside touches dismiss only when both mOutsideTouchable and
        // mFocusAndOutsideEnable are true.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(mOutsideTouchable && mFocusAndOutsideEnable);
        // With mFocusAndOutsideEnable false, the interceptor consumes a down outside the content
        // bounds and any ACTION_OUTSIDE, so outside taps cannot dismiss. Other touches return
        // false and reach the content.
        mPopupWindow.setTouchInterceptor(mFocusAndOutsideEnable ? null : new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int x = (int) event.getX();
                final int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        && (x < 0 || x >= v.getWidth() || y < 0 || y >= v.getHeight())) {
                    return true;
                }
                return event.getAction() == MotionEvent.ACTION_OUTSIDE;
            }
        });
        // Transparent background so only the content view is visible.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        // Unchecked cast: a T that does not match the view fails with ClassCastException at the
        // caller's assignment.
        return mContentView == null ? null : (T) mContentView.findViewById(id);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        // Read when the dismiss happens, so it may be set before or after apply.
        this.mOnDismissListener = listener;
    }

    public boolean isShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    public void dismiss() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Apply runs here only on the first show; settings changed after that take effect only
        // through an explicit apply.
        if (mPopupWindow == null) apply();
        addDim();
        mPopupWindow.showAtLocation(parent, gravity, x, y);
    }

    public void showAsDropDown(View anchor, int xOff, int yOff) {
        if (mPopupWindow == null) apply();
        addDim();
        mPopupWindow.showAsDropDown(anchor, xOff, yOff);
    }

    public void showAsDropDown(View anchor, int xOff, int yOff, int gravity) {
        if (mPopupWindow == null) apply();
        addDim();
        mPopupWindow.showAsDropDown(anchor, xOff, yOff, gravity);
    }

    private void addDim() {
        // Skips when dimming is off, or when a dim is already on, so repeated shows do not stack
        // layers.
        if (!mBackgroundDimEnable || mDimDrawable != null) return;
        ViewGroup target = mDimView;
        if (target == null) {
            Activity activity = activityOf(mContext);
            // With no Activity behind the context and no dim view, nothing is dimmed.
            if (activity == null) return;
            target = (ViewGroup) activity.getWindow().getDecorView().getRootView();
        }
        mDimDrawable = new ColorDrawable(mDimColor);
        // Bounds use the target's current size; a target not yet laid out has size 0 and shows no
        // dim.
        mDimDrawable.setBounds(0, 0, target.getWidth(), target.getHeight());
        mDimDrawable.setAlpha((int) (255 * mDimValue));
        target.getOverlay().add(mDimDrawable);
        mDimTarget = target;
    }

    private void clearDim() {
        if (mDimDrawable != null && mDimTarget != null) {
            mDimTarget.getOverlay().remove(mDimDrawable);
        }
        mDimDrawable = null;
        mDimTarget = null;
    }

    private static Activity activityOf(Context context) {
        // Unwraps ContextWrapper layers until an Activity turns up; returns null for an
        // application or other non-Activity context.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
