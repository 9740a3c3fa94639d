/*
 * Drives a two-level picking list in which each product group row can expand into its SKU rows,
 * one of which may be a select-all row, and keeps the picked quantities in sync. Checkbox, plus
 * and minus clicks all go to onClick, and typed quantities go to the ChildHolder text listener.
 * Both paths write checkQty and isChecked onto the ChildItem, copy the checked SKU rows into
 * selectedChildItem, then rebind the whole list and refresh the external count label. The public
 * add flag switches between positive quantities with optional stock limits and negative
 * quantities, and bindView reads it again to dim the blocked button.
 */
package com.tortarel.JustErp.app.stallssync.adpter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.model.ChildItem;
import com.tortarel.JustErp.app.stallssync.model.GroupItem;
import com.tortarel.JustErp.app.stallssync.model.ProductModel;
import com.tortarel.JustErp.app.stallssync.model.SkuModel;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.MEditText;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the click listener for every child row's checkbox and plus/minus buttons, and
 * tells them apart by view id.
 */
public class GoodsExpandPfkdListAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> implements View.OnClickListener {
    public final static int TYPE_LEVEL_0 = 0;//分组
    public final static int TYPE_LEVEL_1 = 1;//二级商品
    Context context;
    /**
     * Only SKU rows other than the select-all row are ever added here, so the sum of their
     * checkQty is the picked total shown in countText.
     */
    private ArrayList<ChildItem> selectedChildItem = new ArrayList<>();//存放二级商品 被选中的ChildItem
    private ArrayList<EditText> qtyEditArray = new ArrayList<>();//存放二级商品的数量输入框
    private boolean checkQty = false;//校验库存
    private boolean isAll;
    private TextView countText;
    /**
     * Holds the sku_id of the quantity field that last gained focus, or "-1" for the select-all
     * row; bindView uses it to hand focus back after a full rebind.
     */
    private String focusSkuid = "";

    public void setCountText(TextView countText) {
        this.countText = countText;
    }

    public void setAll(boolean all) {
        isAll = all;
    }

    public void setCheckQty(boolean checkQty) {
        this.checkQty = checkQty;
    }

    /**
     * Starts with no data, so rows must be supplied later through the base adapter; each level
     * gets its own layout and holder class.
     */
    public GoodsExpandPfkdListAdapter(Context context) {
        super(null);
        this.context = context;
        addItemType(TYPE_LEVEL_0, R.layout.item_product_pfkd_list_ht, GroupHolder.class);
        addItemType(TYPE_LEVEL_1, R.layout.item_child_goods_ht, ChildHolder.class);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        // The view type decides the cast, so a GroupItem must report TYPE_LEVEL_0 and a ChildItem
        // must report TYPE_LEVEL_1.
        switch (helper.getItemViewType()) {
            case TYPE_LEVEL_0:
                GroupHolder holder = (GroupHolder) helper;
                holder.bindView((GroupItem) item);
                break;
            case TYPE_LEVEL_1:
                ChildHolder childHolder = (ChildHolder) helper;
                childHolder.bindView((ChildItem) item);
                break;
        }
    }


