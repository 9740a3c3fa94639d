/*
 * Lists a supplier's incoming orders with the same expandable header and SKU layouts, as
 * display-only rows. Headers (type 0, GroupItem with a PurchaseOrderModel) show the distributor,
 * order number and coloured status and type badges. SKU rows (type 1, ChildItem with a
 * SkuItemModel) show goods details and storage bin. The quantity field is unfocusable and the
 * plus/minus buttons and status icon are hidden. No click listener is set here: views are only
 * tagged and registered with addOnClickListener, so clicks reach whatever OnItemChildClickListener
 * the owner installs.
 */
package com.tortarel.JustErp.app.stallssync.adpter;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.model.ChildItem;
import com.tortarel.JustErp.app.stallssync.model.GroupItem;
import com.tortarel.JustErp.app.stallssync.model.PurchaseOrderModel;
import com.tortarel.JustErp.app.stallssync.model.SkuItemModel;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.MEditText;
import com.tortarel.JustErp.lib.utils.Animator;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class PurchaseOrderOfSupplierAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    private int lastCheckPositipon = -1;

    public PurchaseOrderOfSupplierAdapter(List<MultiItemEntity> data) {
        super(data);
        // Type ids and layouts match the expandable structure: 0 is an order header, 1 a SKU row.
        addItemType(0, R.layout.item_order_group);
        addItemType(1, R.layout.item_order_child);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        switch (item.getItemType()) {
            case 0:
                final GroupItem groupItem = (GroupItem) item;

                CheckBox boxName = helper.getView(R.id.box_name);
                ViewUtil.setLeftBtnImg(boxName, 20);
                helper.addOnClickListener(R.id.box_name);
                // The GroupItem is stored as the checkbox tag so an outside click handler can read
                // it.
                helper.setTag(R.id.box_name, item);
                ((CheckBox) helper.getView(R.id.box_name)).setChecked(((GroupItem) item).isSelected);
                // An expanded header gets the grey underline layer; a collapsed one is plain
                // white.
                if (groupItem.isExpanded()) {
                    helper.setBackgroundRes(R.id.layout_group, R.drawable.layer_underline_gray);
                } else {
                    helper.setBackgroundColor(R.id.layout_group, Color.parseColor("#ffffff"));
                }
                //箭头
                helper.setTag(R.id.arrow, item);
                View arrow = helper.getView(R.id.arrow);
                // Duration 0 sets the arrow angle at once, so a recycled header matches its
                // group's expand state.
                if (((GroupItem) item).isExpanded()) {
                    Animator.rotate(arrow, 0, -180, 0);
                } else {
                    Animator.rotate(arrow, 0, 0, 0);
                }
                helper.addOnClickListener(R.id.arrow);

                //数据填充
                TextView tvCount = helper.getView(R.id.tv_count);
                TextView tvCount2 = helper.getView(R.id.tv_count2);
                TextView tvAmount = helper.getView(R.id.tv_amount);
                // Each total label gets its unit sign, '件' for counts and '¥' for the amount,
                // passed to StringUtil.setSignedTxtSpan with size 10.
                StringUtil.setSignedTxtSpan(tvCount, 10, 0, 0, "件");
                StringUtil.setSignedTxtSpan(tvCount2, 10, 0, 0, "件");
                StringUtil.setSignedTxtSpan(tvAmount, 10, 0, 0, "¥");
                PurchaseOrderModel model = (PurchaseOrderModel) ((GroupItem) item).getData();
                if (model != null) {
                    helper.setVisible(R.id.layout_qty_top, false);
                    ArrayList<StringUtil.SpanModel> spanModels = new ArrayList<>();
                    // status must be non-null. Only "WaitConfirm", in any letter case, gives
                    // '待配货'; any other value gives '已配货'.
                    String statu_str = model.status.equalsIgnoreCase("WaitConfirm") ? " 状态：待配货 " : " 状态：已配货 ";
                    String type_str = "";
                    // The type badge appears only when remark is exactly '单件' or '多件'; otherwise
                    // type_str stays empty.
                    if (!StringUtil.isEmpty(model.remark) && (model.remark.equals("单件") || model.remark.equals("多件")))
                        type_str = " 种类：" + model.remark + " ";
                    // Example: drp_co_name "A", o_id 12, status "WaitConfirm", remark '单件' gives
                    // "A", a line break, '订单号12', then the padded status and type pieces.
                    helper.setText(R.id.box_name, model.drp_co_name + "\n订单号" + model.o_id + " " + statu_str + " " + type_str);
                    helper.setText(R.id.tv_count2, model.qty);
                    helper.setText(R.id.tv_amount, CurrencyUtil.div(model.amount, "1", 2));
                    // Three spans restyle parts of the text: the order line at 13 in grey, and the
                    // status and type pieces at 10 in white.
                    StringUtil.SpanModel shopSpan = new StringUtil.SpanModel("\n订单号" + model.o_id, 13, Color.parseColor("#666666"), 0);
                    // The status badge is red #e54d42 while waiting and green #39b54a otherwise;
                    // the type badge is always blue #0081ff.
                    StringUtil.SpanModel statuSpan = new StringUtil.SpanModel(statu_str, 10, Color.parseColor("#ffffff"), Color.parseColor(model.status.equalsIgnoreCase("WaitConfirm") ? "#e54d42" : "#39b54a"));
                    StringUtil.SpanModel typeSpan = new StringUtil.SpanModel(type_str, 10, Color.parseColor("#ffffff"), Color.parseColor("#0081ff"));
                    spanModels.add(shopSpan);
                    spanModels.add(statuSpan);
                    spanModels.add(typeSpan);
                    StringUtil.setSignedTxtSpan(boxName, spanModels);
                }
                break;
            case 1:
                ChildItem childItem = (ChildItem) item;
                helper.addOnClickListener(R.id.btn_edit);
                helper.addOnClickListener(R.id.layout);
                helper.getView(R.id.iv_statu).setSelected(childItem.isSelected);
                helper.setTag(R.id.layout, item);
                helper.setVisible(R.id.btn_edit, false);
                // The send button follows the separate isSelected2 flag.
                helper.setVisible(R.id.btn_send, childItem.isSelected2);
                // The status icon is always hidden and the quantity field cannot take focus, so
                // these rows cannot be chosen or edited.
                helper.getView(R.id.iv_statu).setVisibility(View.INVISIBLE);
                helper.getView(R.id.ed_qty).setFocusableInTouchMode(false);
                helper.getView(R.id.ed_qty).setFocusable(false);
                SkuItemModel skuItemModel = (SkuItemModel) childItem.getData();
                if (skuItemModel != null) {
                    // The send button carries the parent order, so a handler can act on the whole
                    // order.
                    helper.setTag(R.id.btn_send, childItem.getParentItem());
                    helper.setText(R.id.tv_goods_name, skuItemModel.name);
                    helper.setText(R.id.tv_spec, skuItemModel.properties_value);
                    helper.setText(R.id.tv_i_id, "款号：" + skuItemModel.i_id);
                    helper.setText(R.id.tv_sku, "编码：" + skuItemModel.sku_id);
                    helper.setText(R.id.btn_bin, skuItemModel.bin);
                    ((BaseActivity) mContext).gotoShowImgActUrl(skuItemModel.pic, (ImageView) helper.getView(R.id.iv_goods));
                    // An empty price is written back to the model as "0.00" before formatting.
                    if (StringUtil.isEmpty(skuItemModel.price)) skuItemModel.price = "0.00";
                    helper.setText(R.id.tv_price, "¥ " + CurrencyUtil.div(skuItemModel.price, "1", 2));
                    helper.setTag(R.id.layout, item);
                    helper.addOnClickListener(R.id.layout);
                    helper.getView(R.id.layout).setSelected(childItem.isSelected);
                    helper.setTag(R.id.ed_qty, item);
                    String skuQty = skuItemModel.qty;
                    if (textChangedListener != null)
                        ((MEditText) helper.getView(R.id.ed_qty)).setOnTextChangedListener(textChangedListener);
                    // The quantity is shown inside the edit field with an 'x' prefix on a white
                    // background, since the field is read-only here.
                    helper.setText(R.id.ed_qty, "x" + skuQty);
                    helper.setBackgroundColor(R.id.ed_qty, Color.parseColor("#ffffff"));
                    // The plus/minus buttons are hidden, yet they still get tags and listeners.
                    helper.setVisible(R.id.btn_add, false);
                    helper.setVisible(R.id.btn_del, false);
                    helper.setTag(R.id.btn_del, item);
                    helper.setTag(R.id.btn_add, item);
                    // A keyed tag links each plus/minus button to this row's quantity field.
                    helper.setTag(R.id.btn_del, R.id.ed_qty, helper.getView(R.id.ed_qty));
                    helper.setTag(R.id.btn_add, R.id.ed_qty, helper.getView(R.id.ed_qty));
                    helper.addOnClickListener(R.id.btn_add);
                    helper.addOnClickListener(R.id.btn_del);
                    helper.addOnClickListener(R.id.btn_send);
                }
                break;
        }
    }

    /**
     * Given to every SKU row's quantity field at bind time; null leaves the field's listener as it
     * was.
     */
    public MEditText.OnTextChangedListener textChangedListener;

    public void setTextChangedListener(MEditText.OnTextChangedListener listener) {
        this.textChangedListener = listener;
    }
}
