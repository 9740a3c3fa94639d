/*
 * Shows a menu of NavInfo entries as settings rows, each with a name, a detail value, an optional
 * arrow, an optional check mark and an optional background colour. The list can be swapped with
 * changeListData, which redraws every row.
 */
package com.tortarel.JustErp.app.stallssync.huotong.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.model.NavInfo;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.List;

public class ErpSettingAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private BaseActivity mContext;
	private List<NavInfo> mMenuList;

	public ErpSettingAdapter(Context context , List<NavInfo> menuList) {
		this.mContext = (BaseActivity) context;
		this.mMenuList = menuList;
		inflater = mContext.getLayoutInflater();
	}

	@Override
	public int getCount() {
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
     * Replaces the list reference and redraws; the adapter reads the given list directly, so later
     * changes to it show on the next redraw.
     */
    public void changeListData(List<NavInfo> menuList){
        this.mMenuList = menuList;
        notifyDataSetChanged();
    }
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		NavInfo info = mMenuList.get(position);

		HoldView holdView = new HoldView();
		// A fresh row is inflated on every call; convertView is ignored, so the tag set below is
		// not read back here.
		View v = inflater.inflate(R.layout.layout_erp_setting_item, null);

        holdView.navImg = v.findViewById(R.id.floor_right_more);
        holdView.selectImg = v.findViewById(R.id.floor_right_select_img);
        holdView.navText = (TextView) v.findViewById(R.id.menu_item_name);
        holdView.infoText = (TextView) v.findViewById(R.id.menu_item_detail_info);

        //保存到Tag
        v.setTag(holdView);
        holdView.navText.setText(info.getText());
        holdView.infoText.setText(info.getValue());

        // Rows whose isSpt() is true get a pale cyan background, which a valid bgColor below
        // overrides.
        if (info.isSpt()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                v.setBackgroundColor(Color.parseColor("#AFEEEE"));                                                //淡青色
            }
        }

        // INVISIBLE rather than GONE keeps the arrow's space in the layout.
        if (info.isNav())
            holdView.navImg.setVisibility(View.VISIBLE);
        else
            holdView.navImg.setVisibility(View.INVISIBLE);

        if (info.isSelected()) {
            holdView.selectImg.setVisibility(View.VISIBLE);
        } else {
            holdView.selectImg.setVisibility(View.INVISIBLE);
        }

        // Color.parseColor throws IllegalArgumentException for a string it cannot read; the catch
        // prints it and the row keeps its earlier background.
        try {
			if (!StringUtil.isEmpty(info.getBgColor())) {
				String bgColor = info.getBgColor();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					v.setBackgroundColor(Color.parseColor(bgColor));

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return v;
	}

	class HoldView {
		public TextView infoText;

        public TextView navText;

        //导航
		public View navImg;
		public View selectImg; //对号
	}

}
