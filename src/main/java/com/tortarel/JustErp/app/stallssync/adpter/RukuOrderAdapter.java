/*
 * Extends XhkdAdapter's SKU row binding for stock-in orders. After the base binding runs, it shows
 * the cost price, masked as "***" when BillingDataManager's showCostPrice is off, registers clicks
 * on the price, quantity and delete buttons, and makes the delete button visible.
 */
package com.tortarel.JustErp.app.stallssync.adpter;

import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.huotong.BillingDataManager;
import com.tortarel.JustErp.app.stallssync.model.SkuItemModel;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;

public class RukuOrderAdapter extends XhkdAdapter {
    @Override
    protected void convert(BaseViewHolder helper, SkuItemModel item) {
        super.convert(helper, item);
        // An empty cost price is stored back into the item as "0.00" before it is displayed.
        if (StringUtil.isEmpty(item.cost_price))
            item.cost_price = "0.00";
        helper.setText(R.id.tv_price, BillingDataManager.getInstance().showCostPrice ? "¥ " + CurrencyUtil.div(item.cost_price, "1", 2) : "***");
        helper.addOnClickListener(R.id.btn_price);
        helper.addOnClickListener(R.id.btn_qty);
        helper.addOnClickListener(R.id.btn_delete);
        helper.setVisible(R.id.btn_delete, true);
    }
}
