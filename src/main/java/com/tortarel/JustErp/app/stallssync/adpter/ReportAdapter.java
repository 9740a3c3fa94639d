/*
 * Lists SaleFlowModel sales rows in item_report, with one custom ViewHolder caching three
 * TextViews per row. Which fields fill them depends on the static MainActivity.type: buyers see
 * sale name and purchase totals. Suppliers see a distributor or creator name, chosen by TYPE, plus
 * sale quantity and formatted amount.
 */
package com.tortarel.JustErp.app.stallssync.adpter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.app.stallssync.MainActivity;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.model.SaleFlowModel;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;

public class ReportAdapter extends BaseQuickAdapter<SaleFlowModel, ReportAdapter.ViewHolder> {
    public final static int DISTRBUTOR = 0;
    public final static int SELLER = 1;
    /**
     * Holds DISTRBUTOR (0) or SELLER (1); it is read only in supplier mode and is used by rows
     * bound after it changes.
     */
    public int TYPE = 0;

    public ReportAdapter(Context context) {
        super(R.layout.item_report);
    }

    @Override
    protected void convert(ViewHolder helper, SaleFlowModel item) {
        helper.bindView(item);
    }

    /**
     * A non-static inner class, so bindView can read the adapter's TYPE and getData.
     */
    public class ViewHolder extends BaseViewHolder {
        public TextView drpText;
        public TextView saleCountText;
        public TextView saleAmountText;

        public ViewHolder(View view) {
            super(view);
            drpText = (TextView) view.findViewById(R.id.tv_drp);
            saleCountText = (TextView) view.findViewById(R.id.tv_count_sale);
            saleAmountText = (TextView) view.findViewById(R.id.tv_amount_sale);
        }

        public void bindView(SaleFlowModel item) {
            // Types other than BUYER and SUPPLIER leave the three texts as they were.
            switch (MainActivity.type) {
                case BUYER:
                    drpText.setText(item.salename);
                    saleCountText.setText(item.purchase_qty);
                    saleAmountText.setText(item.purchase_amount);
                    break;
                case SUPPLIER:
                    // An empty distributor name is replaced by its id in the model itself, so the
                    // row still shows something.
                    if(StringUtil.isEmpty(item.drp_co_name))item.drp_co_name=item.drp_co_id;
                    drpText.setText((TYPE==DISTRBUTOR?item.drp_co_name:item.creator_name));
                    // The sale quantity is parsed with StringUtil.toInt and shown as a plain
                    // number.
                    saleCountText.setText(""+StringUtil.toInt(item.sale_qty));
                    // An empty amount defaults to "0" before currency formatting.
                    if(StringUtil.isEmpty(item.sale_amount))item.sale_amount="0";
                    saleAmountText.setText(CurrencyUtil.getCurrencyFormat(item.sale_amount));
                    break;
            }
            setVisible(R.id.line,getAdapterPosition()<getData().size());
        }
    }

    public void setTYPE(int TYPE) {
        this.TYPE = TYPE;
    }
}
