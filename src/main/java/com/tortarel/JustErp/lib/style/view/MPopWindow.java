/*
 * Wraps an Android PopupWindow around a caller-supplied content view and ties it to an activity
 * whose window is dimmed while the popup shows. Each constructor stores the view and activity,
 * then initPop builds the popup: full width and wrap height, or the view's own measured size when
 * rect is true. Every show method first writes a window alpha to the activity, then shows the
 * popup at a location or below an anchor. Any dismissal restores alpha 1 and then notifies the
 * MissListener. Call setAlpha before a show method, because the alpha is read only at show time.
 */
package com.tortarel.JustErp.lib.style.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.PopupWindowCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.tortarel.JustErp.lib.style.R;
import com.tortarel.JustErp.lib.utils.Animator;

public class MPopWindow {

	/**
	 * Created once in initPop, which every constructor calls, so it is non-null in every public
	 * method.
	 */
	private PopupWindow popupWindow;
	/**
	 * Called from the popup's dismiss listener after the activity window's alpha has been reset to
	 * 1.
	 */
	MissListener missListener;
	/**
	 * Activity whose window attributes every show and dismiss path reads and writes, so it must
	 * not be null.
	 */
	public Activity ctt;
	public View view;
	/* 背景透明度 */
	private float alpha = 0.6f;
	/**
	 * When true, initPop sizes the popup to the content view's measured size instead of full
	 * width.
	 */
	private boolean rect = false;
	/**
	 * Child with id layout_content; it stays null when absent, and the drop-down slide animation
	 * is then skipped.
	 */
	View contentLayout;

	public interface MissListener {
		void onMiss();
	}

	public MPopWindow(View view, Activity ctt) {
		this.view = view;
		this.ctt = ctt;
		initPop();
	}


	/**
	 * rect is assigned before initPop because initPop reads it to choose the popup size.
	 */
	public MPopWindow(View view, Activity ctt, boolean rect) {
		this.view = view;
		this.ctt = ctt;
		this.rect = rect;
		initPop();
	}


	public View findViewById(int id) {
		return view.findViewById(id);
	}

	public PopupWindow getPopupWindow() {
		return popupWindow;
	}

