/*
 * Drives the batch print list from MultiItemEntity items of three types: 0 is an order header
 * wrapping a GroupItem whose data is a POrderModel, 1 is a style row, and 2 is a colour row with a
 * nested size grid. Clicks are registered on child views, and tags hold the entity or position so
 * the host can find the item when a click arrives. Totals are computed during binding with
 * CurrencyUtil string arithmetic. setChildOnTouchListener must run before rows bind so the nested
 * grids receive the listener.
 */
package com.tortarel.JustErp.app.stallssync.huotong.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.huotong.BillingDataManager;
import com.tortarel.JustErp.app.stallssync.huotong.model.OrderTypeEnum;
import com.tortarel.JustErp.app.stallssync.huotong.model.iid.ColorSkusModel;
import com.tortarel.JustErp.app.stallssync.huotong.model.iid.GoodsColorSortModel;
import com.tortarel.JustErp.app.stallssync.huotong.model.sku.SkuCheckModel;
import com.tortarel.JustErp.app.stallssync.model.GroupItem;
import com.tortarel.JustErp.app.stallssync.model.POrderModel;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.SwipeMenuLayout;
import com.tortarel.JustErp.lib.utils.Animator;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 批量按订单打印适配器
 */

public class LotsOrderPrintAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    /**
     * This listener is given to every nested size grid. It stays null until
     * setChildOnTouchListener is called.
     */
    private View.OnTouchListener onTouchListener;

    /**
     * The item type numbers map to layouts. convert switches on the same numbers and has no
     * default, so entities of any other type are left unbound.
     */
    public LotsOrderPrintAdapter(List<MultiItemEntity> data) {
        super(data);
        addItemType(0, R.layout.item_order_group2);
        addItemType(1, R.layout.item_kuan);
        addItemType(2, R.layout.item_search_color_skus);
    }

    @Override
    protected void convert(final BaseViewHolder helper, MultiItemEntity multiItemEntity) {
        switch (multiItemEntity.getItemType()) {
            case 0: {//订单
                GroupItem groupItem = (GroupItem) multiItemEntity;
                final CheckBox box = helper.getView(R.id.box_name);
                helper.addOnClickListener(R.id.box_name);
                // Storing the entity as a tag lets a child-click handler recover which order was
                // tapped from the view alone.
                helper.setTag(R.id.box_name, multiItemEntity);
                ((CheckBox) helper.getView(R.id.box_name)).setChecked(((GroupItem) multiItemEntity).isSelected);
                ViewUtil.setLeftBtnImg(box, 16);
                if (groupItem.isExpanded()) {
                    helper.setBackgroundRes(R.id.layout_group, R.drawable.layer_underline_gray);
                } else {
                    helper.setBackgroundColor(R.id.layout_group, Color.parseColor("#ffffff"));
                }
                final SwipeMenuLayout sw = helper.getView(R.id.swipe);
                helper.setTag(R.id.arrow, multiItemEntity);
                helper.setTag(R.id.btn_cancel, multiItemEntity);
                helper.setTag(R.id.btn_expand, multiItemEntity);
                // The expand button also carries the arrow view under key R.id.arrow, so a click
                // on either one can reach the arrow to rotate it.
                helper.setTag(R.id.btn_expand, R.id.arrow, helper.getView(R.id.arrow));
                View arrow = helper.getView(R.id.arrow);
                // The arrow angle is set from the expanded state on each bind: -180 when expanded
                // and 0 when collapsed.
                if (((GroupItem) multiItemEntity).isExpanded()) {
                    Animator.rotate(arrow, 0, -180, 0);
                } else {
                    Animator.rotate(arrow, 0, 0, 0);
                }
                helper.addOnClickListener(R.id.arrow);
                helper.addOnClickListener(R.id.btn_expand);
                helper.addOnClickListener(R.id.btn_cancel);
                final TextView tv_count = helper.getView(R.id.tv_count);
                final TextView tv_count2 = helper.getView(R.id.tv_count2);
                final TextView tv_amount = helper.getView(R.id.tv_amount);
                StringUtil.setSignedTxtSpan(tv_count, 10,0,0,"件");
                StringUtil.setSignedTxtSpan(tv_count2, 10,0,0,"件");
                StringUtil.setSignedTxtSpan(tv_amount, 10,0,0,"¥");

                // The owner is cleared before the null check, so a recycled row never shows a
                // previous owner even when the method returns early.
                helper.setText(R.id.tv_owner, "");
                POrderModel pOrderModel = (POrderModel) ((GroupItem) multiItemEntity).getData();
                if (pOrderModel == null)
                    return;
                sw.setSwipeEnable(false);
                helper.setVisible(R.id.tv_print_flag, pOrderModel.is_print);
                helper.setVisible(R.id.layout_qty_top, false);

                pOrderModel.status.equalsIgnoreCase("WaitConfirm");
                String order_text = "";
                // Only a remark exactly equal to "单件" or "多件" becomes a space-padded tag. Any
                // other remark produces no tag.
                if (!StringUtil.isEmpty(pOrderModel.remark) && (pOrderModel.remark.equals("单件") || pOrderModel.remark.equals("多件")))
                    order_text = " " + pOrderModel.remark + " ";
                // order_date must not be null. Text up to and including the first "-" is dropped,
                // and text from the last ":" on is cut. So year-month-day hour:minute:second
                // becomes month-day hour:minute.
                String order_date = pOrderModel.order_date;
                if (order_date.contains("-")) {
                    order_date = order_date.substring(order_date.indexOf("-") + 1, order_date.length());
                }
                if (order_date.contains(":")) {
                    order_date = order_date.substring(0, order_date.lastIndexOf(":"));
                }
                helper.setText(R.id.box_name, pOrderModel.drp_co_name + "\n" + pOrderModel.o_id + "  " + order_date + " " + order_text);
                helper.setText(R.id.tv_count2, pOrderModel.qty);
                // status must not be null. The owner is filled in only for WaitConfirm orders, and
                // other orders keep the empty text set earlier.
                if (pOrderModel.status.equalsIgnoreCase("WaitConfirm")) {
                    helper.setText(R.id.tv_owner, pOrderModel.delivering_name);
                }
                // Item amounts are summed as decimal strings, for example "10.5" plus "4.5" gives
                // 15. When items is null, tv_amount keeps its earlier text and the span list is
                // not applied to the checkbox.
                String amount="0";
                if (pOrderModel.items != null) {
                    for (SkuCheckModel e : pOrderModel.items) {
                        amount= CurrencyUtil.addBigDecimal(amount,e.amount);
                    }
                    helper.setText(R.id.tv_amount, CurrencyUtil.div(amount,"1",2));
                    ArrayList<StringUtil.SpanModel> spanModelList = new ArrayList<>();
                    StringUtil.SpanModel spanModel1 = new StringUtil.SpanModel("\n订单号" + pOrderModel.o_id, 14, Color.parseColor("#333333"), 0);
                    StringUtil.SpanModel spanModel3 = new StringUtil.SpanModel(order_text, 10, Color.parseColor("#ffffff"), Color.parseColor("#0081ff"));
                    StringUtil.SpanModel spanModel4 = new StringUtil.SpanModel(order_date, 12, Color.parseColor("#666666"), 0);
                    spanModelList.add(spanModel1);
                    spanModelList.add(spanModel3);
                    spanModelList.add(spanModel4);
                    StringUtil.setSignedTxtSpan(box, spanModelList);
                }
                break;
            }
            case 1: {
                GoodsColorSortModel goodsColorSortModel = (GoodsColorSortModel) multiItemEntity.getData();
                //货号
                helper.setText(R.id.tv_i_id, goodsColorSortModel.i_id);
                String amount="0";
                //金额，销售单取售价，其他取成本价
                for (ColorSkusModel colorSkusModel : goodsColorSortModel.colorSortModels) {
                    for (SkuCheckModel skusModel : colorSkusModel.skus) {
                        String sp=BillingDataManager.orderTypeEnum == OrderTypeEnum.SALE_ORDER ? skusModel.sale_price : skusModel.cost_price;
                        String singleAmount = CurrencyUtil.multiplyBigDecimal(sp, skusModel.checked_qty + "");
                        amount= CurrencyUtil.addBigDecimal(singleAmount,amount);
                    }
                }
                helper.setText(R.id.tv_amount, CurrencyUtil.div(amount,"1",2));
                break;
            }
            case 2: {
                // Colour rows in this list cannot be swiped and hide their handle area. Only the
                // amount is shown as the editable-free summary.
                SwipeMenuLayout swipe = helper.getView(R.id.swipe);
                swipe.setSwipeEnable(false);
                helper.setVisible(R.id.layout_handle, false);
                helper.setVisible(R.id.tv_amount, true);
                ColorSkusModel colorSkusModel = (ColorSkusModel) multiItemEntity.getData();
                // skus must be non-empty. With several SKUs the colour name is shown; with a
                // single SKU its properties_value is shown instead.
                String color = colorSkusModel.skus.size() > 1 ? colorSkusModel.color : colorSkusModel.skus.get(0).properties_value;
                helper.setText(R.id.tv_color, color);
                // checkQty is written back into the model and rebuilt on every bind. Without the
                // reset, each rebind would add the quantities again.
                colorSkusModel.checkQty = 0;
                //金额
                String amount="0";
                // This sums qty, not checked_qty, and uses each SKU's own price. For example, qty
                // "2" at "10" and qty "1" at "12" give checkQty 3 and an amount of 32.
                for (int i = 0; i < colorSkusModel.skus.size(); i++) {
                    colorSkusModel.checkQty += StringUtil.toInt(colorSkusModel.skus.get(i).qty);
                    String sp=colorSkusModel.skus.get(i).price;
                    String sellAmount = CurrencyUtil.multiplyBigDecimal(sp, colorSkusModel.skus.get(i).qty);
                    amount= CurrencyUtil.addBigDecimal(sellAmount,amount);
                }
                helper.setText(R.id.tv_amount, CurrencyUtil.div(amount,"1",2));
                helper.setText(R.id.tv_qty_color, colorSkusModel.checkQty + "");
                final RecyclerView rlv = helper.getView(R.id.recyclerView_item);
                // The grid has one column per SKU, so all sizes sit in one row. A new
                // SizeSkuAdapter is built on each bind.
                rlv.setLayoutManager(new GridLayoutManager(mContext, colorSkusModel.skus.size()));
                SizeSkuAdapter sizeSkuAdapter = new SizeSkuAdapter();
                sizeSkuAdapter.bindToRecyclerView(rlv);
                // A single-SKU colour shows an empty grid, since its properties already appear in
                // the colour label.
                if (colorSkusModel.skus.size() > 1) {
                    sizeSkuAdapter.setNewData(colorSkusModel.skus);
                } else {
                    sizeSkuAdapter.setNewData(null);
                }
                helper.addOnClickListener(R.id.btn_minus);
                helper.addOnClickListener(R.id.btn_add);
                helper.addOnClickListener(R.id.recyclerView_item);
                helper.addOnClickListener(R.id.layout_content_color);
                helper.addOnClickListener(R.id.btn_del);
                helper.addOnClickListener(R.id.btn_price);
                // The tag holds the position at bind time, so a click on the nested grid can be
                // mapped back to this row.
                helper.setTag(R.id.recyclerView_item, helper.getAdapterPosition());
                rlv.setOnTouchListener(onTouchListener);
                //商品图片
                ImageView iv_goods = helper.getView(R.id.iv_goods);
                // The first SKU's picture is used when it exists; otherwise the good_logo
                // placeholder is shown.
                if (colorSkusModel.skus != null && colorSkusModel.skus.size() > 0 && colorSkusModel.skus.get(0).pic != null) {
                    ((BaseActivity) mContext).gotoShowRoundImgActUrl(colorSkusModel.skus.get(0).pic, iv_goods, 5);
                } else
                    iv_goods.setImageResource(R.drawable.good_logo);
                break;
            }
        }
    }

    /**
     * Only rows bound after this call get the new listener on their nested grid.
     */
    public void setChildOnTouchListener(View.OnTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
    }

    /**
     * 规格
     */
    public class SizeSkuAdapter extends BaseQuickAdapter<SkuCheckModel, BaseViewHolder> {

        public SizeSkuAdapter() {
            super(R.layout.item_search_sku_size);
        }

        @Override
        protected void convert(BaseViewHolder helper, SkuCheckModel item) {
            helper.setText(R.id.tv_size, item.size);
            helper.setText(R.id.tv_qty_size, item.qty + "");
            TextView tv_qty_size = helper.getView(R.id.tv_qty_size);
            // Bold is set first as the default for non-zero quantities and is undone in the zero
            // branch below.
            tv_qty_size.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            // Zero is shown gray and normal, positive red and bold, and negative green and bold.
            // For example, qty "-1" shows as a green, bold "-1".
            if (StringUtil.toInt(item.qty) == 0) {
                tv_qty_size.setTextColor(Color.parseColor("#666666"));
                tv_qty_size.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

            } else {
                if (StringUtil.toInt(item.qty) > 0)
                    tv_qty_size.setTextColor(Color.parseColor("#ff0000"));
                else
                    tv_qty_size.setTextColor(Color.parseColor("#9cd151"));

            }

        }
    }
}
