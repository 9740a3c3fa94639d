/*
 * Renders a billing list with two kinds of rows taken from GroupItem entries. Type 0 is a style
 * (i_id) summary that totals quantity and amount over all SKUs of all its colors. Type 1 is a
 * color row that sums its SKUs, shows the highest unit price and nests a SizeSkuAdapter grid of
 * per-size quantities. The unit price is cost_price on purchase-in orders and sale_price
 * otherwise, and the shared BillingDataManager state also decides whether amounts are masked and
 * whether base price, below-cost flags and supplier name appear. Color rows write their summed
 * quantity back into the model's checkQty. The touch listener set through setChildOnTouchListener
 * is attached to each nested grid when its row binds.
 */
package com.tortarel.JustErp.app.stallssync.huotong.adapter;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.app.stallssync.MainActivity;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.huotong.BillingDataManager;
import com.tortarel.JustErp.app.stallssync.huotong.model.OrderTypeEnum;
import com.tortarel.JustErp.app.stallssync.huotong.model.iid.ColorSkusModel;
import com.tortarel.JustErp.app.stallssync.huotong.model.iid.GoodsColorSortModel;
import com.tortarel.JustErp.app.stallssync.huotong.model.sku.SkuCheckModel;
import com.tortarel.JustErp.app.stallssync.model.GroupItem;
import com.tortarel.JustErp.app.stallssync.model.Type;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.List;

public class BillingAdapter extends BaseMultiItemQuickAdapter<GroupItem, BaseViewHolder> {

    /**
     * Touch listener attached to each color row's nested size grid during convert; it stays null
     * until setChildOnTouchListener is called, so rows bound before that carry no listener.
     */
    private View.OnTouchListener onTouchListener;


    public BillingAdapter(List<GroupItem> data) {
        super(data);
        // Type 0 inflates the style summary layout and type 1 the color row layout, and convert
        // switches on the same two values.
        addItemType(0, R.layout.item_kuan_billing);
        addItemType(1, R.layout.item_search_color_skus);
    }

