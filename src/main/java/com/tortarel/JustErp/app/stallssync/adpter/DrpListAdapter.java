/*
 * Binds distributor rows: name, remark, level, id, an enabled label, and the unpaid balance. The
 * balance's icon and colour depend on whether it is zero. Three action buttons report taps through
 * the adapter's child-click listener.
 */
package com.tortarel.JustErp.app.stallssync.adpter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.model.DistributorModel;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;

public class DrpListAdapter extends BaseQuickAdapter<DistributorModel, BaseViewHolder> {



    public DrpListAdapter(Context context) {
        super(R.layout.item_drp);
    }

    @Override
    protected void convert(BaseViewHolder helper, DistributorModel item) {

        helper.setText(R.id.tv_name, item.name);
        helper.setText(R.id.tv_remark, item.remark);
        helper.setText(R.id.tv_level, item.level + " 级");
        helper.setText(R.id.tv_num, "(" + item.id + ")");
        helper.setText(R.id.tv_statu, item.status.equals("Confirmed") ? "已启用" : "未启用");
        // unpay is parsed as a float, so "0" and "0.00" both count as zero and select the grey
        // icon and the muted text colour.
        if (Float.valueOf(item.unpay) == 0) {
            helper.setImageResource(R.id.icon_qian, R.drawable.icon_qian_gray);
            helper.setTextColor(R.id.tv_moeny, 0xFFc6c4c2);
        } else {
            helper.setImageResource(R.id.icon_qian, R.drawable.icon_qian);
            helper.setTextColor(R.id.tv_moeny, 0xFFfb7c15);
        }
        String unpay = CurrencyUtil.getCurrencyFormat(item.unpay);
        helper.setText(R.id.tv_moeny, unpay);

        helper.addOnClickListener(R.id.btn_edit);
        helper.addOnClickListener(R.id.btn_money_manage);
        helper.addOnClickListener(R.id.btn_liushui);
        // The action buttons are shown only for confirmed distributors, compared without regard to
        // case.
        helper.setVisible(R.id.btn_layout, item.status.equalsIgnoreCase("Confirmed"));
    }

}
