/*
 * Lists stock in and out orders, showing the supplier name, order number, a shortened io_date and
 * a coloured status badge. The badge wording depends on inOutEnum: with IN, the confirmed and
 * waiting states read as stocked-in, and otherwise they read as returned. A cancelled order reads
 * the same in both modes.
 */
package com.tortarel.JustErp.app.stallssync.adpter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.model.InOutEnum;
import com.tortarel.JustErp.app.stallssync.model.StockOrderModel;

public class RukuListAdapter extends BaseQuickAdapter<StockOrderModel, BaseViewHolder> {
    /**
     * Stays null until setInOutEnum is called. Any value other than IN, including null, selects
     * the return wording.
     */
    InOutEnum inOutEnum;

    public RukuListAdapter() {
        super(R.layout.item_ruku);
    }

    @Override
    protected void convert(BaseViewHolder helper, StockOrderModel item) {
        helper.setText(R.id.tv_supplier, item.receiver_name_en);
        helper.setText(R.id.tv_num, item.io_id);
        String date = item.io_date;
        // Drops everything up to and including the first '-', then cuts the text from the last ':'
        // onward. For example, a value of the form yyyy-MM-dd HH:mm:ss becomes MM-dd HH:mm.
        if (item.io_date != null && date.contains("-")) {
            date = date.substring(date.indexOf("-") + 1, date.length());
        }
        if (item.io_date != null && date.contains(":")) {
            date = date.substring(0, date.lastIndexOf(":"));
        }
        helper.setText(R.id.tv_date, date);

        // The status is lowercased, so matching ignores case. A status that matches no case leaves
        // the badge text and background as the view already had them.
        switch (item.status.toLowerCase()) {
            case "confirmed":
                if (inOutEnum == InOutEnum.IN) {
                    helper.setText(R.id.tv_statu, "已入库");
                } else {
                    helper.setText(R.id.tv_statu, "已退货");
                }
                helper.setBackgroundRes(R.id.tv_statu, R.drawable.shape_roundconer_bluebg2_4px);
                break;
            case "cancelled":
                helper.setText(R.id.tv_statu, "已取消");
                helper.setBackgroundRes(R.id.tv_statu, R.drawable.shape_roundconer_graybg3_4px);
                break;
            case "waitconfirm":
                if (inOutEnum == InOutEnum.IN) {
                    helper.setText(R.id.tv_statu, "待入库");
                } else {
                    helper.setText(R.id.tv_statu, "待退货");
                }
                helper.setBackgroundRes(R.id.tv_statu, R.drawable.shape_roundconer_orangebg_4px);
                break;
            default:
                break;


        }

    }

    public void setInOutEnum(InOutEnum inOutEnum) {
        this.inOutEnum = inOutEnum;
    }
}
