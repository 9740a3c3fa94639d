/*
 * Lists suppliers for selection, one row per SupplierModel, showing only its name. convert hands
 * each model to the custom Holder, which looked up the name view once when it was created.
 */
package com.tortarel.JustErp.app.stallssync.huotong.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.model.SupplierModel;

/**
 * 供应商选择
 */
public class SuplierListAdapter extends BaseQuickAdapter<SupplierModel, SuplierListAdapter.Holder> {

    public SuplierListAdapter(Context context) {
        super(R.layout.item_supplier_list_2);
    }

    @Override
    protected void convert(Holder helper, SupplierModel item) {
        helper.bindView(item);
    }

    public class Holder extends BaseViewHolder {

        public TextView nameText;

        /**
         * The TextView lookup runs once per holder, so a recycled row only resets its text in
         * bindView.
         */
        public Holder(View rootView) {
            super(rootView);
            nameText = (TextView) rootView.findViewById(R.id.tv_name);
        }

        public void bindView(SupplierModel data) {
            nameText.setText(data.name);
        }
    }

}
