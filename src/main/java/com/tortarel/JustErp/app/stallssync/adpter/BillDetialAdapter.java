/*
 * Supplies the item_bill_detial row layout for lists of BillItemBean through BaseQuickAdapter,
 * which inflates one row per item and calls convert to fill it.
 */
package com.tortarel.JustErp.app.stallssync.adpter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.model.BillItemBean;

public class BillDetialAdapter extends BaseQuickAdapter<BillItemBean, BaseViewHolder> {

    public BillDetialAdapter() {
        super(R.layout.item_bill_detial);
    }

    @Override
    protected void convert(BaseViewHolder helper, BillItemBean item) {

    }
}
