/*
 * Renders one list row per stock record, using a single row layout that holds both a general block
 * and a warehouse block; the constructor flag isWmsCoid fixes which block each new row shows.
 * getView recycles rows through a StockHolder kept in the view tag, and bindView fills the row on
 * every call. isKuan picks whether a row shows the style code or the SKU code with its spec. After
 * filling, every figure is recolored against lightStr, so the caption that matches the current
 * sort stands out. The adapter's context must be a BaseActivity, because bindView casts it to load
 * the goods picture.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine.stock;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.style.view.MBaseAdapter;
import com.tortarel.JustErp.lib.utils.StringUtil;

public class StockListNewAdapter extends MBaseAdapter<StockResultModel> {

    /**
     * True by default: rows show i_id with the kuan icon and hide the spec line. False shows
     * sku_id plus properties_value.
     */
    private boolean isKuan = true;

    private boolean isWmsCoid = false;//仓库数据

    /**
     * The rebind is triggered here so visible rows switch code and icon immediately.
     */
    public void setisKuan(boolean isKuan) {
        this.isKuan = isKuan;
        notifyDataSetChanged();
    }

    /**
     * isWmsCoid has no setter and is read only when each StockHolder is created, so the block
     * choice holds for the adapter's lifetime.
     */
    public StockListNewAdapter(Context mContext, boolean isWmsCoid) {
        super(mContext);
        this.isWmsCoid = isWmsCoid;
    }

    @Override
    public Object getItem(int position) {
        return beanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        StockHolder holder = null;
        if (convertView == null) {
            // Inflating with a null parent means the row root's XML layout_width and layout_height
            // are not applied.
            convertView = mInflater.inflate(R.layout.layout_stock_item_kuan_new, null);
            holder = new StockHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (StockHolder) convertView.getTag();
        }
        // Rebinds on every call because a recycled view still shows the previous row's values.
        holder.bindView(beanList.get(position), position);
        return convertView;
    }

    /**
     * Unlike setisKuan, this does not refresh the list, so the new highlight appears only when
     * rows are next bound.
     */
    public void setLightStr(String lightStr) {
        this.lightStr = lightStr;
    }

    /**
     * An empty value means no caption matches, so only the default rule in bindView colors
     * textArray[0].
     */
    private String lightStr = "";

    /**
     * A caption containing "-" (for example "实际库存：-3.00") gets orange; any other caption gets
     * blue.
     */
    private void setTextCor(TextView tv1) {

        if (tv1.getText().toString().contains("-"))
            tv1.setTextColor(0xFFFF6400);
        else
            tv1.setTextColor(0xFF0C9AF8);
    }

    class StockHolder {
        public ImageView goodsImg;
        public TextView codeText, nameText, specText, usableStockText, orderOwnText;
        public TextView actualStockText, stockAmountText, purchaseOnLineText, safeLimitText;
        public ImageView icoImg;
        /**
         * Slots 0 to 5 hold the general captions and slots 6 to 11 the warehouse captions, so the
         * recolor loop covers both blocks. Slot 0 is usable stock, which the default sort
         * highlights.
         */
        private TextView[] textArray = new TextView[12];
        public LinearLayout ll_common;   //公共信息
        public LinearLayout ll_wms; //仓库信息
        // 主仓实际库存-qty 安全库存-min_qty 备货库存-max_qty 销退仓库存-return_qty 进货仓库存-in_qty 次品库存-defective_qty
        public TextView tv_qty, tv_min_qty, tv_max_qty, tv_return_qty, tv_in_qty, tv_defective_qty;

        public StockHolder(View v) {
            ll_common = (LinearLayout) v.findViewById(R.id.ll_common);
            ll_wms = (LinearLayout) v.findViewById(R.id.ll_wms);
            // Only one of the two blocks is visible. The hidden block's views still exist and are
            // still recolored in bindView.
            if (isWmsCoid) {
                ll_wms.setVisibility(View.VISIBLE);
                ll_common.setVisibility(View.GONE);
            } else {
                ll_wms.setVisibility(View.GONE);
                ll_common.setVisibility(View.VISIBLE);
            }

            icoImg = (ImageView) v.findViewById(R.id.iv_ico);
            goodsImg = (ImageView) v.findViewById(R.id.iv_goods);
            codeText = (TextView) v.findViewById(R.id.tv_code);
            nameText = (TextView) v.findViewById(R.id.tv_name);
            specText = (TextView) v.findViewById(R.id.tv_spec);
            usableStockText = (TextView) v.findViewById(R.id.tv_stock_uasble);
            orderOwnText = (TextView) v.findViewById(R.id.tv_order_own);
            actualStockText = (TextView) v.findViewById(R.id.tv_stock_actual);
            stockAmountText = (TextView) v.findViewById(R.id.tv_amount_stock);
            purchaseOnLineText = (TextView) v.findViewById(R.id.tv_purchase_online);
            safeLimitText = (TextView) v.findViewById(R.id.tv_limit_safe);

            tv_qty = (TextView) v.findViewById(R.id.tv_qty);
            tv_min_qty = (TextView) v.findViewById(R.id.tv_min_qty);
            tv_max_qty = (TextView) v.findViewById(R.id.tv_max_qty);
            tv_return_qty = (TextView) v.findViewById(R.id.tv_return_qty);
            tv_in_qty = (TextView) v.findViewById(R.id.tv_in_qty);
            tv_defective_qty = (TextView) v.findViewById(R.id.tv_defective_qty);


            textArray[0] = usableStockText;
            textArray[1] = orderOwnText;
            textArray[2] = actualStockText;
            textArray[3] = stockAmountText;
            textArray[4] = purchaseOnLineText;
            textArray[5] = safeLimitText;


            textArray[6] = tv_qty;
            textArray[7] = tv_min_qty;
            textArray[8] = tv_max_qty;
            textArray[9] = tv_return_qty;
            textArray[10] = tv_in_qty;
            textArray[11] = tv_defective_qty;
        }

        /**
         * The code and icon come from isKuan, and the figures come from either the warehouse
         * fields or the general fields. Every caption is then grey unless it contains lightStr.
         * Slot 0 is also colored when lightStr is empty or "默认排序".
         */
        public void bindView(StockResultModel model, int position) {

            // Only the code, icon and spec step is guarded. If it throws, the trace is printed and
            // the name, picture and figures are still bound.
            try {
                if (isKuan) {
                    codeText.setText(model.i_id);
                    icoImg.setImageResource(R.drawable.icon_kuan);
                    specText.setVisibility(View.GONE);
                } else {
                    icoImg.setImageResource(R.drawable.icon_sku);
                    specText.setVisibility(View.VISIBLE);
                    specText.setText(model.properties_value);
                    codeText.setText(model.sku_id);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            nameText.setText(model.name);
            ((BaseActivity) mContext).gotoShowImgActUrl(model.pic, goodsImg);

            //区分新旧接口数据   wms   vs 普通
            if (isWmsCoid) {    //多仓数据
                // Warehouse values are appended exactly as received, without the CurrencyUtil
                // scaling used in the general branch.
                tv_qty.setText("主仓实际库存:" + model.qty);

                tv_min_qty.setText("安全库存:" + model.min_qty);

                tv_max_qty.setText("备货库存:" + model.max_qty);

                tv_return_qty.setText("销退仓库存:" + model.return_qty);

                tv_in_qty.setText("进货仓库存:" + model.in_qty);

                tv_defective_qty.setText("次品库存:" + model.defective_qty);


            } else {
                // In the general branch every figure goes through CurrencyUtil.getScalePrice
                // before being appended to its caption.
                usableStockText.setText("一可用数：" + CurrencyUtil.getScalePrice(model.order_able_setting));
                StringUtil.setSignedTxtSpan(usableStockText, 0, 0xFFFFFF, 0, "一");
                actualStockText.setText("实际库存：" + CurrencyUtil.getScalePrice(model.qty));
                purchaseOnLineText.setText("采购在途：" + CurrencyUtil.getScalePrice(model.purchase_qty));
                orderOwnText.setText("订单占有：" + CurrencyUtil.getScalePrice(model.order_lock));
                stockAmountText.setText("库存金额：" + CurrencyUtil.getScalePrice(model.amount));
                safeLimitText.setText("安全下限：" + CurrencyUtil.getScalePrice(model.min_qty));
            }

            // lightStr is matched as a substring of the whole caption. For example, "实际库存" matches
            // "实际库存：12.00" and also the warehouse caption "主仓实际库存:5".
            for (int i = 0; i < textArray.length; i++) {
                String textString = textArray[i].getText().toString();
                // The empty check is needed because every string contains "", which would
                // otherwise color every caption.
                if (!lightStr.equals("") && textString.contains(lightStr))
                    setTextCor(textArray[i]);

                else
                    textArray[i].setTextColor(0xFF999999);
            }

            //默认排序文字高亮
            if (lightStr.equals("默认排序") || lightStr.equals(""))
                setTextCor(textArray[0]);
        }
    }
}
