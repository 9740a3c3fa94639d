/*
 * Lists supplier types, one item_supplier_type row each. The tv_type text shows the type's name
 * and takes its selected state from isSelected. The text is registered for child clicks and
 * carries its SupplierTypeModel as a tag, so a click handler can tell which type was tapped.
 */
package com.tortarel.JustErp.app.stallssync.adpter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.model.SupplierTypeModel;

public class SupplierTypeAdapter extends BaseQuickAdapter<SupplierTypeModel, BaseViewHolder> {

    public SupplierTypeAdapter() {
        super(R.layout.item_supplier_type);
        setOnItemChildClickListener(new OnItemChildClickListener() {

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });
    }

    @Override
    protected void convert(BaseViewHolder helper, SupplierTypeModel item) {
        // The view is redrawn from isSelected on every bind, so a selection only shows once the
        // model changes and the row is notified.
        helper.getView(R.id.tv_type).setSelected(item.isSelected);
        helper.addOnClickListener(R.id.tv_type);
        helper.setTag(R.id.tv_type, item);

        helper.setText(R.id.tv_type, item.name);
    }
}
