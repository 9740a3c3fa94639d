/*
 * Lists distributors under header rows: type 0 shows a header string, and type 1 shows a
 * DrpModel's text with the flag value added in a coloured suffix when that value is positive. Each
 * type 1 row takes rounded corners from its isTop/isBottom place in its group, its selected state
 * from isSelected, and reports taps through the child click on tv_value.
 */
package com.tortarel.JustErp.app.stallssync.huotong.adapter;

import android.graphics.Color;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.model.DrpModel;
import com.tortarel.JustErp.app.stallssync.model.GroupItem;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.List;

public class ChooseDrpAdapter extends BaseMultiItemQuickAdapter<GroupItem, BaseViewHolder> {

    public ChooseDrpAdapter(List<GroupItem> data) {
        super(null);
        // Both item types use the same item_key layout and differ only in how convert fills it.
        addItemType(0, R.layout.item_key);
        addItemType(1, R.layout.item_key);

    }

    @Override
    protected void convert(BaseViewHolder helper, GroupItem item) {

        switch (item.getItemType()) {
            case 0:
                String alpha = (String) item.getData();
                helper.setText(R.id.tv_value, alpha);
                break;
            case 1:
                TextView tv_name = helper.getView(R.id.tv_value);
                DrpModel drpModel = (DrpModel) item.getData();
                // The plain text is set first so rows without a positive flag, including recycled
                // ones, show no suffix.
                helper.setText(R.id.tv_value, drpModel.text);
                TextView textView = helper.getView(R.id.tv_value);
                // The flag is parsed as a float and only values above zero add the suffix; for
                // "120.5" the text becomes the name followed by the bracketed amount, with only
                // the suffix coloured.
                if (StringUtil.toFloat(drpModel.flag) > 0) {
                    String str = " (欠款 " + drpModel.flag + ")";
                    tv_name.setText(drpModel.text + str);
                    StringUtil.setSignedTxtSpan(tv_name, 0, Color.parseColor("#ff0000"), 0, str);

                }
                // The first row of a group gets top corners and the last row gets bottom corners.
                // A row that is both, a group of one, gets all corners rounded, and inner rows get
                // a plain white background.
                if (item.isTop && !item.isBottom) {
                    textView.setBackgroundResource(R.drawable.shape_toproundconer_whitebg_8dp);
                } else if (!item.isTop && item.isBottom) {
                    textView.setBackgroundResource(R.drawable.shape_bottomroundconer_whitebg_8px);
                } else if (item.isTop && item.isBottom) {

                    textView.setBackgroundResource(R.drawable.shape_roundconer_whitebg_8px);
                } else {

                    textView.setBackgroundColor(Color.parseColor("#ffffff"));
                }
                helper.addOnClickListener(R.id.tv_value);
                helper.getView(R.id.tv_value).setSelected(item.isSelected);
                break;
        }
    }

}
