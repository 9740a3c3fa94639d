/*
 * Binds DistributorModel rows for the client list, labelling enabled state by comparing enabled
 * with "True" ignoring case and laying out supplier and drp entries differently. Supplier rows
 * have no level, show tv_wo_qian and show the unpaid amount only when the app user type is
 * SUPPLIER. Drp rows show the level and always show the amount with tv_qian_wo.
 */
package com.tortarel.JustErp.app.stallssync.huotong.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.app.stallssync.MainActivity;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.model.DistributorModel;
import com.tortarel.JustErp.app.stallssync.model.Type;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;

public class ClientListAdapter extends BaseQuickAdapter<DistributorModel, BaseViewHolder> {


    public ClientListAdapter(Context context) {
        super(R.layout.item_client);
    }

    @Override
    protected void convert(BaseViewHolder helper, DistributorModel item) {
        // enabled and type must be non-null, since equalsIgnoreCase is called on them directly.
        helper.setText(R.id.tv_statu, item.enabled.equalsIgnoreCase("True") ? "已启用" : "未启用");

        if (item.type.equalsIgnoreCase("supplier")) {
            helper.setText(R.id.tv_name, item.name);
            helper.setText(R.id.tv_level, "");
            helper.setVisible(R.id.tv_wo_qian, true);
            helper.setVisible(R.id.tv_qian_wo, false);
            // The money text is cleared for non-supplier users, so recycled rows never keep an
            // earlier amount.
            if(MainActivity.type == Type.SUPPLIER){
            String content = CurrencyUtil.getCurrencyFormat(item.unpay);
            helper.setText(R.id.tv_money, content);
            }else{
                helper.setText(R.id.tv_money, "");
            }
        } else if (item.type.equalsIgnoreCase("drp")) {
            helper.setText(R.id.tv_name, item.name);
            String content = CurrencyUtil.getCurrencyFormat(item.unpay);

            helper.setText(R.id.tv_level, item.level + "级");
            helper.setText(R.id.tv_money, content);
            helper.setVisible(R.id.tv_wo_qian, false);
            helper.setVisible(R.id.tv_qian_wo, true);
        }

        // Both click listeners are added for every row, while the branches above show only one of
        // the pair for supplier and drp rows.
        helper.addOnClickListener(R.id.tv_wo_qian);
        helper.addOnClickListener(R.id.tv_qian_wo);
    }
}
