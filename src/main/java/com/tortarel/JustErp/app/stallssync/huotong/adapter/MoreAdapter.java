/*
 * Renders "more" menu entries from GroupItem objects of two kinds, each with its own layout: type
 * 0 is a group heading and type 1 is an entry. For an entry, convert reads the data string as the
 * entry's name and decides whether it is enabled from the activity's mSp visibility settings and
 * BillingDataManager's showCheckStock flag. Disabled entries are dimmed. The name is mapped in two
 * steps to an icon resource, and some entries get a supplier-specific icon when MainActivity.type
 * is Type.SUPPLIER. The name is also set as the entry's tag, and the entry is registered for child
 * clicks.
 */
package com.tortarel.JustErp.app.stallssync.huotong.adapter;

import android.graphics.Color;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.app.stallssync.MainActivity;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.huotong.BillingDataManager;
import com.tortarel.JustErp.app.stallssync.model.GroupItem;
import com.tortarel.JustErp.app.stallssync.model.Type;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.utils.StringUtil;

public class MoreAdapter extends BaseMultiItemQuickAdapter<GroupItem, BaseViewHolder> {

    /**
     * Starts with no data; both item types are registered here so each type has a layout before
     * binding.
     */
    public MoreAdapter() {
        super(null);
        addItemType(0, R.layout.item_more_group);
        addItemType(1, R.layout.item_more);
    }

    @Override
    protected void convert(BaseViewHolder helper, GroupItem item) {
        // Both kinds expect getData() to return a String; any other type throws ClassCastException
        // here.
        String data = (String) item.getData();
        if (item.getItemType() == 0) {
            helper.setText(R.id.tv_item_group, data);
        } else {
            // An entry is enabled only when its own key "@更多-<name>" is shown and the parent key
            // "@更多" is also shown, so the parent setting overrides the per-entry one.
            boolean bool = ((BaseActivity) mContext).mSp.isShow("@更多" + "-" + data);
            boolean mbool = ((BaseActivity) mContext).mSp.isShow("@更多");
            if (mbool == false) bool = false;
            // The stock entry is also disabled when BillingDataManager's showCheckStock flag is
            // false, whatever the settings say.
            if ("查看库存".equalsIgnoreCase(data)) {
                if (BillingDataManager.getInstance().showCheckStock == false) {
                    bool = false;
                }
            }
            // Disabled entries are drawn at 40% opacity, but the click listener below is still
            // added, so any blocking of disabled entries has to happen in the click handler.
            helper.setAlpha(R.id.layout_item, bool ? 1.0f : 0.4f);
            // Entries with a null or empty name get a transparent background; named entries get
            // white.
            helper.getView(R.id.layout_item).setBackgroundColor(!StringUtil.isEmpty(data) ? Color.parseColor("#ffffff") : Color.TRANSPARENT);
            // Nothing else is bound for a null name, and the string switch below would throw
            // NullPointerException on null.
            if (data != null) {
                // The tag holds the name so the click handler can tell which entry was tapped.
                helper.setTag(R.id.layout_item, data);
                helper.addOnClickListener(R.id.layout_item);

                helper.setText(R.id.tv_item, data);
                // The first step maps the name to an index from 0 to 12; names not listed give -1.
                int icon_res = 0;
                switch (data) {
                    case "销售单":
                        icon_res = 0;
                        break;
                    case "进货单":
                        icon_res = 1;
                        break;
                    case "商品管理":
                        icon_res = 2;
                        break;
                    case "查看库存":
                        icon_res = 3;
                        break;
                    case "缺货报表":
                        icon_res = 4;
                        break;
                    case "客户管理":
                        icon_res = 5;
                        break;
                    case "员工管理":
                        icon_res = 6;
                        break;
                    case "账单":
                        icon_res = 7;
                        break;
                    case "设置":
                        icon_res = 8;
                        break;
                    case "消息":
                        icon_res = 9;
                        break;
                    case "销量报表":
                        icon_res = 10;
                        break;
                    case "综合报表":
                        icon_res = 11;
                        break;
                    case "交易流水":
                        icon_res = 12;
                        break;
                    default:
                        icon_res = -1;
                        break;
                }
                int res = 0;
                // The second step maps the index to a drawable; -1 matches no case and leaves res
                // at 0. Example: "账单" gives 7, which selects zhangdan_sp for a supplier and the
                // mipmap zhangdan otherwise.
                switch (icon_res) {
                    case 0:
                        res = R.drawable.xiaoshoudan;
                        break;
                    case 1:
                        res = R.drawable.jinhuodan;
                        break;
                    case 2:
                        res = R.mipmap.shangpin;
                        break;
                    case 3:
                        // For a SUPPLIER the stock entry uses the _sp drawable, otherwise the
                        // mipmap icon; entries 4, 7, 8, 9 and 10 choose between an _sp variant and
                        // another icon in the same way.
                        res = MainActivity.type == Type.SUPPLIER ? R.drawable.chakankucun_sp : R.mipmap.kucun;
                        break;
                    case 4:
                        res =  MainActivity.type == Type.SUPPLIER ? R.drawable.quehuobaobiao_sp : R.mipmap.quehuo   ;
                        break;
                    case 5:
                        res = R.mipmap.kehu;
                        break;
                    case 6:
                        res = R.mipmap.yuangong;
                        break;
                    case 7:
                        res = MainActivity.type == Type.SUPPLIER ? R.drawable.zhangdan_sp : R.mipmap.zhangdan;
                        break;
                    case 8:
                        res = MainActivity.type == Type.SUPPLIER ? R.drawable.shezhi_sp : R.mipmap.shezhi;
                        break;
                    case 9:
                        res = MainActivity.type == Type.SUPPLIER ? R.drawable.xiaoxi_sp : R.mipmap.xiaoxi;
                        break;
                    case 10:
                        res = MainActivity.type == Type.SUPPLIER ? R.drawable.xiaoliangbaobiao_sp : R.drawable.xiaoliangbaobiao;
                        break;
                    case 11:
                        res = R.drawable.shujuzonghebaobiao;
                        break;
                    case 12:
                        res = R.drawable.jiaoyiliushui;
                        break;
                }
                helper.setImageResource(R.id.iv_icon, res);
            }
        }
    }
}
