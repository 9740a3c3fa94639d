/*
 * Binds a list of NavInfo menu rows to recycled list-item views. Each row is either a separator
 * line or a text entry with an optional arrow, info icon and button. The constructor takes the
 * context as a BaseActivity: its layout inflater builds the rows, and its mSp settings store backs
 * the checkbox on one row. getView inflates a row and caches its child views in a HoldView tag on
 * first use, then on every call sets text, visibility and tags from the NavInfo at that position.
 * changeListData swaps in a new list and asks the list to redraw.
 */
package com.tortarel.JustErp.app.stallssync.huotong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.model.NavInfo;

import java.util.List;

public class MenuAdapter extends BaseAdapter {

    private BaseActivity mContext;
    private List<NavInfo> mMenuList;
    private LayoutInflater inflater;

    public MenuAdapter(Context context, List<NavInfo> menuList) {

        // The cast means any Context that is not a BaseActivity fails here with
        // ClassCastException; the activity is kept for its inflater and its mSp settings.
        this.mContext = (BaseActivity) context;
        this.mMenuList = menuList;

        inflater = mContext.getLayoutInflater();
    }

    @Override
    public int getCount() {
        // There is no null check, so the list passed to the constructor or to changeListData must
        // be non-null.
        return mMenuList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Keeps the caller's list reference itself, so later changes the caller makes to that list
     * appear on the next redraw; notifyDataSetChanged triggers the rebind.
     */
    public void changeListData(List<NavInfo> menuList) {
        mMenuList = menuList;
        this.notifyDataSetChanged();
    }

    /**
     * Cached child views of one row, stored as the row view's tag so a recycled row skips
     * findViewById.
     */
    class HoldView {
        public View lineView, navImg;
        public TextView navText;
        public View navView, infoImg;
        public Button navBtn;
        public CheckBox defaultDrpBox;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NavInfo info = mMenuList.get(position);
        HoldView holdView = new HoldView();
        // A recycled row already carries its HoldView tag, so the fresh holder made above is
        // replaced and no view is looked up again.
        if (convertView != null) {
            holdView = (HoldView) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.layout_stall_menu_item, null);
            holdView.lineView = convertView.findViewById(R.id.menu_item_line);
            holdView.navImg = convertView.findViewById(R.id.floor_right_more);
            holdView.navText = (TextView) convertView
                    .findViewById(R.id.menu_item_name);
            holdView.navView = convertView.findViewById(R.id.menu_item_txt);
            holdView.infoImg = convertView.findViewById(R.id.floor_right_info);
            holdView.navBtn = (Button) convertView
                    .findViewById(R.id.menu_item_name_btn);
            holdView.defaultDrpBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            convertView.setTag(holdView);
            final HoldView finalHoldView = holdView;
            // The listener is attached once per inflated row, not once per bind, and writes the
            // box's current state to the key_billing_default setting as the string "true" or
            // "false".
            holdView.defaultDrpBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.mSp.addJustSetting("key_billing_default", finalHoldView.defaultDrpBox.isChecked() + "");
                }
            });

        }
        // Separator rows show only the line and hide the whole text area.
        if (info.isSpt()) {
            holdView.lineView.setVisibility(View.VISIBLE);
            holdView.navView.setVisibility(View.GONE);
        } else {
            holdView.navText.setText(info.getText());
            // The row index is stored as a string tag on the text, and below on the info icon and
            // button, so it can be read back from the view.
            holdView.navText.setTag(position + "");
            if (info.getText() != null) {
                // The checkbox appears only on the row whose text is exactly "散客", and its tick is
                // restored from the same setting the listener writes, matching "true" in any
                // letter case.
                holdView.defaultDrpBox.setVisibility(info.getText().equals("散客") ? View.VISIBLE : View.GONE);
                holdView.defaultDrpBox.setChecked(mContext.mSp.getJustSetting("key_billing_default").equalsIgnoreCase("true"));
            }
            if (info.isNav()) {
                // INVISIBLE keeps the arrow's space in the layout, unlike the GONE used for the
                // info views below.
                holdView.navImg.setVisibility(View.VISIBLE);
            } else {
                holdView.navImg.setVisibility(View.INVISIBLE);
            }

            // Info rows also show a button repeating the row's text, and both the icon and the
            // button are tagged with the row index.
            if (info.isInfo()) {
                holdView.infoImg.setVisibility(View.VISIBLE);
                holdView.navBtn.setVisibility(View.VISIBLE);
                holdView.infoImg.setTag(position + "");
                holdView.navBtn.setText(info.getText());
                holdView.navBtn.setTag(position + "");
            } else {
                holdView.infoImg.setVisibility(View.GONE);
                holdView.navBtn.setVisibility(View.GONE);
            }
            // Both visibilities are reset here because a recycled view may previously have been a
            // separator row.
            holdView.lineView.setVisibility(View.GONE);
            holdView.navView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

}
