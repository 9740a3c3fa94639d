/*
 * Builds a popup list of text rows from a string array and shows it as a drop-down anchored to a
 * view. init inflates one row per string and keeps each row's clickable layout and text view in
 * maps keyed by its string. It wires click and long-click handlers that dismiss the popup and pass
 * the row's string back, then creates the EasyPopup with a dimmed background. init must run,
 * through a constructor or directly, before show or dismiss, since the popup field is only
 * assigned there.
 */
package com.tortarel.JustErp.lib.style.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortarel.JustErp.lib.style.R;
import com.tortarel.JustErp.lib.style.easypopu.EasyPopup;

import java.util.HashMap;
import java.util.Map;

public class RightSelectWindow {

    private EasyPopup chooseRightWindow;

    /**
     * Always uses the two-line top row layout.
     */
    public RightSelectWindow(Context activity, ViewGroup dimView, final OnItemClickListener itemClickListener, OnItemLongClickListener itemLongClickListener, String... strings) {
        init(activity, dimView, true, itemClickListener, itemLongClickListener, strings);
    }

    public RightSelectWindow(Context context, ViewGroup dimView, boolean isTowLine, OnItemClickListener itemClickListener, OnItemLongClickListener itemLongClickListener, String... strings) {
        init(context, dimView, isTowLine, itemClickListener, itemLongClickListener, strings);
    }

    /**
     * Leaves the popup unset; init must be called before any show or dismiss.
     */
    public RightSelectWindow() {

    }

    /**
     * Calling init again builds a new popup and clears both maps, so rows from the previous call
     * can no longer be reached through the getters.
     */
    public void init(final Context context, final ViewGroup dimView, final boolean isTowLine, final OnItemClickListener itemClickListener, final OnItemLongClickListener itemLongClickListener, String... strList) {
        final ViewGroup parentGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.popu_right_string_select, null);
        itemLayoutMap.clear();
        itemTextMap.clear();
        for (int i = 0; i < strList.length; i++) {
            View childView;
            // The first string gets a top layout chosen by isTowLine, the last gets a bottom
            // layout and the rest get a center layout. A single string gets only the top layout;
            // two strings get top, then bottom.
            if (i == 0) {
                if (isTowLine)
                    childView = LayoutInflater.from(context).inflate(R.layout.item_right_string_select_top, null);
                else
                    childView = LayoutInflater.from(context).inflate(R.layout.item_right_string_select_top2, null);

            } else if (i == strList.length - 1) {
                childView = LayoutInflater.from(context).inflate(R.layout.item_right_string_select_bottom, null);

            } else {
                childView = LayoutInflater.from(context).inflate(R.layout.item_right_string_select_center, null);

            }
            childView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView textView = childView.findViewById(R.id.tv_item);
            textView.setText(strList[i]);
            View layout_item = childView.findViewById(R.id.layout_item);

            // The string is stored as the tag so the shared handlers below can tell which row was
            // hit.
            layout_item.setTag(strList[i]);

            // Keyed by string, so a repeated string overwrites the earlier entry even though both
            // rows stay in the popup.
            itemLayoutMap.put(strList[i], layout_item);
            itemTextMap.put(strList[i], textView);

            layout_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener, a click neither dismisses the popup nor reports anything.
                    if (itemClickListener != null) {
                        // chooseRightWindow is read when the click happens, so it refers to the
                        // popup built by the latest init.
                        chooseRightWindow.dismiss();
                        String item = (String) v.getTag();
                        itemClickListener.onItemClick(item);
                    }
                }
            });
            layout_item.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemLongClickListener != null) {
                        chooseRightWindow.dismiss();
                        String item = (String) v.getTag();
                        itemLongClickListener.onItemClick(item);
                    }
                    // Returns false, so the long press is not reported as consumed.
                    return false;
                }
            });
            // Applied only to rows built after setOnLongClickListener, so it must be called before
            // init to take effect. It is attached to the text view, not the row layout.
            if (onLongClickListener != null) {
                textView.setOnLongClickListener(onLongClickListener);
            }
            parentGroup.addView(childView);
        }

        // Dims the area behind the popup with black at 0.4.
        chooseRightWindow = EasyPopup.create().setDimColor(Color.BLACK).setDimValue(0.4f).setBackgroundDimEnable(true)
                .setContext(context).setContentView(parentGroup).apply();
        if (dimView != null)
            chooseRightWindow.setDimView(dimView);
        chooseRightWindow.setNeedReMeasureWH(true);

        chooseRightWindow.apply();
    }

    public void show(View view, int x, int y) {
        chooseRightWindow.showAsDropDown(view, x, y);
    }

    public Map<String, View> getItemLayoutMap() {
        return itemLayoutMap;
    }

    private Map<String, View> itemLayoutMap = new HashMap<>();

    /**
     * Returns null when no row has this title.
     */
    public View getItemLayout(String title) {
        if (itemLayoutMap.containsKey(title))
            return itemLayoutMap.get(title);
        return null;
    }

    private Map<String, TextView> itemTextMap = new HashMap<>();

    public Map<String, TextView> getItemTextMap() {
        return itemTextMap;
    }

    public TextView getItemText(String title) {
        if (itemTextMap.containsKey(title))
            return itemTextMap.get(title);
        return null;
    }

    View.OnLongClickListener onLongClickListener;

    public void show(View view) {
        chooseRightWindow.showAsDropDown(view, 0, 0);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void show(View view, int x, int y, int gravity) {
        chooseRightWindow.showAsDropDown(view, x, y, gravity);
    }

    public void dismiss() {
        chooseRightWindow.dismiss();
    }

    public interface OnItemClickListener {
        void onItemClick(String item);
    }

    public interface OnItemLongClickListener {
        /**
         * Has the same method name as OnItemClickListener and is called with the row's string on a
         * long press.
         */
        void onItemClick(String item);
    }

    public void setOnLongClickListener(View.OnLongClickListener onLongClickListener) {
        this.onLongClickListener = onLongClickListener;
    }
}