    @Override
    protected void convert(final BaseViewHolder helper, GroupItem item) {

        switch (item.getItemType()) {
            case 0://Kuan
                GoodsColorSortModel iIdModel = (GoodsColorSortModel) item.getData();
                helper.setText(R.id.tv_i_id, iIdModel.i_id);

                // The amount is kept as a decimal string and combined through CurrencyUtil,
                // starting from "0", so a style whose colors have no SKUs shows 0 pieces and a
                // zero subtotal.
                String i_id_amount = "0";
                int i_id_qty = 0;
                for (ColorSkusModel colorSkusModel : iIdModel.colorSortModels) {
                    for (SkuCheckModel skusModel : colorSkusModel.skus) {
                        String sku_price;
                        if (BillingDataManager.orderTypeEnum == OrderTypeEnum.PURCHASE_IN_ORDER) {
                            sku_price = skusModel.cost_price;
                        } else {
                            sku_price = skusModel.sale_price;
                        }

                        // The amount keeps the sign of checked_qty: a price of 12.5 with
                        // checked_qty -2 gives -25, which lowers the subtotal.
                        String amount = CurrencyUtil.multiplyBigDecimal(sku_price, skusModel.checked_qty + "");
                        i_id_amount = CurrencyUtil.addBigDecimal(amount, i_id_amount);
                        // The piece count uses the absolute quantity, so in that example the count
                        // grows by 2 while the amount drops by 25.
                        i_id_qty += Math.abs(skusModel.checked_qty);
                    }
                }
                helper.setText(R.id.tv_qty, "共" + i_id_qty + "件 小计：");
                // On purchase-in orders without cost-price permission the subtotal is masked, but
                // the masked text still gets the click listener below.
                if (BillingDataManager.getInstance().orderTypeEnum == OrderTypeEnum.PURCHASE_IN_ORDER && !BillingDataManager.getInstance().showCostPrice) {
                    helper.setText(R.id.tv_amount, "***");
                } else {
                    helper.setText(R.id.tv_amount, CurrencyUtil.getCurrencyFormat(i_id_amount));
                }

                helper.addOnClickListener(R.id.tv_amount);

                break;
            case 1://color
                // On this screen, color rows always hide the handle layout and show the amount.
                helper.setVisible(R.id.layout_handle, false);
                helper.setVisible(R.id.tv_amount, true);
                ColorSkusModel colorSkusModel = (ColorSkusModel) item.getData();
                // A color with several SKUs is labelled by its color name, and a single-SKU color
                // is labelled by that SKU's properties_value; at least one SKU is needed here
                // because get(0) is called otherwise.
                helper.setText(R.id.tv_color, colorSkusModel.skus.size() > 1 ? colorSkusModel.color : colorSkusModel.skus.get(0).properties_value);
                // checkQty is reset and rebuilt from the SKUs on every bind, and unlike the style
                // count it is a signed sum: quantities 3 and -1 give 2.
                colorSkusModel.checkQty = 0;
                String colorAmount = "0";
                // maxAmount and sku_base_price keep the highest value seen, compared as floats but
                // stored as the original strings; for prices "30" and "35.5" the row shows 35.5,
                // and if no price is above zero it stays "0".
                String maxAmount = "0";
                String sku_base_price = "0";
                int stock_qty = 0;
                for (int i = 0; i < colorSkusModel.skus.size(); i++) {
                    SkuCheckModel skusModel = (SkuCheckModel) colorSkusModel.skus.get(i);
                    colorSkusModel.checkQty += skusModel.checked_qty;
                    String sku_price;
                    if (BillingDataManager.orderTypeEnum == OrderTypeEnum.PURCHASE_IN_ORDER) {
                        sku_price = skusModel.cost_price;
                    } else {
                        sku_price = skusModel.sale_price;
                    }

                    String amount = CurrencyUtil.multiplyBigDecimal(sku_price, skusModel.checked_qty + "");
                    colorAmount = CurrencyUtil.addBigDecimal(amount, colorAmount);
                    stock_qty += StringUtil.toInt(skusModel.stock_qty);

                    if (StringUtil.toFloat(sku_price) > StringUtil.toFloat(maxAmount)) {
                        maxAmount = sku_price;
                    }

                    if (StringUtil.toFloat(skusModel.base_price) > StringUtil.toFloat(sku_base_price)) {
                        sku_base_price = skusModel.base_price;
                    }
                }
                TextView tv_amount_base = helper.getView(R.id.tv_amount_base);
                // setFlags replaces the paint's whole flag set with strike-through, so the base
                // price always appears crossed out.
                tv_amount_base.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                // Stock and base price appear only for suppliers on sale orders; in every other
                // case the stock text is cleared and the base price hidden.
                if (MainActivity.type == Type.SUPPLIER && BillingDataManager.orderTypeEnum == OrderTypeEnum.SALE_ORDER) {

                    helper.setText(R.id.tv_stock, "库存:" + stock_qty + "");
                    // When total stock is zero or negative, the number is recoloured with a span.
                    if (stock_qty <= 0) {
                        StringUtil.setSignedTxtSpan(helper.getView(R.id.tv_stock), 0, Color.parseColor("#00ff00"), 0, stock_qty + "");
                    }
                    if (BillingDataManager.getInstance().showBasePrice) {
                        // Dividing by "1" at scale 2 gives the highest base price to two decimals.
                        tv_amount_base.setText("¥" + CurrencyUtil.div(sku_base_price, "1", 2));
                        tv_amount_base.setVisibility(View.VISIBLE);
                    }
                } else {
                    helper.setText(R.id.tv_stock, "");
                    tv_amount_base.setVisibility(View.GONE);
                }
                // The color row shows the highest unit price among its SKUs, not the row total,
                // and it is masked under the same rule as the style subtotal.
                if (BillingDataManager.getInstance().orderTypeEnum == OrderTypeEnum.PURCHASE_IN_ORDER && !BillingDataManager.getInstance().showCostPrice) {
                    helper.setText(R.id.tv_amount, "***");
                } else {
                    helper.setText(R.id.tv_amount, CurrencyUtil.getCurrencyFormat(maxAmount));
                }
                helper.setText(R.id.tv_qty_color, colorSkusModel.checkQty + "");

                RecyclerView sizeRecycleView = helper.getView(R.id.recyclerView_item);
                // The grid gets one column per SKU, so all sizes of a color sit in one row.
                GridLayoutManager manager = new GridLayoutManager(mContext, colorSkusModel.skus.size());
                sizeRecycleView.setLayoutManager(manager);
                SizeSkuAdapter adapter = new SizeSkuAdapter();
                adapter.bindToRecyclerView(sizeRecycleView);
                // The below-cost flag is hidden first, so a recycled view never keeps the flag
                // from an earlier row.
                helper.setVisible(R.id.iv_flag_color, false);
                // The size grid is filled only for multi-SKU colors; a single SKU gets an empty
                // grid and instead shows the color-level flag when its sale price is below its
                // cost price, for suppliers on sale orders with cost visible.
                if (colorSkusModel.skus.size() > 1) {
                    adapter.setNewData(colorSkusModel.skus);
                } else {
                    adapter.setNewData(null);
                    if (colorSkusModel.skus.size() == 1 && MainActivity.type == Type.SUPPLIER) {
                        if (BillingDataManager.getInstance().orderTypeEnum == OrderTypeEnum.SALE_ORDER && BillingDataManager.getInstance().showCostPrice) {
                            helper.setVisible(R.id.iv_flag_color, StringUtil.toFloat(colorSkusModel.skus.get(0).sale_price) < StringUtil.toFloat(colorSkusModel.skus.get(0).cost_price));
                        }
                    }
                }

                helper.addOnClickListener(R.id.btn_minus);
                helper.addOnClickListener(R.id.btn_add);
                helper.addOnClickListener(R.id.recyclerView_item);
                helper.addOnClickListener(R.id.layout_content_color);
                helper.addOnClickListener(R.id.btn_del);
                helper.addOnClickListener(R.id.btn_price);
                // The adapter position is stored on the nested grid so the shared touch listener
                // can tell which row it belongs to.
                helper.setTag(R.id.recyclerView_item, helper.getAdapterPosition());//Send position into adapter via tag
                helper.getView(R.id.recyclerView_item).setOnTouchListener(onTouchListener);

                ImageView goodImage_Color = helper.getView(R.id.iv_goods);
                // The default logo is used when there is no first SKU picture; otherwise the host,
                // which must be a BaseActivity, loads it with rounding 5.
                if (colorSkusModel.skus == null || colorSkusModel.skus.size() <= 0 || colorSkusModel.skus.get(0).pic == null) {
                    goodImage_Color.setImageResource(R.drawable.good_logo);
                } else {
                    ((BaseActivity) mContext).gotoShowRoundImgActUrl(colorSkusModel.skus.get(0).pic, goodImage_Color, 5);
                }
                // The price button is hidden only for buyers.
                helper.setVisible(R.id.btn_price, MainActivity.type != Type.BUYER);
                String supplier_name = colorSkusModel.skus.get(0).supplier_name;
                if (StringUtil.isEmpty(supplier_name)) {
                    supplier_name = "";
                }
                // A null or empty supplier name becomes "", and it is shown only when supplier
                // display is enabled or the user has the manager role.
                if (BillingDataManager.getInstance().showSupplier || BillingDataManager.getInstance().isManagerRole) {
                    helper.setText(R.id.tv_supplier, supplier_name);
                } else {
                    helper.setText(R.id.tv_supplier, "");
                }
                break;
        }
    }

