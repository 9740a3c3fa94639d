/*
 * Binds purchase report rows from PurchaseReportModel into the shared report detail layout,
 * choosing one of two field sets with the isReturn flag. For a return statement a row shows the
 * created date and qty, and otherwise it shows po_date and sale_qty. Both modes show the formatted
 * amount, and the last data row gets a spacer and a rounded-corner background.
 */
package com.tortarel.JustErp.app.stallssync.adpter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.model.PurchaseReportModel;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;

public class ReportPurchaserDetialAdapter extends BaseQuickAdapter<PurchaseReportModel, ReportPurchaserDetialAdapter.GroupHolder> {
    /**
     * Set through setReturn before rows are bound. Rows that were already drawn keep their old
     * mode until they are bound again.
     */
    public boolean isReturn = false; //是否 退货对账单

    public ReportPurchaserDetialAdapter() {
        super(R.layout.item_report_detial);
    }

    @Override
    protected void convert(GroupHolder helper, final PurchaseReportModel item) {
        helper.bindView(item);
    }

    public void setReturn(boolean aReturn) {
        isReturn = aReturn;
    }

    public class GroupHolder extends BaseViewHolder {
        public TextView dateText;
        public TextView countText;
        public TextView amountText;
        public View roomView;
        public View layout;
        public ImageView rightBtnImg;


        /**
         * Unlike the holder in the other report adapter, this one leaves the right arrow's
         * visibility as the layout defines it.
         */
        public GroupHolder(View view) {
            super(view);
            dateText = view.findViewById(R.id.tv_date);
            countText = view.findViewById(R.id.tv_count);
            amountText = view.findViewById(R.id.tv_amount);
            roomView = view.findViewById(R.id.view_room);
            layout = view.findViewById(R.id.layout);
            rightBtnImg = view.findViewById(R.id.btn_right);
        }

        public void bindView(PurchaseReportModel model) {
            // The header count is subtracted so the comparison uses data indexes. For example,
            // with no header and 3 rows, position 2 is the last row.
            boolean isEndPosition = (getAdapterPosition() - getHeaderLayoutCount()) == (getData().size() - 1);
            roomView.setVisibility(isEndPosition ? View.VISIBLE : View.GONE);
            layout.setBackgroundResource(isEndPosition ? R.drawable.shape_bottomroundconer_whitebg_8px : R.color.white);
            if (isReturn) {
                // Starting from an empty string means a missing created value shows an empty date
                // instead of reaching the space check with null.
                String date = "";
                if (!StringUtil.isEmpty(model.created)) {
                    date = model.created;
                }

                // Only the part before the first space is kept, so yyyy-MM-dd HH:mm:ss becomes
                // yyyy-MM-dd.
                if (date.contains(" ")) {
                    date = date.split(" ")[0];
                }

                dateText.setText(date);

                countText.setText(model.qty);

                amountText.setText(CurrencyUtil.getCurrencyFormat(model.amount));

            } else {
                // The non-return branch does the same empty-default and space trimming, but on
                // po_date.
                String date = "";
                if (!StringUtil.isEmpty(model.po_date)) {
                    date = model.po_date;
                }

                if (date.contains(" ")) {
                    date = date.split(" ")[0];
                }

                dateText.setText(date);

                countText.setText(model.sale_qty);

                amountText.setText(CurrencyUtil.getCurrencyFormat(model.amount));

            }
        }
    }
}
