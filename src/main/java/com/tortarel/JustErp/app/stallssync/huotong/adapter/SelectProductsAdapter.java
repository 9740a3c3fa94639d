/*
 * Binds selectable products as check boxes, one per ProductModel.
 */
package com.tortarel.JustErp.app.stallssync.huotong.adapter;

import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.model.ProductModel;

public class SelectProductsAdapter extends BaseQuickAdapter<ProductModel,BaseViewHolder> {
    public SelectProductsAdapter() {
        super(R.layout.item_select_product);
    }

    @Override
    protected void convert(BaseViewHolder helper, ProductModel item) {
        // The checkbox text is the i_id, its checked state mirrors isSelected, and the product is
        // stored in the tag so a click handler can update that same model.
        helper.setText(R.id.check_product,item.i_id);
        CheckBox check_product = helper.getView(R.id.check_product);
        check_product.setChecked(item.isSelected);
        check_product.setTag(item);

    }
}