    //Size cells of a color row
    public class SizeSkuAdapter extends BaseQuickAdapter<SkuCheckModel, BaseViewHolder> {
        public SizeSkuAdapter() {
            super(R.layout.item_search_sku_size);
        }

        @Override
        protected void convert(BaseViewHolder helper, SkuCheckModel item) {
            helper.setText(R.id.tv_size, item.size);
            helper.setText(R.id.tv_qty_size, item.checked_qty + "");
            TextView tv_qty_size = helper.getView(R.id.tv_qty_size);
            // Bold is set first so that only a zero quantity falls back to normal weight below,
            // and each of the three branches sets its own text color.
            tv_qty_size.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            if (item.checked_qty == 0) {
                tv_qty_size.setTextColor(Color.parseColor("#666666"));
                tv_qty_size.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            } else if (item.checked_qty > 0) {//正
                tv_qty_size.setTextColor(Color.parseColor("#F2852D"));
            } else {//负
                tv_qty_size.setTextColor(Color.parseColor("#9cd151"));
            }

            // The per-size below-cost flag needs a supplier on a sale order with cost visible; the
            // other branches set it false so recycled cells are reset.
            if (MainActivity.type == Type.SUPPLIER && BillingDataManager.getInstance().orderTypeEnum == OrderTypeEnum.SALE_ORDER) {
                if (BillingDataManager.getInstance().showCostPrice) {
                    helper.setVisible(R.id.iv_flag, (StringUtil.toFloat(item.sale_price) < StringUtil.toFloat(item.cost_price)));
                } else {
                    helper.setVisible(R.id.iv_flag, false);
                }
            } else {
                helper.setVisible(R.id.iv_flag, false);
            }

        }

    }


    /**
     * Only rows bound after this call get the new listener; rows already on screen keep the old
     * one until they are bound again.
     */
    public void setChildOnTouchListener(View.OnTouchListener listener) {
        this.onTouchListener = listener;
    }


}