    /**
     * Brings list membership in line with item.isChecked. A checked item not yet listed is
     * appended, an unchecked listed item is removed, and any other case leaves the list unchanged,
     * so repeated calls never add duplicates.
     */
    private void addItemCache(ChildItem item) {
        if (this.selectedChildItem.contains(item)) {
            if (!item.isChecked) {
                this.selectedChildItem.remove(item);
            }
        } else {
            if (item.isChecked) {
                this.selectedChildItem.add(item);
            }
        }
    }
    /**
     * When true, quantities count up from 1 and may be checked against stock; when false they are
     * negative, minus has no lower limit and plus stops before reaching 0.
     */
    public boolean add = true;
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mybox) {
            CheckBox checkBox = (CheckBox) v;
            // ChildHolder.bindView sets the checkbox tag to its ChildItem.
            ChildItem childItem = (ChildItem) checkBox.getTag();
            childItem.isChecked = checkBox.isChecked();
            if (childItem.isAll) {//如果是全选 那么 子项商全部都要进行选中操作
                this.rangeChange(childItem, checkBox.isChecked(), 0);
            } else {
                this.addItemCache(childItem);
            }
        } else {
            // Plus and minus buttons carry the row's quantity field as their tag (set in the
            // holder constructor), and the field carries its ChildItem (set in bindView).
            EditText curQueQty = (EditText) v.getTag();
            ChildItem item = (ChildItem) curQueQty.getTag();
            String qtyStr = curQueQty.getText().toString();
            // An empty field or a lone minus sign counts as 0. Any other text that is not an
            // integer makes Integer.valueOf throw.
            if(qtyStr.equals("") || qtyStr.equals("-")){
                qtyStr = "0";
            }
            int qty = Integer.valueOf(qtyStr);
            if (v.getId() == R.id.btn_add) {
                qty++;
                // Stock is checked only for real SKU rows; e.g. stock_qty "5" with the field at
                // "5" gives qty 6, so a toast is shown and nothing changes.
                if (checkQty && !item.isAll) {
                    SkuModel model = (SkuModel) item.getData();
                    int i = StringUtil.str2int(model.stock_qty);
                    if (qty > i && add) {
                        DialogJst.showError((Activity) context,model.name + "库存不足",ErrorInfoUtil.LEVEL_TOAST);
                        return;
                    }
                }
                // Caps the value at 9999999. In negative mode, pressing plus on "-1" gives 0 and
                // is ignored, so the value stays at -1 or below.
                if(qty > 9999999||( !add  && qty >= 0)){
                    return;
                }

            } else if (v.getId() == R.id.btn_del) {
                qty--;
                // In add mode a field at "1" gives 0 here and the click is dropped, so this button
                // cannot take the value below 1.
                if (add && qty <= 0) {
                    return;
                }
            }

            // Focusability is removed from the field here and is restored only by the field's own
            // click listener when the user taps it.
            curQueQty.setFocusable(false);
            // checkQty is written before setText, so the text listener's item.checkQty != num test
            // is false for this text.
            item.checkQty = qty;
            curQueQty.setText("" + qty);
            item.isChecked = true;
            // Plus or minus on the select-all row pushes the new value into every sibling SKU row.
            if (item.isAll) {//如果是全选 那么 子项商全部都要进行选中操作
                this.rangeChange(item, true, qty);
            } else {
                this.addItemCache(item);
            }
        }
        // The full rebind also makes GroupHolder.bindView recompute each group tally.
        notifyDataSetChanged();//更新列表
        setCountTextStr();
    }

    /**
     * 点击一级数据进行展开
     */
    OnArrowClickListener onArrowClickListener;


    /**
     * 更新所有选择项的选中状态
     *
     * @param childItem
     */
    private void rangeChange(ChildItem childItem, boolean check, int qty) {
        List<ChildItem> childItemList;
        // Finds the group header above the row and walks all its children, including the
        // select-all row; that row gets the check state but never a quantity or a place in the
        // selection.
        int parentPos = getParentPosition(childItem);
        GroupItem ListItem = (GroupItem) getItem(parentPos);
        childItemList = ListItem.getSubItems();
        String tipMsg = "";
        for (ChildItem item : childItemList) {
            item.isChecked = check;
            if (!item.isAll) {
                // A qty of 0, passed on the checkbox path, keeps each child's quantity as it is.
                if (qty != 0) {
                    int i = qty;
                    // E.g. qty 10 against stock_qty "6" keeps that child's previous checkQty and
                    // adds its name and spec to the warning text.
                    if (checkQty) {
                        SkuModel model = (SkuModel) item.getData();
                        int stock_qty = StringUtil.str2int(model.stock_qty);
                        if (qty > stock_qty) {
                            tipMsg +=  model.name + "(" +model.properties_value + ")\n";
                            i = item.checkQty;
                        }
                    }
                    item.checkQty = i;
                }
                this.addItemCache(item);
            }
        }
        if(!StringUtil.isEmpty(tipMsg))
        DialogJst.showError((Activity) context, tipMsg + "库存不足",ErrorInfoUtil.LEVEL_WARN);
        // Refreshes the rows directly after the header, which are the group's children when it is
        // expanded.
        notifyItemRangeChanged(parentPos + 1, childItemList.size());

    }

    /**
     * Sums the checkQty of checked children that carry data into the group's checkQty, then
     * refreshes the header row.
     */
    private void notifyParent(ChildItem childItem) {
        int parentPos = getParentPosition(childItem);
        GroupItem ListItem = (GroupItem) getData().get(parentPos);
        List<ChildItem> childItemList = ListItem.getSubItems();
        ListItem.checkQty = 0;
        for (ChildItem item : childItemList) {
            if (item.isChecked && item.getData() != null) {
                ListItem.checkQty += item.checkQty;
            }
        }
        // RecyclerView rejects change notifications while it is computing a layout, so in that
        // case the refresh is posted 200 ms later on a Handler.
        boolean isComputingLayout = getRecyclerView().isComputingLayout();
        if (isComputingLayout) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyItemChanged(parentPos);
                }
            }, 200);
        } else {
            notifyItemChanged(parentPos);
        }

    }

    /**
     * Uses the same deferral as notifyParent for a range of rows; end is passed to
     * notifyItemRangeChanged as the item count, not as a last position.
     */
    private void notifyChange(final int start, final int end) {
        boolean isComputingLayout = getRecyclerView().isComputingLayout();
        if (isComputingLayout) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyItemRangeChanged(start, end);
                }
            }, 200);
        } else {
            notifyItemRangeChanged(start, end);
        }
    }

    /**
     * 获取二级被 选择的item集合
     *
     * @return
     */
    public List<ChildItem> getSelectedChildItems() {
        return this.selectedChildItem;
    }


    /**
     * Sums checkQty over the selection; e.g. rows at 3 and 4 give 7. In negative mode the sum is
     * negative.
     */
    private int getSelectedCount() {
        int count = 0;
        for (ChildItem item : this.selectedChildItem) {
            count += item.checkQty;
        }
        return count;
    }

    private void setCountTextStr() {
        if (this.countText != null) {
            this.countText.setText("已选择 " + getSelectedCount() + " 件");
        }
    }


    public class GroupHolder extends BaseViewHolder {
        ProductModel mProductModel;
        private ImageView ivPic;
        private TextView tvName;
        private TextView tvDes;
        private TextView tvType;
        private TextView tvNum;
        private TextView tvSelectedCount;
        public View arrowView, contentLayout;

        public GroupHolder(View itemView) {
            super(itemView);
            ivPic = itemView.findViewById(R.id.iv_pic);
            tvName = itemView.findViewById(R.id.tv_name);
            tvDes = itemView.findViewById(R.id.tv_des);
            tvType = itemView.findViewById(R.id.tv_type);
            tvNum = itemView.findViewById(R.id.tv_num);
            tvSelectedCount = itemView.findViewById(R.id.tv_count_selected);

            arrowView = itemView.findViewById(R.id.iv_arrow);
            tvSelectedCount.setVisibility(View.VISIBLE);
            arrowView.setVisibility(View.VISIBLE);
            // The arrow and the whole content area both forward to onArrowClickListener, passing
            // the GroupItem stored as their tag in bindView.
            arrowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onArrowClickListener != null) {
                        onArrowClickListener.onArrowClick((GroupItem) v.getTag());
                    }
                }
            });
            contentLayout = itemView.findViewById(R.id.layout_content);
            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onArrowClickListener != null) {
                        onArrowClickListener.onArrowClick((GroupItem) v.getTag());
                    }
                }
            });


        }

        public void bindView(GroupItem item) {
            // Expanded groups use a background with rounded top corners and collapsed groups one
            // with all corners rounded, matching the bottom-rounded last child row.
            contentLayout.setBackgroundResource(item.isExpanded() ? R.drawable.shape_toproundconer_whitebg_8dp : R.drawable.shape_roundconer_whitebg_8px);
            ProductModel model = (ProductModel) item.getData();
            mProductModel = model;

            ((BaseActivity) mContext).gotoShowRoundImgActUrl(model.pic, ivPic,8);

            tvName.setText(model.name);
            tvDes.setText(model.i_id);
            tvType.setText(model.category);
            tvNum.setText(model.qty == null ? "0" : model.qty);
            arrowView.setTag(item);
            contentLayout.setTag(item);
            // The group tally is rebuilt from the selection by i_id on every bind; e.g. two
            // checked SKUs of this i_id at 2 and 5 show 已选择7件.
            int ct = 0;
            for (ChildItem childItem : selectedChildItem) {
                if (childItem.i_id.equals(model.i_id) && childItem.isChecked) {
                    ct += childItem.checkQty;
                }
            }
            item.checkQty = ct;
            tvSelectedCount.setText("已选择" + item.checkQty + "件");
            // The arrow is turned 180 degrees while the group is expanded.
            if (item.isExpanded()) {
                arrowView.setRotation(180);
            } else {
                arrowView.setRotation(0);
            }
        }
    }

    public class ChildHolder extends BaseViewHolder {

        public View itemContentLayout, addBtn, delBtn;
        public CheckBox box;
        public MEditText qtyEdit;

        public ChildHolder(View itemView) {
            super(itemView);
            box = itemView.findViewById(R.id.mybox);
            ViewUtil.setLeftBtnImg(box, 20);
            // Checkbox clicks go to the adapter's onClick.
            box.setOnClickListener(GoodsExpandPfkdListAdapter.this);
            itemContentLayout = itemView.findViewById(R.id.layout_item);
            qtyEdit = itemView.findViewById(R.id.edit_qty);
            // Tapping the field restores the focusability removed in onClick and takes focus.
            qtyEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    qtyEdit.setFocusable(true);
                    qtyEdit.setFocusableInTouchMode(true);
                    qtyEdit.requestFocus();
                }
            });
            if (!qtyEditArray.contains(qtyEdit)) {
                qtyEditArray.add(qtyEdit);
            }
            addBtn = itemView.findViewById(R.id.btn_add);
            delBtn = itemView.findViewById(R.id.btn_del);
            // The buttons carry the field so that onClick can read the current text and reach its
            // ChildItem.
            addBtn.setTag(qtyEdit);
            delBtn.setTag(qtyEdit);
            addBtn.setOnClickListener(GoodsExpandPfkdListAdapter.this);
            delBtn.setOnClickListener(GoodsExpandPfkdListAdapter.this);
            qtyEdit.setOnTextChangedListener(new MEditText.OnTextChangedListener() {
                @Override
                public void onTextChanged(EditText editText, String lastStr, String nowStr) {
                    ChildItem item = (ChildItem) editText.getTag();
                    String inputVal = editText.getText().toString();
                    if (inputVal.equals("") || inputVal.equals("-")) {
                        inputVal = "0";
                    }
                        // In negative mode a non-zero entry without "-" is rewritten with a
                        // leading minus, e.g. "3" becomes "-3"; only text that passes this test is
                        // parsed.
                        if (!add && (inputVal.equals("0") == false && !inputVal.contains("-"))) {
                            editText.setText("-" + inputVal);
                        } else {
                            Integer num = Integer.valueOf(inputVal);
                            // bindView sets the field to checkQty, so text written by a rebind
                            // fails this test and causes no further update.
                            if (item.checkQty != num) {
                                if (checkQty && add && !item.isAll) {
                                    SkuModel model = (SkuModel) item.getData();
                                    int stockQty = StringUtil.str2int(model.stock_qty);
                                    // E.g. with stock_qty "8", typing 9 puts the previous text
                                    // back, shows a toast and leaves checkQty unchanged.
                                    if (num > stockQty) {
                                        editText.getSelectionStart();
                                        editText.setText(lastStr);
                                        DialogJst.showError((Activity) context, "商品库存不足", ErrorInfoUtil.LEVEL_TOAST);
                                        editText.setSelection(lastStr.length());
                                        return;
                                    }
                                }
                                item.checkQty = num;
                                item.isChecked = true;
                                if (item.isAll) {//如果是全选 那么 子项商全部都要进行选中操作
                                    rangeChange(item, true, num);
                                } else {
                                    addItemCache(item);
                                }
                                // Moves the cursor to the end of the accepted text before the list
                                // is rebuilt.
                                editText.setSelection(editText.getText().toString().length());
                                notifyDataSetChanged();
                                setCountTextStr();
                            }
                        }
                }
            });

        }

        public void bindView(ChildItem item) {
            //重置背景，不然如果引用复用，item索引对就会有一次颜色错乱现象
            itemContentLayout.setBackgroundResource(item.isBottom ? R.drawable.shape_bottomroundconer_whitebg_8dp : R.color.white);
            box.setTag(item);
            box.setChecked(item.isChecked);//选择
            // The select-all row shows 全选 and reads no SkuModel.
            if (item.isAll) {
                box.setText("全选");
            } else {
                SkuModel model = (SkuModel) item.getData();
                String qty = model.qty;
                if (StringUtil.isEmpty(qty)) {
                    qty = model.stock_qty;
                }
                String propers = model.properties_value;
                if (StringUtil.isEmpty(propers)) {
                    propers = "无";
                }
                box.setText(propers);
                // Copies the ids onto the item. sku_id is used to match the selection and focus,
                // and i_id to tally the group.
                item.sku_id = model.sku_id;
                item.i_id = model.i_id;
                //防止已选中的checkbox被回收利用了
                ChildItem removeItem = null;
                ChildItem addItem = null;
                // If another ChildItem object with the same sku_id is checked in the selection, it
                // hands over its quantity and this object takes its place in the list, so later
                // edits through this row change the listed object.
                for (ChildItem it : selectedChildItem) {
                    if (it.isChecked && it.sku_id.equals(item.sku_id)) {
                        if (it != item) {
                            item.checkQty = it.checkQty;
                            item.isChecked = true;
                            removeItem = it;
                            addItem = item;
                            box.setChecked(item.isChecked);//选择
                        }
                    }
                }
                if (removeItem != null) {
                    selectedChildItem.remove(removeItem);
                    selectedChildItem.add(addItem);
                }
            }
            qtyEdit.setTag(item);
            qtyEdit.setText("" + item.checkQty);
            if (item.isAll) {
                qtyEdit.setSelection(qtyEdit.getText().toString().length());
            }
            // After a rebind, the row whose field last had focus takes focus again with the cursor
            // at the end.
            if (focusSkuid.equals("-1") && item.isAll) {
                qtyEdit.requestFocus();
                qtyEdit.setSelection(qtyEdit.getText().toString().length());
            } else if (focusSkuid.equals(item.sku_id)) {
                qtyEdit.requestFocus();
                qtyEdit.setSelection(qtyEdit.getText().toString().length());
            }
            qtyEdit.setOnFocusChangeListener(focusChangeListener);
            delBtn.setAlpha(1);
            addBtn.setAlpha(1);
            // Dims the button that cannot act at 0 in the current mode; the clicks themselves are
            // limited in onClick.
            if (add) {
                if (item.checkQty == 0) {
                    delBtn.setAlpha(0.4f);
                }
            } else {
                if (item.checkQty == 0) {
                    addBtn.setAlpha(0.4f);
                }
            }
        }
    }

    /**
     * Records which row holds focus so that bindView can hand focus back after
     * notifyDataSetChanged rebuilds the rows.
     */
    View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            ChildItem item = (ChildItem) v.getTag();
            if (hasFocus) {
                if (item.isAll) {
                    focusSkuid = "-1";
                } else {
                    focusSkuid = item.sku_id;
                }
            }
        }
    };

    public interface OnArrowClickListener {
        void onArrowClick(GroupItem item);
    }

    public void setOnArrowClickListener(OnArrowClickListener listener) {
        this.onArrowClickListener = listener;
    }
}
