/*
 * Renders a flattened, expandable order list with three row types. Type 0 is an order header
 * wrapped in a GroupItem, type 1 is a style row summing the amount of all its colours, and type 2
 * is a colour row with a per-size quantity grid. convert dispatches on getItemType and casts the
 * item or its getData() to the matching model, so the data list must pair each type with that
 * model. Style-row prices depend on the shared static BillingDataManager.orderTypeEnum. Colour
 * rows recompute and store their checkQty on every bind.
 */
package com.tortarel.JustErp.app.stallssync.adpter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import com.tortarel.JustErp.lib.style.view.SwipeMenuLayout;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.List;

public class DrpOrderAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public DrpOrderAdapter(List<MultiItemEntity> data) {
        super(data);
        addItemType(0, R.layout.item_orderlist_group_drp);
        addItemType(1, R.layout.item_kuan);
        addItemType(2, R.layout.item_search_color_skus);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        if (item.getItemType() == 0) {

            GroupItem groupItem = (GroupItem) item;
            POrderModel model = (POrderModel) groupItem.getData();
            String date = model.order_date;
            // Keeps the text after the first '-' and before the last ':', so a value shaped
            // yyyy-MM-dd HH:mm:ss shows as MM-dd HH:mm. If there is no ':', the second substring
            // throws and the exception is swallowed, so the partly trimmed text is shown.
            try {
                date = date.substring(date.indexOf("-") + 1, date.length());
                date = date.substring(0, date.lastIndexOf(":"));
            } catch (Exception e) {
            }
            helper.setText(R.id.tv_date, date);

            helper.setText(R.id.tv_amount_group, CurrencyUtil.getCurrencyFormat(model.amount));
            helper.setText(R.id.tv_num, "订单号：" + model.o_id);
            // Known status codes, matched ignoring case, map to fixed labels, and any other code
            // is shown as is. A null status leaves whatever text the recycled view already had.
            if (model.status != null) {
                if (model.status.equalsIgnoreCase("waitconfirm")) {
                    helper.setText(R.id.tv_statu, "待配货");
                } else if (model.status.equalsIgnoreCase("delivering")) {
                    helper.setText(R.id.tv_statu, "已配货");
                } else if (model.status.equalsIgnoreCase("sent")) {
                    helper.setText(R.id.tv_statu, "已发货");
                } else if (model.status.equalsIgnoreCase("question")) {
                    helper.setText(R.id.tv_statu, "异常");
                } else if (model.status.equalsIgnoreCase("cancelled")) {
                    helper.setText(R.id.tv_statu, "已取消");
                } else if (model.status.equalsIgnoreCase("merged")) {
                    helper.setText(R.id.tv_statu, "被合并");
                } else if (model.status.equalsIgnoreCase("split")) {
                    helper.setText(R.id.tv_statu, "被拆分");
                } else if (model.status.equalsIgnoreCase("split")) {
                    helper.setText(R.id.tv_statu, "被拆分");
                } else
                    helper.setText(R.id.tv_statu, model.status);

            }

            helper.setText(R.id.tv_qty, model.qty + " 件");

            View arrowView = helper.getView(R.id.iv_arrow);
            // The arrow turns 180 degrees while the group is expanded.
            arrowView.setRotation(((GroupItem) item).isExpanded() ? 180 : 0);
        } else if (item.getItemType() == 1) {

            GoodsColorSortModel iIdModel = (GoodsColorSortModel) item.getData();
            helper.setText(R.id.tv_i_id, iIdModel.i_id);
            String iIdAmount = "0";
            // Sums price times checked_qty over every SKU of every colour, starting from "0". Sale
            // orders use the sale price; any other order type uses the cost price.
            for (ColorSkusModel colorSkusModel : iIdModel.colorSortModels) {
                for (SkuCheckModel sku : colorSkusModel.skus) {
                    String price;
                    if (BillingDataManager.orderTypeEnum == OrderTypeEnum.SALE_ORDER) {
                        price = sku.sale_price;
                    } else
                        price = sku.cost_price;
                    String amount = CurrencyUtil.multiplyBigDecimal(price, "" + sku.checked_qty);
                    iIdAmount = CurrencyUtil.addBigDecimal(amount, iIdAmount);
                }
            }
            helper.setText(R.id.tv_amount, CurrencyUtil.div(iIdAmount, "1", 2));


        } else if (item.getItemType() == 2) {
            SwipeMenuLayout swipeMenuLayout = helper.getView(R.id.swipe);
            // Colour rows here are read-only: swiping is disabled and the handle layout is hidden,
            // with the amount shown instead.
            swipeMenuLayout.setSwipeEnable(false);
            helper.setVisible(R.id.layout_handle, false);
            helper.setVisible(R.id.tv_amount, true);
            ColorSkusModel colorSkusModel = (ColorSkusModel) item.getData();

            // A colour with several SKUs shows its colour name; a colour with a single SKU shows
            // that SKU's properties_value.
            helper.setText(R.id.tv_color, colorSkusModel.skus.size() > 1 ? colorSkusModel.color :
                    colorSkusModel.skus.get(0).properties_value);
            // checkQty is reset before summing so that rebinding the same row does not add the
            // quantities again. The model itself keeps the new total.
            colorSkusModel.checkQty = 0;
            String totalAmount = "0";
            // Unlike the style row, this uses each SKU's price and qty fields rather than sale or
            // cost price and checked_qty.
            for (int i = 0; i < colorSkusModel.skus.size(); i++) {
                colorSkusModel.checkQty += StringUtil.toInt(colorSkusModel.skus.get(i).qty);
                String price = colorSkusModel.skus.get(i).price;
                String amount = CurrencyUtil.multiplyBigDecimal(price, colorSkusModel.skus.get(i).qty);
                totalAmount = CurrencyUtil.addBigDecimal(amount, totalAmount);
            }
            helper.setText(R.id.tv_amount, CurrencyUtil.div(totalAmount, "1", 2));
            helper.setText(R.id.tv_qty_color, colorSkusModel.checkQty + "");

            RecyclerView sizeSkuRecycleView = helper.getView(R.id.recyclerView_item);
            // One grid column per SKU puts all sizes on a single row; for example, four SKUs give
            // four columns.
            sizeSkuRecycleView.setLayoutManager(new GridLayoutManager(mContext, colorSkusModel.skus.size()));
            SizeSkuAdapter sizeSkuAdapter = new SizeSkuAdapter();
            sizeSkuAdapter.bindToRecyclerView(sizeSkuRecycleView);
            // With only one SKU, the grid gets no data and shows no cells.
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

            // The adapter position stored on the grid lets a click handler recover which colour
            // row the grid belongs to.
            helper.setTag(R.id.recyclerView_item, helper.getAdapterPosition());//记录条目位置

            ImageView goodsImg = helper.getView(R.id.iv_goods);
            // The first SKU's picture stands for the whole colour. When there is none, the default
            // goods logo is used.
            if (colorSkusModel.skus != null && colorSkusModel.skus.size() > 0 && colorSkusModel.skus.get(0).pic != null) {
                ((BaseActivity)mContext).gotoShowRoundImgActUrl(colorSkusModel.skus.get(0).pic, goodsImg, 5);
            } else
                goodsImg.setImageResource(R.drawable.good_logo);
        }


    }

    /**
     * Fills one grid cell per size with its size label and quantity, styled by the sign of the
     * quantity.
     */
    public class SizeSkuAdapter extends BaseQuickAdapter<SkuCheckModel, BaseViewHolder> {

        public SizeSkuAdapter() {
            super(R.layout.item_search_sku_size);
        }

        @Override
        protected void convert(BaseViewHolder helper, SkuCheckModel item) {
            helper.setText(R.id.tv_size, item.size);
            helper.setText(R.id.tv_qty_size, "" + item.qty);
            TextView qtyText = helper.getView(R.id.tv_qty_size);
            qtyText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            // Zero is grey and in normal weight. A positive quantity such as 3 stays bold in one
            // colour, and a negative one such as -2 stays bold in another.
            if (StringUtil.toInt(item.qty) == 0) {
                qtyText.setTextColor(Color.parseColor("#666666"));
                qtyText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            } else if (StringUtil.toInt(item.qty) > 0) {
                qtyText.setTextColor(Color.parseColor("#F2852D"));
            } else {
                qtyText.setTextColor(Color.parseColor("#9cd151"));
            }
        }
    }

}
