/*
 * Binds the SkuItemModel lines of an order to swipeable item_order_child rows showing name, spec,
 * style number, code, price and an editable quantity taken from checked_qty. The quantity field,
 * price and buttons carry the item as a tag. The add and del buttons also hold the quantity field
 * under the key R.id.ed_qty, so one click handler can reach both the line and its field. Add, del
 * and delete go through the adapter's child clicks, and text edits go to the shared
 * textChangedListener when one is set.
 */
package com.tortarel.JustErp.app.stallssync.adpter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.model.SkuItemModel;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.style.view.MEditText;
import com.tortarel.JustErp.lib.style.view.SwipeMenuLayout;
import com.tortarel.JustErp.lib.utils.StringUtil;

public class XhkdAdapter extends BaseQuickAdapter<SkuItemModel,BaseViewHolder> {
    /**
     * Attached to each quantity field only while its row binds, so it should be set before the
     * data is shown.
     */
    public MEditText.OnTextChangedListener textChangedListener;

    public XhkdAdapter() {
        super(R.layout.item_order_child);
    }

    @Override
    protected void convert(BaseViewHolder helper, SkuItemModel item) {

        // The required-quantity block is hidden, even though its text is still filled in.
        helper.setVisible(R.id.layout_xuqiushu,false);
        helper.setText(R.id.tv_xuqiushu,item.checked_qty);
        helper.setText(R.id.tv_goods_name, item.name);
        helper.setText(R.id.tv_spec, item.properties_value);
        helper.setText(R.id.tv_i_id, "款号：" + item.i_id);
        helper.setText(R.id.tv_sku, "编号："+item.sku_id);
        helper.setText(R.id.ed_qty, item.checked_qty);
        helper.setVisible(R.id.btn_edit,false);

        if (StringUtil.isEmpty(item.sale_price)) {
            // An empty price is written back into the model as "0.00", so the model keeps that
            // value afterwards.
            item.sale_price = "0.00";
        }
        helper.setText(R.id.tv_price, "¥ " +CurrencyUtil.div(item.sale_price, "1", 2));
        // Tags the quantity field with its line so code handling its changes can tell which item
        // it edits.
        helper.setTag(R.id.ed_qty, item);
        String qty = item.checked_qty;
        if (textChangedListener != null) {
            ((MEditText) helper.getView(R.id.ed_qty)).setOnTextChangedListener(textChangedListener);
        }
        helper.setText(R.id.ed_qty, qty);
        helper.setTag(R.id.btn_del, item);
        helper.setTag(R.id.btn_add, item);
        // This second tag, keyed by R.id.ed_qty, hands the add and del click handlers the row's
        // quantity field alongside the item tag set above.
        helper.setTag(R.id.btn_del, R.id.ed_qty, helper.getView(R.id.ed_qty));
        helper.setTag(R.id.btn_add, R.id.ed_qty, helper.getView(R.id.ed_qty));

        helper.addOnClickListener(R.id.btn_add);
        helper.addOnClickListener(R.id.btn_del);
        helper.setTag(R.id.btn_edit, item);

        ((BaseActivity) mContext).gotoShowImgActUrl(item.pic, (ImageView) helper.getView(R.id.iv_goods));
        ((SwipeMenuLayout) helper.getView(R.id.swipe)).setSwipeEnable(true);
        // The delete button sits in the swipe menu enabled just above and is reported through
        // child clicks.
        helper.addOnClickListener(R.id.btn_delete);
        helper.setTag(R.id.tv_price, item);
        // INVISIBLE hides the status icon while keeping its space in the layout.
        helper.getView(R.id.iv_statu).setVisibility(View.INVISIBLE);

    }

    public void setTextChangedListener(MEditText.OnTextChangedListener listener){
        this.textChangedListener = listener;
    }
}
