/*
 * Binds each SKU line of a bill to a row showing its name, spec, style and SKU numbers, quantity,
 * bin, price and image. Taps on plus, minus, edit, delete, price and, when enabled, the row body
 * are reported as child clicks of the adapter, each view tagged with its line.
 */
package com.tortarel.JustErp.app.stallssync.adpter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.model.BillType;
import com.tortarel.JustErp.app.stallssync.model.DrpSkusModel;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.style.view.MEditText;
import com.tortarel.JustErp.lib.style.view.SwipeMenuLayout;
import com.tortarel.JustErp.lib.utils.StringUtil;

public class NhkdAdapter extends BaseQuickAdapter<DrpSkusModel.SkusBean, BaseViewHolder> {
    public MEditText.OnTextChangedListener textChangedListener;
    /**
     * When false, rows hide the status icon but keep its space, and the row body gets no click
     * listener.
     */
    private boolean canItemSelect = true;

    public void setCanItemSelect(boolean canItemSelect) {
        this.canItemSelect = canItemSelect;
    }

    public NhkdAdapter() {
        super(R.layout.item_order_child);
    }


    @Override
    protected void convert(BaseViewHolder helper, DrpSkusModel.SkusBean item) {
        // The demand count is shown only for lines that came from an order.
        helper.setVisible(R.id.layout_xuqiushu, item.isFromOrder);
        helper.setText(R.id.tv_xuqiushu, item.purchase_qty);
        helper.setText(R.id.tv_goods_name, item.name);
        helper.setText(R.id.tv_spec, item.properties_value);
        helper.setText(R.id.tv_i_id, "款号：" + item.i_id);
        helper.setText(R.id.tv_sku, "编号：" + item.sku_id);
        helper.setText(R.id.ed_qty, item.purchase_qty);
        helper.setText(R.id.btn_bin, item.bin);
        // An empty sale price is written back to the item as "0.00" before it is passed to
        // CurrencyUtil.div with divisor "1" and scale 2.
        if (StringUtil.isEmpty(item.sale_price)) {
            item.sale_price = "0.00";
        }
        helper.setText(R.id.tv_price, "¥ " + CurrencyUtil.div(item.sale_price, "1", 2));

        helper.getView(R.id.layout).setSelected(item.isSelected);
        // The quantity field carries its line so the shared text listener can find which line
        // changed.
        helper.setTag(R.id.ed_qty, item);
        String number = item.purchase_qty;
        // A listener is attached only if it was set before binding, and the setText below runs
        // after it is attached.
        if (textChangedListener != null) {
            ((MEditText) helper.getView(R.id.ed_qty)).setOnTextChangedListener(textChangedListener);
        }
        helper.setText(R.id.ed_qty, number);
        helper.setTag(R.id.btn_del, item);
        helper.setTag(R.id.btn_add, item);
        // Besides their plain tag holding the line, the buttons keep the quantity field under the
        // ed_qty key, so a click handler can read and update the field directly.
        helper.setTag(R.id.btn_del, R.id.ed_qty, helper.getView(R.id.ed_qty));
        helper.setTag(R.id.btn_add, R.id.ed_qty, helper.getView(R.id.ed_qty));
        helper.addOnClickListener(R.id.btn_add);
        helper.addOnClickListener(R.id.btn_del);
        helper.addOnClickListener(R.id.btn_edit);
        helper.setTag(R.id.btn_edit, item);
        ((BaseActivity) mContext).gotoShowImgActUrl(item.pic, (ImageView) helper.getView(R.id.iv_goods));
        SwipeMenuLayout swipeMenuLayout = helper.getView(R.id.swipe);
        swipeMenuLayout.setSwipeEnable(true);
        helper.addOnClickListener(R.id.btn_delete);
        helper.addOnClickListener(R.id.tv_price);
        helper.setTag(R.id.tv_price, item);
        // The status icon is hidden with INVISIBLE rather than GONE, so the row layout keeps its
        // space.
        helper.getView(R.id.iv_statu).setVisibility(canItemSelect ? View.VISIBLE : View.INVISIBLE);
        if (canItemSelect) {
            helper.setTag(R.id.layout, item);
            helper.addOnClickListener(R.id.layout);
        }
        // Only return lines show the bill-type marker.
        helper.setVisible(R.id.tv_bill_type, item.billType == BillType.RETURN);
    }


    public void setTextChangedListener(MEditText.OnTextChangedListener textChangedListener) {
        this.textChangedListener = textChangedListener;
    }
}
