// Stand-in for FloatMenu (com.noober.menu, not served by any registry): a PopupWindow listing text items above a point.
package com.noober.menu;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class FloatMenu extends PopupWindow {
    private final Activity mActivity;
    private final View mAnchor;
    private final LinearLayout mList;
    private String[] mItems = new String[0];
    private String[] mValues = new String[0];
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onClick(View v, int position);
    }

    public FloatMenu(Activity activity, View anchor) {
        super(activity);
        mActivity = activity;
        mAnchor = anchor;
        mList = new LinearLayout(activity);
        mList.setOrientation(LinearLayout.VERTICAL);
        mList.setBackgroundColor(Color.WHITE);
        setContentView(mList);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void items(String... items) {
        mItems = items;
        mValues = new String[items.length];
        fill();
    }

    /** Shows value after the title of item position ("" or null shows the title alone). */
    public void value(int position, String value) {
        mValues[position] = value;
        fill();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /** Shows the list centred above the point (window coordinates). */
    public void show(Point point) {
        mList.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        showAtLocation(mAnchor, Gravity.TOP | Gravity.START,
                point.x - mList.getMeasuredWidth() / 2, point.y - mList.getMeasuredHeight());
    }

    private void fill() {
        mList.removeAllViews();
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, mActivity.getResources().getDisplayMetrics());
        for (int i = 0; i < mItems.length; i++) {
            final int position = i;
            TextView tv = new TextView(mActivity);
            tv.setText(mValues[i] == null || mValues[i].isEmpty() ? mItems[i] : mItems[i] + " " + mValues[i]);
            tv.setTextColor(Color.BLACK);
            tv.setPadding(pad * 2, pad, pad * 2, pad);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (mListener != null)
                        mListener.onClick(v, position);
                }
            });
            mList.addView(tv);
        }
    }
}