	/**
	 * Only later show calls read this value; a popup already showing keeps its current dimming.
	 */
	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	@SuppressWarnings("deprecation")
	private void initPop() {
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable, a non-null background and outside touchability together let a back press or
		// an outside touch dismiss the popup.
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		if (rect) {
			// (1 << 30) - 1 is the largest size a MeasureSpec can hold, so AT_MOST with it lets
			// the view report its natural wrap size in both directions.
			int sSpec1 = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1,

					View.MeasureSpec.AT_MOST);

			int sSpec2 = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1,

					View.MeasureSpec.AT_MOST);
			view.measure(sSpec1, sSpec2);
			final int mWidth = view.getMeasuredWidth();
			final int mHeight = view.getMeasuredHeight();
			popupWindow.setWidth(mWidth);
			popupWindow.setHeight(mHeight);
			System.out.println("Egos" + mWidth + " ===" + mHeight);
		}

		// This listener also runs on dismissals the platform triggers, such as an outside touch,
		// so the alpha reset must live here as well.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = ctt.getWindow().getAttributes();
				lp.alpha = 1f;
				ctt.getWindow().setAttributes(lp);
				if (missListener != null)
					missListener.onMiss();
			}
		});

		dismiss();

		// view_dismiss is optional; when the content contains it, a tap on it closes the popup
		// through dismiss().
		View dismiss = view.findViewById(R.id.view_dismiss);
		contentLayout = view.findViewById(R.id.layout_content);
		if (dismiss != null)
			dismiss.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MPopWindow.this.dismiss();
				}
			});

	}

	public void setAnimationStyle(int animationStyle) {
		popupWindow.setAnimationStyle(animationStyle);
	}

	/**
	 * The isShowing guard turns a repeat call, or a call before any show, into a no-op;
	 * popupWindow.dismiss() fires the listener set in initPop, which notifies missListener.
	 */
	public void dismiss() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			WindowManager.LayoutParams lp = ctt.getWindow().getAttributes();
			lp.alpha = 1f;
			ctt.getWindow().setAttributes(lp);
		}

	}

	public void setOutsideTouchable(Boolean touchable) {
		popupWindow.setOutsideTouchable(touchable);
	}

	public void setFocusable(Boolean touchable) {
		popupWindow.setFocusable(touchable);
	}

	public boolean isShowing() {
		return popupWindow.isShowing();
	}

	/**
	 * Forces the bottom enter/exit animation, replacing any style given earlier to
	 * setAnimationStyle, and pins the popup to the bottom with no offset.
	 */
	public void showPop() {
		if (popupWindow.getAnimationStyle() != R.style.anim_bottom_enter_exit)
			popupWindow.setAnimationStyle(R.style.anim_bottom_enter_exit);
		WindowManager.LayoutParams lp = ctt.getWindow().getAttributes();
		lp.alpha = alpha;
		ctt.getWindow().setAttributes(lp);
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	public void showPop(View parent, int gravity, int x, int y) {
		if (popupWindow.getAnimationStyle() != R.style.anim_bottom_enter_exit)
			popupWindow.setAnimationStyle(R.style.anim_bottom_enter_exit);
		WindowManager.LayoutParams lp = ctt.getWindow().getAttributes();
		lp.alpha = alpha;
		ctt.getWindow().setAttributes(lp);
		popupWindow.showAtLocation(parent, gravity, x, y);
	}

	/**
	 * A style of 0 keeps whatever animation style the popup already has.
	 */
	public void showPop(View parent, int gravity, int x, int y, int style) {
		if (style != 0)
			popupWindow.setAnimationStyle(style);
		WindowManager.LayoutParams lp = ctt.getWindow().getAttributes();
		lp.alpha = alpha;
		ctt.getWindow().setAttributes(lp);
		popupWindow.showAtLocation(parent, gravity, x, y);
	}

	public void showAsDropDown(View anchor, int offsetX, int offsetY, int gravity) {
		WindowManager.LayoutParams lp = ctt.getWindow().getAttributes();
		lp.alpha = alpha;
		ctt.getWindow().setAttributes(lp);
		// With overlap enabled, the popup is laid over the anchor instead of starting below it.
		PopupWindowCompat.setOverlapAnchor(popupWindow, true);
		PopupWindowCompat.showAsDropDown(popupWindow, anchor, offsetX, offsetY, gravity);

		// The listener waits for layout because contentLayout's height is 0 before then, and it
		// removes itself so the slide runs once per show, not on each later relayout.
		view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
									   int oldLeft, int oldTop, int oldRight, int oldBottom) {
				v.removeOnLayoutChangeListener(this);
				if (contentLayout != null)
					Animator.translate(contentLayout, 0, 0, -contentLayout.getHeight(), 0, 300);
			}
		});
	}

	/**
	 * Unlike the overload above, this one runs no slide-in animation on contentLayout.
	 */
	public void showAsDropDown(View anchor, int offsetX, int offsetY, int gravity, int style) {
		if (style != 0)
			popupWindow.setAnimationStyle(style);
		WindowManager.LayoutParams lp = ctt.getWindow().getAttributes();
		lp.alpha = alpha;
		ctt.getWindow().setAttributes(lp);
		PopupWindowCompat.setOverlapAnchor(popupWindow, true);
		PopupWindowCompat.showAsDropDown(popupWindow, anchor, offsetX, offsetY, gravity);
	}

	/**
	 * Sets the window alpha to 1, so this overload never dims, whatever the alpha field holds.
	 */
	public void showAsDropDown(View anchor) {
		WindowManager.LayoutParams lp = ctt.getWindow().getAttributes();
		lp.alpha = 1;
		ctt.getWindow().setAttributes(lp);
		popupWindow.showAsDropDown(anchor);

		view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
									   int oldLeft, int oldTop, int oldRight, int oldBottom) {
				v.removeOnLayoutChangeListener(this);
				if (contentLayout != null)
					Animator.translate(contentLayout, 0, 0, -contentLayout.getHeight(), 0, 300);
			}
		});
	}

	/**
	 * Dims with the alpha argument instead of the field; for example, 0.3 darkens the activity
	 * more than the default 0.6.
	 */
	public void showAsDropDown(View anchor, float alpha) {
		WindowManager.LayoutParams lp = ctt.getWindow().getAttributes();
		lp.alpha = alpha;
		ctt.getWindow().setAttributes(lp);
		popupWindow.showAsDropDown(anchor);
		view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
									   int oldLeft, int oldTop, int oldRight, int oldBottom) {
				v.removeOnLayoutChangeListener(this);
				if (contentLayout != null)
					Animator.translate(contentLayout, 0, 0, -contentLayout.getHeight(), 0, 300);
			}
		});
	}

	public void showToast(String s) {
		Toast toast = Toast.makeText(ctt, s, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Replaces any earlier listener; passing null stops dismiss notifications.
	 */
	public void setMissListener(MissListener missListener) {
		this.missListener = missListener;
	}

}
