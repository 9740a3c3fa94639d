/*
 * Shows return orders as expandable groups with their SKU lines. Type 0 rows wrap a
 * ReturnOrderModel and type 1 rows wrap a SkuItemModel. A group row shows the receiver, return
 * number, quantity and amount, with a checkbox that mirrors the group's selected flag and an arrow
 * rotated by its expanded state. A child row shows the goods picture, name, spec, codes, cost
 * price and an editable quantity. Clicks on the checkbox, arrow, row body and plus and minus
 * buttons are registered as child clicks, and each of these views is tagged with its item so the
 * click handler can recover which row was hit.
 */
package com.tortarel.JustErp.app.stallssync.adpter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.model.ChildItem;
import com.tortarel.JustErp.app.stallssync.model.GroupItem;
import com.tortarel.JustErp.app.stallssync.model.ReturnOrderModel;
import com.tortarel.JustErp.app.stallssync.model.SkuItemModel;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.MEditText;
import com.tortarel.JustErp.lib.utils.Animator;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.List;

public class ReturnAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    /**
     * When set, this listener is attached to every child quantity field on bind so that quantity
     * edits reach the caller. While it is null, the fields are bound without it.
     */
    public MEditText.OnTextChangedListener textChangedListener;

    public ReturnAdapter(List<MultiItemEntity> data) {
        super(data);
        addItemType(0, R.layout.item_order_group);
        addItemType(1, R.layout.item_order_child);
    }

    @Override
    protected void convert(final BaseViewHolder holder, final MultiItemEntity item) {
        switch (item.getItemType()) {
            case 0:
                ReturnOrderModel model = (ReturnOrderModel) item.getData();
                holder.setText(R.id.box_name, model.receiver_name_en + "\n退货单号" + model.io_id);
                holder.setText(R.id.tv_count2, model.qty);
                holder.setText(R.id.tv_amount, CurrencyUtil.div(model.amount, "1", 2));
                final CheckBox box = holder.getView(R.id.box_name);
                holder.addOnClickListener(R.id.box_name);
                // The tag lets a click handler read the clicked group's item straight from the
                // checkbox view.
                holder.setTag(R.id.box_name, item);
                ((CheckBox)holder.getView(R.id.box_name)).setChecked(((GroupItem) item).isSelected);
                GroupItem groupItem=((GroupItem) item);
                // Expanded groups get the underline layer as background and collapsed groups get
                // plain white. Both branches set a background, so a recycled row never keeps the
                // other style.
                if(groupItem.isExpanded()) {
                    holder.setBackgroundRes(R.id.layout_group, R.drawable.layer_underline_gray);
                }else {
                    holder.setBackgroundColor(R.id.layout_group, Color.parseColor("#ffffff"));
                }
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.selector_check_button);
                // setCompoundDrawables, unlike its WithIntrinsicBounds variant, draws a drawable
                // only if it has bounds.
                box.setCompoundDrawables(drawable, null, null, null);
                ViewUtil.setLeftBtnImg(box, 20);
                holder.addOnClickListener(R.id.box_name);
                StringUtil.setSignedTxtSpan(box, 13, Color.parseColor("#666666"), 0, "退货单号" + model.io_id);
                holder.setTag(R.id.arrow, item);
                View arrow = holder.getView(R.id.arrow);
                // The arrow angle comes from the expanded state on each bind: 0 when expanded and
                // -180 when collapsed.
                if (((GroupItem) item).isExpanded()) {
                    Animator.rotate(arrow, 0, 0, 0);
                } else {
                    Animator.rotate(arrow, 0, -180, 0);
                }
                holder.addOnClickListener(R.id.arrow);
                holder.setVisible(R.id.layout_qty_top, false);
                break;
            case 1:
                // Child rows in this list hide the edit button.
                holder.setVisible(R.id.btn_edit, false);
                SkuItemModel itemModel = (SkuItemModel) item.getData();
                ((BaseActivity) mContext).gotoShowImgActUrl(itemModel.pic, (ImageView) holder.getView(R.id.iv_goods));
                holder.setText(R.id.tv_goods_name, itemModel.name);
                holder.setText(R.id.tv_spec, itemModel.properties_value);
                holder.setText(R.id.tv_i_id, "款号：" + itemModel.i_id);
                holder.setText(R.id.tv_sku, "编码：" + itemModel.sku_id);
                // An empty cost price is written back into the model as "0.00", so the stored item
                // changes and not just what is displayed.
                if (StringUtil.isEmpty(itemModel.cost_price))
                    itemModel.cost_price = "0.00";
                holder.setText(R.id.tv_price, "¥ " + CurrencyUtil.div(itemModel.cost_price, "1", 2));
                holder.setTag(R.id.layout, item);
                holder.addOnClickListener(R.id.layout);
                // Row selection mirrors the ChildItem's selected flag and is reset on each bind.
                holder.getView(R.id.layout).setSelected(((ChildItem) item).isSelected);
                holder.setTag(R.id.ed_qty, item);
                String qty = itemModel.qty;
                if (textChangedListener != null)
                    ((MEditText) holder.getView(R.id.ed_qty)).setOnTextChangedListener(textChangedListener);
                holder.setText(R.id.ed_qty, qty);
                // The plus and minus buttons carry the item in their tags so their click handlers
                // know which SKU quantity to change.
                holder.setTag(R.id.btn_del, item);
                holder.setTag(R.id.btn_add, item);
                holder.addOnClickListener(R.id.btn_add);
                holder.addOnClickListener(R.id.btn_del);
                break;
            default:
                break;
        }
    }

    /**
     * Must be called before the rows are bound. Rows bound earlier keep whatever listener they
     * were given.
     */
    public void setTextChangedListener(MEditText.OnTextChangedListener textChangedListener) {
        this.textChangedListener = textChangedListener;
    }

}
