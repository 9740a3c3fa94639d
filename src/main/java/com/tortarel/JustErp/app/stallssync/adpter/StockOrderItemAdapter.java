/*
 * Binds each SkuModel of a stock order to an item_orderlist_child row showing its image, name,
 * style number, code, spec, cost price and quantity. The cost price appears only while
 * BillingDataManager's showCostPrice flag is on and is masked as "***" otherwise. The last row
 * gets a rounded-bottom background, so the list reads as one closed card.
 */
package com.tortarel.JustErp.app.stallssync.adpter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.huotong.BillingDataManager;
import com.tortarel.JustErp.app.stallssync.model.SkuModel;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;

public class StockOrderItemAdapter extends BaseQuickAdapter<SkuModel, BaseViewHolder> {
    public StockOrderItemAdapter() {
        super(R.layout.item_orderlist_child);
    }

    @Override
    protected void convert(BaseViewHolder helper, SkuModel itemSkuModel) {
        ImageView img = helper.getView(R.id.iv_goods);
        ((BaseActivity) mContext).gotoShowRoundImgActUrl(itemSkuModel.pic, img, 8);
        helper.setText(R.id.tv_name, itemSkuModel.name);
        helper.setText(R.id.tv_i_id, "款号：" + itemSkuModel.i_id);
        helper.setText(R.id.tv_sku, "编码：" + itemSkuModel.sku_id);
        helper.setText(R.id.tv_spec, itemSkuModel.properties_value);
        // The flag is read at bind time, so after it changes the list must be rebound before the
        // prices show or hide.
        boolean isShow = BillingDataManager.getInstance().showCostPrice;
        helper.setText(R.id.tv_price, isShow ? CurrencyUtil.getCurrencyFormat(itemSkuModel.cost_price) : "***");
        helper.setText(R.id.tv_qty_item, "x " + itemSkuModel.qty);
        // With a list of 3 items, only the entry that indexOf places at position 2 gets the
        // rounded-bottom shape, and rows 0 and 1 get plain white.
        helper.setBackgroundRes(R.id.layout_content_item, getData().indexOf(itemSkuModel) == getData().size() - 1 ?
                R.drawable.shape_bottomroundconer_whitebg_8dp : R.color.white);
    }
}
