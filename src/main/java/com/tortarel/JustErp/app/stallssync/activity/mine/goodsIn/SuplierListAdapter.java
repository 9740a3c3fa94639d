/*
 * Lists suppliers: BaseQuickAdapter inflates item_supplier_list_2 for each SupplierModel, and
 * convert hands the item to its Holder, which shows the supplier's name.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine.goodsIn;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.model.SupplierModel;

public class SuplierListAdapter extends BaseQuickAdapter<SupplierModel, SuplierListAdapter.Holder> {

    public SuplierListAdapter(Context context) {
        super(R.layout.item_supplier_list_2);
    }

    @Override
    protected void convert(Holder helper, SupplierModel item) {
        helper.bindView(item);
    }

    /**
     * The adapter's generic type names this holder, so the library creates it for each row. The
     * name TextView is looked up once, in the constructor.
     */
    public class Holder extends BaseViewHolder {
        public TextView nameText;

        public Holder(View view) {
            super(view);
            nameText = view.findViewById(R.id.tv_name);
        }
        public void bindView(SupplierModel item){
            nameText.setText(item.name);
        }
    }
}
