/*
 * Lists one string per row, with a delete icon that is visible only while edit status is on.
 */
package com.tortarel.JustErp.app.stallssync.adpter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.app.stallssync.R;

public class GoodsSaleLimitAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    private boolean isEditStatu;
    public GoodsSaleLimitAdapter() {
        super(R.layout.item_goods_sale_limit);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_i_id,item);
        helper.setVisible(R.id.iv_del,isEditStatu);
    }

    /**
     * Only changes the flag; rows show the new icon state the next time they are bound.
     */
    public void setEditStatu(boolean isEditStatu) {
        this.isEditStatu = isEditStatu;
    }
}
