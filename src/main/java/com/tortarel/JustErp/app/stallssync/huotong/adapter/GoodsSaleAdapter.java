/*
 * Binds per-style sales report rows, showing image, style id, sales amount, sold over order_able
 * quantity, profit and profit ratio as a percentage. The caller picks the sort column with
 * setSortIndex, and convert reads that field so the matching column is drawn orange and bold. The
 * other two columns stay gray and normal.
 */
package com.tortarel.JustErp.app.stallssync.huotong.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.huotong.model.GoodsSaleReportModel;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;

public class GoodsSaleAdapter extends BaseQuickAdapter<GoodsSaleReportModel.KuanSaleReportModel, BaseViewHolder> {

    /**
     * 当前排序索引，0-销售额，1-销量，2-利润率
     */
    private int sortIndex = -1;

    /**
     * This only stores the index. Rows that are already bound keep their old styling until they
     * are bound again. The default -1, and any value other than 0 to 2, falls to the unsorted
     * branch.
     */
    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public GoodsSaleAdapter() {

        super(R.layout.item_goods_sale_report);

    }

    /**
     * mContext is cast to BaseActivity to load the rounded picture, so the adapter must be
     * attached within a BaseActivity.
     */
    @Override
    protected void convert(BaseViewHolder helper, GoodsSaleReportModel.KuanSaleReportModel item) {
        ((BaseActivity) mContext).gotoShowRoundImgActUrl(item.pic, (ImageView) helper.getView(R.id.iv_goods), 10);
        helper.setText(R.id.tv_i_id, item.i_id);
        // Dividing by "1" leaves the value unchanged, so the call serves only to apply the scale
        // argument 2.
        helper.setText(R.id.tv_sale_amount, CurrencyUtil.div(item.sale_amount, "1",2));
        // This shows the sold quantity over order_able, for example "5/12".
        helper.setText(R.id.tv_sale_qty, item.sale_qty + "/" + item.order_able);
        helper.setText(R.id.tv_profit_amount, CurrencyUtil.div(item.profit_amount, "1",2));
        // profit_ratio holds a fraction. Multiplying it by 100 gives a percentage, for example
        // "0.1234" becomes "12.34" and is shown as "12.34%".
        String profit_ratio = CurrencyUtil.div(CurrencyUtil.multiplyBigDecimal(item.profit_ratio, "100"), "1",2);
        helper.setText(R.id.tv_profit_ratio,profit_ratio+"%");
        // Each branch sets the colour and typeface of all three columns, not just the highlighted
        // one. Recycled holders would otherwise keep the orange or bold look from a previous row.
        // The profit amount column is never restyled.
        if(sortIndex == 0)
        {
            //销售额

            helper.setTextColor(R.id.tv_sale_amount, Color.parseColor("#FC8629"));
            helper.setTextColor(R.id.tv_sale_qty, Color.parseColor("#666666"));
            helper.setTextColor(R.id.tv_profit_ratio, Color.parseColor("#666666"));
            // The TextViews are fetched here because the helper offers setTextColor but not a
            // typeface setter.
            TextView tv_sale_amount=(TextView)helper.getView(R.id.tv_sale_amount);
            TextView tv_sale_qty=(TextView)helper.getView(R.id.tv_sale_qty);
            TextView tv_profit_ratio=(TextView)helper.getView(R.id.tv_profit_ratio);
            tv_sale_amount.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tv_sale_qty.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            tv_profit_ratio.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        } else if (sortIndex == 1)
        {
            //销量
            helper.setTextColor(R.id.tv_sale_amount, Color.parseColor("#666666"));
            helper.setTextColor(R.id.tv_sale_qty, Color.parseColor("#FC8629"));
            helper.setTextColor(R.id.tv_profit_ratio, Color.parseColor("#666666"));
            TextView tv_sale_amount=(TextView)helper.getView(R.id.tv_sale_amount);
            TextView tv_sale_qty=(TextView)helper.getView(R.id.tv_sale_qty);
            TextView tv_profit_ratio=(TextView)helper.getView(R.id.tv_profit_ratio);
            tv_sale_amount.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            tv_sale_qty.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tv_profit_ratio.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        } else if (sortIndex == 2)
        {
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

        } else
        {
            //未排序
            helper.setTextColor(R.id.tv_sale_amount, Color.parseColor("#666666"));
            // Unsorted state: all three columns are reset to gray and normal weight.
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
