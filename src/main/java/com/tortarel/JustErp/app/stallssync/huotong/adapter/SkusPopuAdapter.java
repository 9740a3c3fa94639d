/*
 * Binds one SKU row of a selection popup: size, stock, a price chosen by the current order type,
 * the picked quantity and, optionally, a sale/return quantity pair gathered from the shared
 * BillingDataManager list. Visibility and pricing depend on the global MainActivity.type and
 * BillingDataManager.orderTypeEnum. Both are read on every bind, so a change shows only once rows
 * are rebound. Button taps are not handled here; their ids are registered so the adapter's
 * item-child click listener receives them.
 */
package com.tortarel.JustErp.app.stallssync.huotong.adapter;

import android.graphics.Color;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.app.stallssync.MainActivity;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.huotong.BillingDataManager;
import com.tortarel.JustErp.app.stallssync.huotong.model.OrderTypeEnum;
import com.tortarel.JustErp.app.stallssync.huotong.model.sku.SkuCheckModel;
import com.tortarel.JustErp.app.stallssync.model.BillType;
import com.tortarel.JustErp.app.stallssync.model.Type;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;

public class SkusPopuAdapter extends BaseQuickAdapter<SkuCheckModel, BaseViewHolder> {
    /**
     * Read on each bind, so after calling the setter the rows must be refreshed to show or hide
     * the sale/return pair.
     */
    private boolean showSelectedQty = false;

    public SkusPopuAdapter() {
        super(R.layout.item_skus_popu);
    }

    @Override
    protected void convert(BaseViewHolder helper, SkuCheckModel item) {
        // Compares references, so only the row whose model is the very object at index 0 of the
        // data shows the top view.
        helper.setVisible(R.id.tv_top, item == getData().get(0));
        helper.setText(R.id.tv_size, item.size);
        helper.setText(R.id.tv_stock, item.stock_qty);
        // An empty stock value is left unstyled; a parsed value of zero or less, such as "0" or
        // "-3", is recolored through setSignedTxtSpan.
        if (!StringUtil.isEmpty(item.stock_qty) && StringUtil.toInt(item.stock_qty) <= 0) {
            StringUtil.setSignedTxtSpan((TextView) helper.getView(R.id.tv_stock), 0, Color.parseColor("#00ff00"), 0, item.stock_qty);

        }
        String price;
        if (BillingDataManager.orderTypeEnum == OrderTypeEnum.SALE_ORDER) {
            price = item.sale_price;
        } else {
            price = item.cost_price;
        }
        // Purchase-in orders show *** in place of the cost price unless the manager's
        // showCostPrice flag is on; every other order type shows the price picked above.
        if (BillingDataManager.orderTypeEnum == OrderTypeEnum.PURCHASE_IN_ORDER && (!BillingDataManager.getInstance().showCostPrice)) {
            helper.setText(R.id.tv_price, "***");
        } else {
            helper.setText(R.id.tv_price, CurrencyUtil.div(price, "1", 2));
        }
        helper.setText(R.id.tv_qty_color, item.checked_qty + "");

        helper.addOnClickListener(R.id.btn_minus);
        helper.addOnClickListener(R.id.btn_add);
        helper.addOnClickListener(R.id.layout_content);
        helper.addOnClickListener(R.id.btn_price);
        helper.addOnClickListener(R.id.btn_del);

        // 价格只有供应商可以修改
        helper.setVisible(R.id.btn_price, MainActivity.type == Type.SUPPLIER);
        // 供应商才可以查看库存
        helper.setVisible(R.id.tv_stock, MainActivity.type == Type.SUPPLIER && BillingDataManager.orderTypeEnum == OrderTypeEnum.SALE_ORDER);
        helper.setVisible(R.id.tv_stock_text, MainActivity.type == Type.SUPPLIER && BillingDataManager.orderTypeEnum == OrderTypeEnum.SALE_ORDER);

        ArrayList<SkuCheckModel> list = BillingDataManager.getInstance().allSkuArray;
        int Saleqty = 0;
        int Returnqty = 0;
        int qtycount = 0;
        // Scans the shared selection list for entries with this sku_id, keeping the latest SALE
        // and RETURN quantities seen and stopping after two matches. For example, a SALE entry of
        // 3 and a RETURN entry of 1 give "3/1", and no match gives "0/0".
        for (SkuCheckModel selected : list) {
            if (selected.sku_id.equals(item.sku_id)) {
                if (selected.billType == BillType.SALE) {
                    Saleqty = selected.checked_qty;
                    qtycount++;
                }
                if (selected.billType == BillType.RETURN) {
                    Returnqty = selected.checked_qty;
                    qtycount++;
                }
                if (qtycount == 2) {
                    break;
                }
            }
        }

        helper.setText(R.id.tv_qty_selected, "" + Saleqty + "/" + Returnqty);

        helper.setVisible(R.id.tv_qty_selected, showSelectedQty);
        helper.setVisible(R.id.tv_selected_qty_text, showSelectedQty);
    }

    public void setShowSelectedQty(boolean showSelectedQty) {
        this.showSelectedQty = showSelectedQty;
    }
}
