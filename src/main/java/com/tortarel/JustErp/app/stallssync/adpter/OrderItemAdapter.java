/*
 * Shows the SKU lines of one order detail in a single layout, one row per OrderSkuItem, with a
 * rounded picture, name, i_id, sku_id, spec, formatted price and quantity.
 */
package com.tortarel.JustErp.app.stallssync.adpter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.model.OrderDetailModel;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;

public class OrderItemAdapter extends BaseQuickAdapter<OrderDetailModel.OrderSkuItem, BaseViewHolder> {

    public OrderItemAdapter() {
        super(R.layout.item_orderlist_child);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderDetailModel.OrderSkuItem itemSkuModel) {
        ImageView img=  helper.getView(R.id.iv_goods);

        ((BaseActivity) mContext). gotoShowRoundImgActUrl(itemSkuModel.pic, img, 8);
        helper.setText(R.id.tv_name, itemSkuModel. name);

        helper.setText(R.id.tv_i_id,"款号："+itemSkuModel. i_id);

        helper.setText(R.id.tv_sku,"编码："+itemSkuModel. sku_id);

        helper.setText(R.id.tv_spec, itemSkuModel.properties_value);
        helper.setText(R.id.tv_price, CurrencyUtil.getCurrencyFormat(itemSkuModel.price));
        helper.setText(R.id.tv_qty_item,"x "+itemSkuModel.qty);
        // Only the last row gets the bottom-rounded background so the list closes the card. With 3
        // items, index 2 equals size-1 and is rounded, while rows 0 and 1 get plain white.
        helper.setBackgroundRes(R.id.layout_content_item,  getData().indexOf(itemSkuModel)==(getData().size()-1)?R.drawable.shape_bottomroundconer_whitebg_8dp:R.color.white);
    }
}
