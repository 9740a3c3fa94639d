/*
 * Binds an expandable list of items that are not yet on a purchase order, grouped by supplier.
 * Each group row shows a SupplierGroupModel's supplier, quantity and amount, and each child row
 * shows one SKU with its cost price and purchase quantity. The adapter installs its own item-child
 * click listener in the constructor, which keeps selection in the isSelected flags of GroupItem
 * and ChildItem. Toggling a group pushes the new state down to its children, toggling a child
 * folds the result back into the parent, and the listener also handles expand and collapse. Edits
 * to the quantity field are reported through the listener given to setTextChangedListener.
 */
package com.tortarel.JustErp.app.stallssync.adpter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.model.ChildItem;
import com.tortarel.JustErp.app.stallssync.model.GroupItem;
import com.tortarel.JustErp.app.stallssync.model.SkuItemModel;
import com.tortarel.JustErp.app.stallssync.model.SupplierGroupModel;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.MEditText;
import com.tortarel.JustErp.lib.utils.Animator;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.List;

public class NoPurchaseOrderAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    public MEditText.OnTextChangedListener textChangedListener;
    public NoPurchaseOrderAdapter(List<MultiItemEntity> data) {
        super(data);
        addItemType(0, R.layout.item_order_group);
        addItemType(1, R.layout.item_order_child);
        // Each registered child view arrives here with the adapter position of its row, and the
        // row item is read from the tag set in convert, so the tags and registrations in convert
        // must stay in step with these branches.
        setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(final BaseQuickAdapter adapter, final View view, final int position) {
                // The group checkbox sets every child to the group's new state, so selecting a
                // group of 3 marks all 3 children as selected, then refreshes the rows starting at
                // the group.
                if (view.getId() == R.id.box_name) {
                    GroupItem groupEntity = (GroupItem) view.getTag();
                    groupEntity.isSelected=!groupEntity.isSelected;
                    List<ChildItem> itemList= groupEntity.getSubItems();
                    if(itemList!=null){
                        for (ChildItem childItem:itemList
                                ) {
                            childItem.isSelected=groupEntity.isSelected;

                        }
                        notifyItemRangeChanged(position, position+itemList.size()+1);
                    }


                }else  if (view.getId() == R.id.layout) {
                        // For a child row, flip its own flag, redraw it, then recompute the
                        // parent's state.
                        ChildItem childItem = (ChildItem) view.getTag();

                          childItem.isSelected=!childItem.isSelected;
                    notifyItemChanged(position);

                    //更新父状态
                    GroupItem parentItem=childItem.getParentItem();
                    if(parentItem!=null){
                        List<ChildItem> itemList= parentItem.getSubItems();
                        // The scan stops at the first unselected child, and an empty child list
                        // leaves isSelectedAll true.
                        boolean isSelectedAll=true;
                        for (ChildItem childItem_:itemList
                                ) {
                            if(!childItem_.isSelected){
                                isSelectedAll=false;
                                break;
                            }

                        }
                        // The parent is rewritten only when all children are selected, or when it
                        // was selected and now not all are. Example: with 3 children all selected
                        // and the parent selected, unselecting one gives isSelectedAll false while
                        // the parent is true, so the parent is cleared and redrawn. If the parent
                        // was already clear and not all children are selected, nothing is redrawn.
                        if(isSelectedAll||(!isSelectedAll&&parentItem.isSelected)){
                            parentItem.isSelected=isSelectedAll;
                            // position here belongs to the child, so getParentPosition looks up
                            // the group's own row in the flattened list.
                            int parentPosition=getParentPosition(parentItem);
                            notifyItemChanged(parentPosition);
                        }
                    }

                }else if (view.getId() == R.id.arrow) {
                    GroupItem itemEntity = (GroupItem) view.getTag();
                    // Scrolls to the row after the group first, so the first child is in view once
                    // the group expands.
                    getRecyclerView().scrollToPosition(position+1);
                    // Toggles expansion and animates the arrow over 300 ms to the same angle
                    // convert uses for that state, so the next bind matches it.
                    if (itemEntity.isExpanded()) {
                        collapse(position);
                        Animator.rotate(view,0,0,300);
                    } else {
                        expand(position);
                        Animator.rotate(view,0,-180,300);
                    }

                }else if (view.getId() == R.id.btn_edit) {
                }
            }
        });
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        switch (item.getItemType()) {
            case 0:
                CheckBox checkBox=  (CheckBox )helper.getView(R.id.box_name);
                // The white background is set again on each bind because recycled holders reuse
                // the checkbox view.
                checkBox.setBackgroundColor(Color.parseColor("#ffffff"));
                GroupItem groupItem= (GroupItem) item;




                if(groupItem.isExpanded()){
                    helper.setBackgroundRes(R.id.layout_group, R.drawable.layer_underline_gray);
                }else {
                    helper.setBackgroundColor(R.id.layout_group, Color.parseColor("#ffffff"));
                }

                // The select-all check image and its click registration appear only for an
                // expanded group that has children; otherwise the drawable is cleared so a
                // recycled holder does not keep showing it.
                if(groupItem.hasSubItem()&&groupItem.isExpanded()){
                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.selector_check_button);
                    checkBox.setCompoundDrawables(drawable, null, null, null);
                    ViewUtil.setLeftBtnImg(checkBox, 20);
                    helper.addOnClickListener(R.id.box_name);
                }else {
                    checkBox.setCompoundDrawables(null, null, null, null);
                }


                StringUtil.setSignedTxtSpan(checkBox, 13, Color.parseColor("#666666"), 0,"采购单123123123");
                // The GroupItem tag is what the box_name branch of the click listener reads and
                // flips, and the checked state mirrors its isSelected flag.
                helper.setTag(R.id.box_name, item);
                ((CheckBox) helper.getView(R.id.box_name)).setChecked(((GroupItem) item).isSelected);

                helper.setTag(R.id.arrow, item);
                View arrow=  helper.getView(R.id.arrow);
                // A duration of 0 snaps the arrow to the angle for its state; the click branch
                // animates to the same angles over 300 ms.
                if(((GroupItem) item).isExpanded()){
                    Animator.rotate(arrow,0,-180,0);
                }else {
                    Animator.rotate(arrow,0,0,0);
                }
                helper.addOnClickListener(R.id.arrow);


