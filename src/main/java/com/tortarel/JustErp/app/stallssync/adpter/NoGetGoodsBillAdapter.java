/*
 * Binds an expandable list of pending purchase orders. Each group row is one PurchaseOrderModel,
 * with a selectable checkbox labelled with the seller and po_id plus its quantity and amount. Each
 * child row is one SKU with its price, an editable quantity and a send button. Row state lives in
 * the flags of GroupItem and ChildItem, and convert only reflects those flags. The registered
 * clicks go to an item-child listener set from outside, and views are tagged with their row item
 * so that listener and the quantity text listener can reach the data.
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

import java.util.List;

public class NoGetGoodsBillAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public MEditText.OnTextChangedListener textChangedListener;
    private int lastCheckPositipon=-1;
    public NoGetGoodsBillAdapter(List<MultiItemEntity> data) {
        super(data);
        addItemType(0, R.layout.item_order_group);
        addItemType(1, R.layout.item_order_child);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        switch (item.getItemType()) {
            case 0:
                GroupItem groupItem= (GroupItem) item;
                CheckBox checkBox=  helper.getView(R.id.box_name);
                ViewUtil.setLeftBtnImg(checkBox, 20);
                helper.addOnClickListener(R.id.box_name);
                // The checkbox tag holds the GroupItem so a click handler can read and flip its
                // isSelected flag, which the checked state below mirrors.
                helper.setTag(R.id.box_name, item);
                ((CheckBox) helper.getView(R.id.box_name)).setChecked(((GroupItem) item).isSelected);

                // Expanded groups get an underlined background to set them apart from their
                // children; the white branch resets recycled holders.
                if(groupItem.isExpanded()){
                    helper.setBackgroundRes(R.id.layout_group, R.drawable.layer_underline_gray);
                }else {
                    helper.setBackgroundColor(R.id.layout_group, Color.parseColor("#ffffff"));
                }

                helper.setTag(R.id.arrow, item);
                View arrow=  helper.getView(R.id.arrow);
                // A zero duration snaps the arrow to its end angle with no animation: -180 when
                // expanded and 0 when collapsed.
                if(((GroupItem) item).isExpanded()){
                    Animator.rotate(arrow,0,-180,0);
                }else {
                    Animator.rotate(arrow,0,0,0);
                }
                helper.addOnClickListener(R.id.arrow);

                TextView tv_count= helper.getView(R.id.tv_count);
                TextView tv_countq= helper.getView(R.id.tv_count2);
                TextView tv_amount= helper.getView(R.id.tv_amount);
                StringUtil.setSignedTxtSpan(tv_count, 10, 0, 0,"件");
                StringUtil.setSignedTxtSpan(tv_countq, 10, 0, 0,"件");
                StringUtil.setSignedTxtSpan(tv_amount, 10, 0, 0, "¥");
                PurchaseOrderModel dataBean=  (PurchaseOrderModel) ((GroupItem) item).getData();
                if(dataBean!=null){

                    // For an order row the top quantity block is hidden, and the checkbox shows
                    // the seller on its first line and the purchase-order label on its second,
                    // with the span styling that second line.
                    helper.setVisible(R.id.layout_qty_top,false);
                       helper.setText(R.id.box_name,dataBean.seller+"\n采购单"+dataBean.po_id);
                       StringUtil.setSignedTxtSpan(checkBox, 13, Color.parseColor("#666666"), 0,"\n采购单"+dataBean.po_id);
                       helper.setText(R.id.tv_count2,dataBean.qty);
                       helper.setText(R.id.tv_amount,CurrencyUtil.div(dataBean.amount,"1",2));
                }

                break;
            case 1:
                ChildItem spDataBean= (ChildItem) item;

                helper.addOnClickListener(R.id.btn_edit);

                helper.addOnClickListener(R.id.layout);
                // iv_statu still receives the selection state although it is made invisible below;
                // btn_send is shown only when isSelected2 is set.
                helper.getView(R.id.iv_statu).setSelected(spDataBean.isSelected);
                helper.setTag(R.id.layout, item);
                helper.setVisible(R.id.btn_edit, false);
                helper.setVisible(R.id.btn_send, spDataBean.isSelected2);
                helper.getView(R.id.iv_statu).setVisibility(View.INVISIBLE);
                //获取sku相关信息
                SkuItemModel skuItemModel= (SkuItemModel) spDataBean.getData();
                if(skuItemModel!=null){
                    // The send button is tagged with the parent GroupItem, so its click handler
                    // receives the whole order's group rather than the SKU row.
                    helper.setTag(R.id.btn_send, spDataBean.getParentItem());
                    helper.setText(R.id.tv_goods_name, skuItemModel.name);
                    helper.setText(R.id.tv_spec, skuItemModel.properties_value);
                    helper.setText(R.id.tv_i_id, "款号：" + skuItemModel.i_id);
                    helper.setText(R.id.tv_sku, "编码：" + skuItemModel. sku_id);
                    ((BaseActivity) mContext).gotoShowImgActUrl(skuItemModel.pic, (ImageView) helper.getView(R.id.iv_goods
                    ));
                    // An empty price is replaced with "0.00" in the model itself, so later reads
                    // of this SkuItemModel also see the default.
                    if (StringUtil.isEmpty(skuItemModel.price))
                        skuItemModel.price = "0.00";



                    helper.setText(R.id.tv_price, "¥ " + CurrencyUtil.div(skuItemModel.price, "1", 2));
                    helper.setTag(R.id.layout, item);
                    helper.addOnClickListener(R.id.layout);
                    helper.getView(R.id.layout).setSelected(spDataBean.isSelected);
                    // The quantity field is tagged with its ChildItem so the shared text listener
                    // knows which row changed; the field shows the SKU's qty string as it is.
                    helper.setTag(R.id.ed_qty, item);
                    String skuCheckQty = skuItemModel.qty;
                    if (textChangedListener != null) {
                        MEditText editText =  helper.getView(R.id.ed_qty);
                        editText.setOnTextChangedListener(textChangedListener);

                    }
                    helper.setText(R.id.ed_qty, skuCheckQty);
                    helper.setTag(R.id.btn_del, item);
                    helper.setTag(R.id.btn_add, item);
                    // These keyed tags under R.id.ed_qty give the add and delete handlers the
                    // quantity view alongside the row item.
                    helper.setTag(R.id.btn_del, R.id.ed_qty, helper.getView(R.id.ed_qty));
                    helper.setTag(R.id.btn_add, R.id.ed_qty,helper.getView(R.id.ed_qty));

                    helper.addOnClickListener(R.id.btn_add);
                    helper.addOnClickListener(R.id.btn_del);
                    helper.addOnClickListener(R.id.btn_send);

                }
                break;
        }
    }

    public void setTextChangedListener(MEditText.OnTextChangedListener textChangedListener) {
        this.textChangedListener = textChangedListener;
    }
}
