/*
 * Shows purchase orders as expandable rows: each order header (item type 0, a GroupItem holding a
 * PurchaseOrderModel) can be expanded to show its SKU rows (type 1, ChildItem holding a
 * SkuItemModel). convert binds each row and stores the GroupItem or ChildItem as the tag of the
 * clicked views. The click listener set up in the constructor reads these tags back to toggle
 * selection, keep a header's checkbox in step with its children, or expand and collapse an order.
 * The canItemChoose flag is read both while binding and on click, so changing it affects clicks at
 * once and row looks once rows are rebound.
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
import com.tortarel.JustErp.app.stallssync.model.PurchaseOrderModel;
import com.tortarel.JustErp.app.stallssync.model.SkuItemModel;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.MEditText;
import com.tortarel.JustErp.lib.utils.Animator;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.List;

/**
 * Selection lives in the model objects' isSelected fields, not in the views, so it survives
 * scrolling and rebinding.
 */
public class PurchaseOrderAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    /**
     * When false, SKU rows hide their status icon, get no layout click listener or tag, and ignore
     * layout clicks.
     */
    private boolean canItemChoose = true;

    public PurchaseOrderAdapter(List<MultiItemEntity> data) {
        super(data);
        addItemType(0, R.layout.item_order_group);
        addItemType(1, R.layout.item_order_child);
        setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                // The header checkbox's tag is its GroupItem, set in convert; toggling it pushes
                // the new state down to every child.
                if (view.getId() == R.id.box_name) {
                    GroupItem ge = (GroupItem) view.getTag();
                    ge.isSelected = !ge.isSelected;
                    List<ChildItem> cis = ge.getSubItems();
                    if (cis != null) {
                        for (ChildItem ci : cis) {
                            ci.isSelected = ge.isSelected;
                        }
                        // Only run when the group has a child list; a group without one just flips
                        // its own flag, and no refresh is requested for it.
                        notifyItemRangeChanged(position, position + 1 + cis.size());
                    }
                } else if (view.getId() == R.id.layout && canItemChoose) {
                    // The layout tag is set only while canItemChoose is true, which is why this
                    // branch also checks the flag.
                    ChildItem ci = (ChildItem) view.getTag();
                    ci.isSelected = !ci.isSelected;
                    notifyItemChanged(position);
                    // After one child changes, the header is recomputed. Example with 3 children:
                    // all selected and header selected, one is cleared, so isAllSelected is false
                    // and the header is cleared. When the third of three is selected,
                    // isAllSelected is true and the header is set. With the header already cleared
                    // and some children still clear, nothing changes.
                    GroupItem ge = ci.getParentItem();
                    if (ge != null) {
                        List<ChildItem> cis = ge.getSubItems();
                        boolean isAllSelected = true;
                        for (ChildItem ci2 : cis) {
                            if (!ci2.isSelected) {
                                isAllSelected = false;
                                break;
                            }
                        }
                        if ((isAllSelected || (!isAllSelected && ge.isSelected))) {//子购被选完或 子购没选完本身是全的
                            ge.isSelected = isAllSelected;
                            // The header's position is looked up from the adapter, because the
                            // clicked position belongs to the child row.
                            int parentPosition = getParentPosition(ge);
                            notifyItemChanged(parentPosition);
                        }
                    }
                } else if (view.getId() == R.id.arrow) {
                    GroupItem expandableItem = (GroupItem) view.getTag();
                    // Scrolls to the row below the header before the list changes; the arrow's tag
                    // is the GroupItem bound in convert.
                    getRecyclerView().scrollToPosition(position + 1);
                    if (expandableItem.isExpanded()) {
                        collapse(position);
                        // The arrow turns over 300 ms to 0 degrees when collapsing and -180 when
                        // expanding; convert applies the same angles with no animation.
                        Animator.rotate(view, 0, 0, 300);
                    } else {
                        expand(position);
                        Animator.rotate(view, 0, -180, 300);
                    }
                } else if (view.getId() == R.id.btn_edit) {

                }
            }
        });
    }

    /**
     * Only toggles the flag; call notifyDataSetChanged or similar for rows already on screen to
     * show the change.
     */
    public void setCanItemChoose(boolean canItemChoose) {
        this.canItemChoose = canItemChoose;
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        switch (item.getItemType()) {
            case 0:
                final GroupItem groupItem = (GroupItem) item;
                CheckBox boxName = helper.getView(R.id.box_name);
                helper.addOnClickListener(R.id.box_name);
                // The GroupItem is stored as the checkbox tag so the click listener can reach it
                // without looking up the position.
                helper.setTag(R.id.box_name, item);
                ((CheckBox) helper.getView(R.id.box_name)).setChecked(((GroupItem) item).isSelected);
                // An expanded header gets the grey underline layer; a collapsed one is plain
                // white.
                if (groupItem.isExpanded()) {
                    helper.setBackgroundRes(R.id.layout_group, R.drawable.layer_underline_gray);
                } else {
                    helper.setBackgroundColor(R.id.layout_group, Color.parseColor("#ffffff"));
                }
                // The check-button selector is fetched on each bind and placed left of the order
                // name.
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.selector_check_button);
                boxName.setCompoundDrawables(drawable, null, null, null);
                ViewUtil.setLeftBtnImg(boxName, 20);
                helper.addOnClickListener(R.id.box_name);

                //箭头
                helper.setTag(R.id.arrow, item);
                View arrow = helper.getView(R.id.arrow);
                // Rotates with duration 0 so a recycled header shows the arrow angle of its own
                // group's state at once.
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
                    // The name reads seller, a line break, then '采购单' and the order id; the second
                    // line is restyled at size 13 in grey #666666.
                    helper.setText(R.id.box_name, model.seller + "\n采购单" + model.po_id);
                    StringUtil.setSignedTxtSpan(boxName, 13, Color.parseColor("#666666"), 0, "\n采购单" + model.po_id);
                    helper.setText(R.id.tv_count2, model.qty);
                    // The amount goes through CurrencyUtil.div with divisor "1" and 2 as the last
                    // argument; dividing by 1 leaves the value itself unchanged.
                    helper.setText(R.id.tv_amount, CurrencyUtil.div(model.amount, "1", 2));
                }
                break;
            case 1:
                ChildItem childItem = (ChildItem) item;
                helper.addOnClickListener(R.id.btn_edit);
                if (canItemChoose) {
                    helper.addOnClickListener(R.id.layout);
                    helper.setTag(R.id.layout, item);
                }
                // INVISIBLE rather than GONE keeps the icon's space, so rows line up whether or
                // not choosing is on.
                helper.getView(R.id.iv_statu).setVisibility(canItemChoose ? View.VISIBLE : View.INVISIBLE);
                helper.getView(R.id.iv_statu).setSelected(childItem.isSelected);
                helper.setVisible(R.id.btn_edit, false);
                // The send button depends on the separate isSelected2 flag, not on the selection
                // state.
                helper.setVisible(R.id.btn_send, childItem.isSelected2);

                SkuItemModel skuItemModel = (SkuItemModel) childItem.getData();
                if (skuItemModel != null) {
                    // The send button carries the parent order, so its handler works on the whole
                    // order rather than one SKU.
                    helper.setTag(R.id.btn_send, childItem.getParentItem());
                    helper.setText(R.id.tv_goods_name, skuItemModel.name);
                    helper.setText(R.id.tv_spec, skuItemModel.properties_value);
                    helper.setText(R.id.tv_i_id, "款号：" + skuItemModel.i_id);
                    helper.setText(R.id.tv_sku, "编码：" + skuItemModel.sku_id);
                    ((BaseActivity) mContext).gotoShowImgActUrl(skuItemModel.pic, (ImageView) helper.getView(R.id.iv_goods));
                    // An empty price is replaced with "0.00" in the model itself before
                    // formatting, so later readers see the default too.
                    if (StringUtil.isEmpty(skuItemModel.price)) skuItemModel.price = "0.00";
                    helper.setText(R.id.tv_price, "¥ " + CurrencyUtil.div(skuItemModel.price, "1", 2));
                    if (canItemChoose) {
                        helper.setTag(R.id.layout, item);
                        helper.addOnClickListener(R.id.layout);
                    }
                    helper.getView(R.id.layout).setSelected(childItem.isSelected);
                    helper.setTag(R.id.ed_qty, item);
                    String skuQty = skuItemModel.qty;
                    // With no listener set, the field keeps whatever listener it had.
                    if (textChangedListener != null)
                        ((MEditText) helper.getView(R.id.ed_qty)).setOnTextChangedListener(textChangedListener);
                    helper.setText(R.id.ed_qty, skuQty);
                    helper.setTag(R.id.btn_del, item);
                    helper.setTag(R.id.btn_add, item);
                    // A keyed tag links each plus/minus button to this row's quantity field, so a
                    // handler can change the field from the button alone.
                    helper.setTag(R.id.btn_del, R.id.ed_qty, helper.getView(R.id.ed_qty));
                    helper.setTag(R.id.btn_add, R.id.ed_qty, helper.getView(R.id.ed_qty));
                    helper.addOnClickListener(R.id.btn_add);
                    helper.addOnClickListener(R.id.btn_del);
                    helper.addOnClickListener(R.id.btn_send);
                    // The quantity is shown as read-only text ("x 3" for a qty of 3), while the
                    // input layout holding the edit field stays hidden.
                    helper.setVisible(R.id.tv_qty, true);
                    helper.setVisible(R.id.layout_input, false);
                    helper.setText(R.id.tv_qty, "x " + skuItemModel.qty);
                }
                break;
        }
    }

    /**
     * Passed to every SKU row's quantity field at bind time; set it before rows are bound.
     */
    public MEditText.OnTextChangedListener textChangedListener;

    public void setTextChangedListener(MEditText.OnTextChangedListener listener) {
        this.textChangedListener = listener;
    }
}