//将sp文字处理
                TextView tv_count= helper.getView(R.id.tv_count);
                TextView tv_countq= helper.getView(R.id.tv_count2);
                TextView tv_amount= helper.getView(R.id.tv_amount);
                StringUtil.setSignedTxtSpan(tv_count, 10, 0, 0,"件");
                StringUtil.setSignedTxtSpan(tv_countq, 10, 0, 0,"件");
                StringUtil.setSignedTxtSpan(tv_amount, 10, 0, 0, "¥");

                SupplierGroupModel dataBean=  (SupplierGroupModel) ((GroupItem) item).getData();
                // Supplier rows hide the bottom count block and show the total qty and amount in
                // the top fields.
                if(dataBean!=null){
                      helper.setVisible(R.id.layout_count_bottom,false);
                      helper.setText(R.id.box_name,dataBean.supplier);
                      helper.setText(R.id.tv_count,dataBean.qty);
                      helper.setText(R.id.tv_amount, CurrencyUtil.div(dataBean.amount,"1",2));
                }

                break;
            case 1:
                    helper.addOnClickListener(R.id.btn_edit);

                    helper.addOnClickListener(R.id.layout);

                    // iv_statu reflects the child's selection, which the layout click toggles.
                    helper.getView(R.id.iv_statu).setSelected(((ChildItem) item).isSelected);
                    helper.setTag(R.id.layout, item);
                    helper.setVisible(R.id.btn_edit, false);

                    SkuItemModel skuItemModel= (SkuItemModel) ((ChildItem)item).getData();
                    if(skuItemModel!=null){
                        helper.setText(R.id.tv_goods_name, skuItemModel.name);
                        // The spec text falls back to pv when properties_value is empty.
                        if(!StringUtil.isEmpty(skuItemModel.properties_value)){
                            helper.setText(R.id.tv_spec, skuItemModel.properties_value);
                        }else {
                            helper.setText(R.id.tv_spec, skuItemModel.pv);
                        }
                        helper.setText(R.id.tv_i_id, "款号：" + skuItemModel.i_id);
                        helper.setText(R.id.tv_sku, "编码：" + skuItemModel.sku_id);
                        ((BaseActivity) mContext).gotoShowImgActUrl(skuItemModel.pic, (ImageView) helper.getView(R.id.iv_goods
                        ));
                        // An empty cost price is written back into the model as "0.00" before
                        // display, so the model itself keeps that default.
                        if (StringUtil.isEmpty(skuItemModel.cost_price))
                            skuItemModel.cost_price = "0.00";
                        helper.setText(R.id.tv_price, "¥ " + CurrencyUtil.div(skuItemModel.cost_price, "1", 2));
                        helper.setTag(R.id.layout, item);
                        helper.addOnClickListener(R.id.layout);
                        helper.getView(R.id.layout).setSelected(((ChildItem)item).isSelected);
                        helper.setTag(R.id.ed_qty, item);

                        // The field shows purchase_qty, and the ChildItem tag set above lets the
                        // text listener update the right row.
                        String skuCheckQty = skuItemModel.purchase_qty;
                        if (textChangedListener != null)
                            ((MEditText) helper.getView(R.id.ed_qty)).setOnTextChangedListener(textChangedListener);
                        helper.setText(R.id.ed_qty, skuCheckQty);
                        helper.setTag(R.id.btn_del, item);
                        helper.setTag(R.id.btn_add, item);
                        // These keyed tags give the add and delete buttons the quantity view under
                        // R.id.ed_qty alongside their row item.
                        helper.setTag(R.id.btn_del, R.id.ed_qty, helper.getView(R.id.ed_qty));
                        helper.setTag(R.id.btn_add, R.id.ed_qty,helper.getView(R.id.ed_qty));

                        // The constructor's listener has branches only for box_name, layout, arrow
                        // and btn_edit, so none of these four ids has its own branch there.
                        helper.addOnClickListener(R.id.btn_add);
                        helper.addOnClickListener(R.id.btn_del);
                        helper.addOnClickListener(R.id.btn_qty);
                        helper.addOnClickListener(R.id.btn_price);
                    }



                break;

        }
    }
    public void setTextChangedListener(MEditText.OnTextChangedListener textChangedListener) {
        this.textChangedListener = textChangedListener;
    }
}
