/*
 * Shows suppliers as a single-choice list. Each row's layout_supplier carries its SupplierModel as
 * a tag and is registered for child clicks. The click handler flips that model's isSelected,
 * clears the previous choice held in lastSelectedItem, and refreshes both rows. convert then
 * mirrors isSelected onto the view's selected state.
 */
package com.tortarel.JustErp.app.stallssync.adpter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.model.SupplierModel;

public class SupplierAdapter extends BaseQuickAdapter<SupplierModel, BaseViewHolder> {

    /**
     * The one supplier currently selected, or null when none is.
     */
    SupplierModel lastSelectedItem;

    public SupplierAdapter() {
        super(R.layout.item_supplier_name);
        setOnItemChildClickListener(new OnItemChildClickListener() {

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The model comes from the tag set in convert, not from the position argument.
                SupplierModel item = (SupplierModel) view.getTag();

                item.isSelected = !item.isSelected;
                notifyItemChanged(getData().indexOf(item));
                // Tapping B while A is selected sets B true and A false, then stores B. Tapping A
                // again while it is selected flips it to false, clears it again here, and resets
                // the reference to null below.
                if (lastSelectedItem != null) {
                    lastSelectedItem.isSelected = false;
                    notifyItemChanged(getData().indexOf(lastSelectedItem));
                }

                if (lastSelectedItem != null && lastSelectedItem == item) {
                    lastSelectedItem = null;
                }else{
                    lastSelectedItem = item;
                }
            }
        });
    }

    /**
     * 清除上个选中的供应商
     */
    public void clear() {
        // Only forgets the reference; isSelected flags already set on the data stay as they are.
        lastSelectedItem = null;
    }

    @Override
    protected void convert(BaseViewHolder helper, SupplierModel item) {
        helper.getView(R.id.layout_supplier).setSelected(item.isSelected);
        helper.addOnClickListener(R.id.layout_supplier);
        helper.setTag(R.id.layout_supplier, item);

        helper.setText(R.id.tv_supplier_name, item.name);
    }
}
