/*
 * Shows a two-level list of orders: group rows (item type 0) carry a PurchaseOrderModel and child
 * rows (type 1) carry a SkuItemModel, each bound by convert to its own layout. convert tags the
 * clickable views with their item, and the one item-child click listener built in the constructor
 * reads that tag back to toggle selection, keep a group's checkbox in step with its children, or
 * expand and collapse a group. Selection lives in the isSelected fields of the GroupItem and
 * ChildItem objects, so it survives rebinding and scrolling. The setters only affect rows bound
 * after they are called.
 */
package com.tortarel.JustErp.app.stallssync.huotong.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.huotong.model.sku.SkuCheckModel;
import com.tortarel.JustErp.app.stallssync.model.ChildItem;
import com.tortarel.JustErp.app.stallssync.model.GroupItem;
import com.tortarel.JustErp.app.stallssync.model.PurchaseOrderModel;
import com.tortarel.JustErp.app.stallssync.model.SkuItemModel;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.MButton;
import com.tortarel.JustErp.lib.style.view.MEditText;
import com.tortarel.JustErp.lib.style.view.SwipeMenuLayout;
import com.tortarel.JustErp.lib.utils.Animator;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.List;

public class DistributeOrderAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    /**
     * Child rows bound while this is false register no layout click and get no tag, so taps on
     * them do not reach the selection branch of the click listener.
     */
    private boolean canItemChoose;//是否多选
    /**
     * Picks which fields of the group model fill the group row: seller and po_id when true,
     * receiver_name_en and io_id when false.
     */
    private boolean isShowStatus=true;//是否显示多种状态
    public MEditText.OnTextChangedListener textChangedListener;
    private View.OnTouchListener onTouchListener;

    public DistributeOrderAdapter(List<MultiItemEntity> data) {
        super(data);
        canItemChoose = true;
        // convert switches on these same two type values, so each value must match what GroupItem
        // and ChildItem report from getItemType.
        addItemType(0, R.layout.item_distribute_order_group);
        addItemType(1, R.layout.item_distribute_order_child);
        this.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Group checkbox: flips the group and copies the new state to every child, then
                // rebinds from the group row onward so the group and child checkboxes redraw. A
                // group whose sub-items are null only toggles in the model and is not redrawn
                // here.
                if (view.getId() == R.id.cb_name) {
                    GroupItem groupItem = (GroupItem) view.getTag();
                    groupItem.isSelected = !groupItem.isSelected;
                    List<ChildItem> subItems = groupItem.getSubItems();
                    if (subItems != null) {
                        for (ChildItem subItem : subItems) {
                            subItem.isSelected = groupItem.isSelected;
                        }
                        notifyItemRangeChanged(position, position + subItems.size() + 1);
                    }
                } else if (view.getId() == R.id.layout) {
                    ChildItem item = (ChildItem) view.getTag();
                    item.isSelected = !item.isSelected;//该子项选中状态
                    notifyItemChanged(position);//刷新该子栏
                    GroupItem parentItem = item.getParentItem();//取出该子栏所属的父项
                    if (parentItem != null) {//如果该子栏有所属的父项
                        List<ChildItem> subItems = parentItem.getSubItems();//获取子项列表
                        boolean isAllSelected = true;
                        for (ChildItem subItem : subItems) {
                            if (!subItem.isSelected) {//检查所有子栏的选中状态
                                isAllSelected = false;
                                break;
                            }
                        }
                        // The group is updated in two cases: all children now selected sets it
                        // true, and a deselected child under a selected group clears it. Example:
                        // three children, two selected, group unselected; selecting the third
                        // makes isAllSelected true and checks the group, and deselecting one again
                        // unchecks it. When not all are selected and the group is already
                        // unselected, nothing is redrawn.
                        if (isAllSelected || (!isAllSelected && parentItem.isSelected)) {
                            parentItem.isSelected = isAllSelected;//更改父项选中状态
                            int index = getParentPosition(parentItem);//获取父栏位置
                            notifyItemChanged(index);//刷新父栏
                        }
                    }
                } else if (view.getId() == R.id.arrow) {
                    GroupItem itemEntity = (GroupItem) view.getTag();
                    // Scrolls to the row after the group, then collapses or expands through the
                    // base adapter and turns the arrow to match the new state.
                    getRecyclerView().scrollToPosition(position + 1);

                    if (itemEntity.isExpanded()) {
                        collapse(position);
                        Animator.rotate(view, 0, 0, 300);

                    } else {
                        expand(position);
                        Animator.rotate(view, 0, -180, 300);
                    }

                }
            }
        });
    }

    public void setCanItemChoose(boolean canItemChoose) {
        this.canItemChoose = canItemChoose;
    }

    public void setShowStatus(boolean showStatus) {
        isShowStatus = showStatus;
    }

    @Override
    protected void convert(BaseViewHolder holder, MultiItemEntity item) {

        switch (item.getItemType()) {
            // Group row. The checkbox and the arrow are tagged with the GroupItem so the click
            // listener can cast view.getTag() back to it.
            case 0:
                GroupItem groupItem = (GroupItem) item;
                final CheckBox checkBox = holder.getView(R.id.cb_name);
                holder.addOnClickListener(R.id.cb_name);
                holder.setTag(R.id.cb_name, item);
                ((CheckBox) holder.getView(R.id.cb_name)).setChecked(((GroupItem) item).isSelected);
                // Expanded groups get the underline drawable and collapsed ones a plain white
                // background.
                if (groupItem.isExpanded()) {
                    holder.setBackgroundRes(R.id.layout_group, R.drawable.layer_underline_gray);
                } else {
                    holder.setBackgroundColor(R.id.layout_group, Color.parseColor("#ffffff"));
                }
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.selector_check_button_distribute);
                checkBox.setCompoundDrawables(drawable, null, null, null);
                ViewUtil.setLeftBtnImg(checkBox, 18);
                holder.addOnClickListener(R.id.cb_name);


                holder.setTag(R.id.arrow, item);

                // A recycled row gets its arrow reset to the group's current expanded state, using
                // the same values as the click handler but 0 in the last argument where the
                // handler passes 300.
                View arrow = holder.getView(R.id.arrow);
                if (((GroupItem) item).isExpanded()) {
                    Animator.rotate(arrow, 0, -180, 0);
                } else {
                    Animator.rotate(arrow, 0, 0, 0);
                }
                holder.addOnClickListener(R.id.arrow);


                PurchaseOrderModel groupModel = (PurchaseOrderModel) ((GroupItem) item).getData();
                if (groupModel != null) {
                    CheckBox cb_name = holder.getView(R.id.cb_name);
                    // The sub-type label is hidden when sub_type is empty.
                    holder.setVisible(R.id.tv_sub_type, !StringUtil.isEmpty(groupModel.sub_type));
                    holder.setText(R.id.tv_sub_type, groupModel.sub_type);
                    // Count and amount are filled the same way in both modes; only the name and id
                    // fields differ. The amount goes through CurrencyUtil.div by "1" with 2 as the
                    // last argument, the same call the price fields use.
                    if (isShowStatus) {
                        holder.setText(R.id.tv_distribute_count, groupModel.qty);
                        holder.setText(R.id.tv_distribute_amount, CurrencyUtil.div(groupModel.amount, "1", 2));

                        holder.setText(R.id.tv_name, groupModel.seller);
                        holder.setText(R.id.tv_po_id, groupModel.po_id);
                        // The checkbox text is the name and the id on two lines, and the id part
                        // is passed to StringUtil.setSignedTxtSpan together with a grey colour.
                        holder.setText(R.id.cb_name, groupModel.seller + "\n" + groupModel.po_id);
                        StringUtil.setSignedTxtSpan(cb_name, 0, Color.parseColor("#666666"), 0, groupModel.po_id);
                    } else {
                        holder.setText(R.id.tv_distribute_count, groupModel.qty);
                        holder.setText(R.id.tv_distribute_amount, CurrencyUtil.div(groupModel.amount, "1", 2));

                        holder.setText(R.id.tv_name, groupModel.receiver_name_en);
                        holder.setText(R.id.tv_po_id, groupModel.io_id);
                        holder.setText(R.id.cb_name, groupModel.receiver_name_en + "\n" + groupModel.io_id);
                        StringUtil.setSignedTxtSpan(cb_name, 0, Color.parseColor("#666666"), 0, groupModel.io_id);
                    }
                    // tv_name and tv_po_id are filled but hidden; the checkbox text is what the
                    // user sees.
                    holder.setVisible(R.id.tv_name, false);
                    holder.setVisible(R.id.tv_po_id, false);
                }
                break;
            // Child row: one SKU line with its image, price and a grid of per-size quantities.
            case 1:
                ChildItem childItem = (ChildItem) item;
                final SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) holder.getView(R.id.swipe);
                // Swiping is turned off on every child row.
                swipeMenuLayout.setSwipeEnable(false);
                MButton btn_qty = (MButton) holder.getView(R.id.btn_qty);
                btn_qty.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                MButton btn_price = (MButton) holder.getView(R.id.btn_price);
                btn_price.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                MButton btn_del = (MButton) holder.getView(R.id.btn_del);
                btn_del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                holder.addOnClickListener(R.id.btn_edit);
                // Only when choosing is enabled does the row layout carry its ChildItem tag and
                // forward clicks to the constructor's listener.
                if (canItemChoose) {
                    holder.addOnClickListener(R.id.layout);
                    holder.setTag(R.id.layout, item);
                }
                SkuItemModel itemModel = (SkuItemModel) childItem.getData();

                if (itemModel != null) {
                    holder.setText(R.id.tv_i_id, itemModel.i_id);
                    holder.setText(R.id.tv_number, itemModel.qty);
                    ((BaseActivity) mContext).gotoShowImgActUrl(itemModel.pic, (ImageView) holder.getView(R.id.iv_goods));
                    // An empty price is written back into the model as "0.00", so the model itself
                    // changes and later binds see the default.
                    if (StringUtil.isEmpty(itemModel.price)) itemModel.price = "0.00";
                    holder.setText(R.id.tv_price, CurrencyUtil.div(itemModel.price, "1", 2));
                    RecyclerView sizeSkuRecycleView;
                    SizeSkuAdapter sizeSkuAdapter;
                    sizeSkuRecycleView = (RecyclerView) holder.getView(R.id.recyclerView_item);
                    // One grid column per size entry puts all sizes on a single row, e.g. four
                    // entries give four columns. The list must hold at least one entry, since
                    // GridLayoutManager rejects a span count below 1.
                    sizeSkuRecycleView.setLayoutManager(new GridLayoutManager(mContext, itemModel.skuCheckList.size()));
                    // A new inner adapter is created and bound on every bind, replacing whatever a
                    // recycled row held.
                    sizeSkuAdapter = new SizeSkuAdapter();
                    sizeSkuAdapter.bindToRecyclerView(sizeSkuRecycleView);

                    Log.e("itemModel.skuCheckList:",itemModel.skuCheckList.toString());

                    sizeSkuAdapter.setNewData(itemModel.skuCheckList);
                    // With more than one size the grid shows them and the label shows the colour;
                    // with a single entry the grid is cleared and properties_value is shown
                    // instead. Example: sizes S and M give two columns, two cells and the colour
                    // text.
                    if (itemModel.skuCheckList.size() > 1) {
                        sizeSkuAdapter.setNewData(itemModel.skuCheckList);
                        holder.setText(R.id.tv_color, itemModel.color);
                    } else {
                        sizeSkuAdapter.setNewData(null);
                        holder.setText(R.id.tv_color, itemModel.properties_value);
                    }

                    // The nested list is tagged with this row's adapter position so the touch
                    // listener can read which row it belongs to.
                    holder.setTag(R.id.recyclerView_item, holder.getAdapterPosition());
                    holder.getView(R.id.recyclerView_item).setOnTouchListener(onTouchListener);

                }

                break;
        }
    }

    public void setTextChangedListener(MEditText.OnTextChangedListener textChangedListener) {
        this.textChangedListener = textChangedListener;
    }

    /**
     * Attached to each child's size grid as rows are bound; rows bound before this call keep
     * whatever listener they had.
     */
    public void setChildOnTouchListener(View.OnTouchListener touchListener) {
        this.onTouchListener = touchListener;
    }

    /**
     * Binds one cell of a child's size grid: the size name and its checked quantity, with the
     * empty-string concatenation turning checked_qty into text for setText.
     */
    public class SizeSkuAdapter extends BaseQuickAdapter<SkuCheckModel, BaseViewHolder> {
        public SizeSkuAdapter() {
            super(R.layout.item_distribute_sku_size);
        }

        @Override
        protected void convert(BaseViewHolder holder, SkuCheckModel item) {
            holder.setText(R.id.tv_size, item.size);
            holder.setText(R.id.tv_qty_size, item.checked_qty + "");
        }
    }
}
