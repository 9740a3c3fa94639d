/*
 * Shows each GoodsBinModel as a row with a goods label and its bin.
 */
package com.tortarel.JustErp.app.stallssync.huotong.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.model.GoodsBinModel;
import com.tortarel.JustErp.lib.utils.StringUtil;

/**
 * 商品货位适配器
 */

public class GoodsBinAdapter extends BaseQuickAdapter<GoodsBinModel, BaseViewHolder> {

    public GoodsBinAdapter() {
        super(R.layout.item_goods_bin);
    }

    @Override
    protected void convert(BaseViewHolder helper, GoodsBinModel item) {
        // The properties part is added after a full-width semicolon only when it is non-empty. For
        // example, "A01" with "red" gives "A01；red", and "A01" alone gives "A01".
        String properties_value = "";
        if (!StringUtil.isEmpty(item.properties_value)) {
            properties_value = "；" + item.properties_value;
        }
        helper.setText(R.id.tv_goods, item.i_id + properties_value);
        helper.setText(R.id.tv_bin, item.bin);
    }
}
