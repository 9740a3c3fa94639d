/*
 * Binds per-SKU sales report rows, showing spec, sales amount, sold quantity, profit and profit
 * ratio as a percentage. The column chosen with setSortIndex is drawn orange and bold and the
 * others gray and normal. convert reads the index each time a row is bound.
 */
package com.tortarel.JustErp.app.stallssync.huotong.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.huotong.model.GoodsSaleReportModel;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;

public class KuanSaleAdapter extends BaseQuickAdapter<GoodsSaleReportModel.SkuSaleReportModel, BaseViewHolder> {

    /**
     * 当前排序索引，0-销售额，1-销量，2-利润率
     */
    private int sortIndex = -1;

    /**
     * Rows that are already on screen change only when they are bound again. The default -1, or
     * any value outside 0 to 2, means no column is highlighted.
     */
    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public KuanSaleAdapter() {
        super(R.layout.item_kuan_sale_report);
    }

    @Override
    protected void convert(BaseViewHolder helper, GoodsSaleReportModel.SkuSaleReportModel item) {
        // Each row is labelled by its SKU properties rather than an image or style id.
        helper.setText(R.id.tv_spec, item.properties_value);
        helper.setText(R.id.tv_sale_amount,CurrencyUtil.div(item.sale_amount, "1",2));
        // The sold quantity is shown alone, with no order_able denominator.
        helper.setText(R.id.tv_sale_qty, item.sale_qty);
        helper.setText(R.id.tv_profit_amount,CurrencyUtil.div(item.profit_amount, "1",2));
        // The fraction is scaled to a percentage, for example "0.0875" becomes "8.75%". Dividing
        // by "1" only applies the scale argument 2.
        String profit_ratio = CurrencyUtil.div(CurrencyUtil.multiplyBigDecimal(item.profit_ratio, "100"), "1", 2);
        helper.setText(R.id.tv_profit_ratio, profit_ratio + "%");
        // All three columns are restyled in every branch so that reused holders do not carry over
        // highlighting. tv_profit_amount keeps its layout style.
        if (sortIndex == 0) {
            //销售额
            helper.setTextColor(R.id.tv_sale_amount, Color.parseColor("#FC8629"));
            helper.setTextColor(R.id.tv_sale_qty, Color.parseColor("#666666"));
            helper.setTextColor(R.id.tv_profit_ratio, Color.parseColor("#666666"));
            TextView tv_sale_amount = (TextView) helper.getView(R.id.tv_sale_amount);
            TextView tv_sale_qty = (TextView) helper.getView(R.id.tv_sale_qty);
            TextView tv_profit_ratio = (TextView) helper.getView(R.id.tv_profit_ratio);
            tv_sale_amount.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tv_sale_qty.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            tv_profit_ratio.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        } else if (sortIndex == 1) {
            //销量
            helper.setTextColor(R.id.tv_sale_amount, Color.parseColor("#666666"));
            helper.setTextColor(R.id.tv_sale_qty, Color.parseColor("#FC8629"));
            helper.setTextColor(R.id.tv_profit_ratio, Color.parseColor("#666666"));
            TextView tv_sale_amount = (TextView) helper.getView(R.id.tv_sale_amount);
            TextView tv_sale_qty = (TextView) helper.getView(R.id.tv_sale_qty);
            TextView tv_profit_ratio = (TextView) helper.getView(R.id.tv_profit_ratio);
            tv_sale_amount.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            tv_sale_qty.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tv_profit_ratio.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        } else if (sortIndex == 2) {
            //利润率
            helper.setTextColor(R.id.tv_sale_amount, Color.parseColor("#666666"));
            helper.setTextColor(R.id.tv_sale_qty, Color.parseColor("#666666"));
            helper.setTextColor(R.id.tv_profit_ratio, Color.parseColor("#FC8629"));
            TextView tv_sale_amount = (TextView) helper.getView(R.id.tv_sale_amount);
            TextView tv_sale_qty = (TextView) helper.getView(R.id.tv_sale_qty);
            TextView tv_profit_ratio = (TextView) helper.getView(R.id.tv_profit_ratio);
            tv_sale_amount.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            tv_sale_qty.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            tv_profit_ratio.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        } else {
            //未排序
            helper.setTextColor(R.id.tv_sale_amount, Color.parseColor("#666666"));
            helper.setTextColor(R.id.tv_sale_qty, Color.parseColor("#666666"));
            helper.setTextColor(R.id.tv_profit_ratio, Color.parseColor("#666666"));
            TextView tv_sale_amount = (TextView) helper.getView(R.id.tv_sale_amount);
            TextView tv_sale_qty = (TextView) helper.getView(R.id.tv_sale_qty);
            TextView tv_profit_ratio = (TextView) helper.getView(R.id.tv_profit_ratio);
            tv_sale_amount.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            tv_sale_qty.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            tv_profit_ratio.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
    }
}
