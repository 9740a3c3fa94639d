/*
 * Binds search results of two kinds: type 0 rows show a ProductModel style with its price, and
 * type 1 rows show a ColorSkusModel colour with a grid of sizes. What colour rows display depends
 * on shared state: MainActivity.type, BillingDataManager.orderTypeEnum, and the showCostPrice,
 * showSupplier and isManagerRole flags on its instance. For a colour with a single size, the
 * selected sale and return counts are read from BillingDataManager's allSkuArray. The host handles
 * taps through the registered child click ids and the adapter position tagged on each grid.
 */
package com.tortarel.JustErp.app.stallssync.huotong.adapter;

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
import com.tortarel.JustErp.app.stallssync.MainActivity;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.huotong.BillingDataManager;
import com.tortarel.JustErp.app.stallssync.huotong.model.OrderTypeEnum;
import com.tortarel.JustErp.app.stallssync.huotong.model.iid.ColorSkusModel;
import com.tortarel.JustErp.app.stallssync.huotong.model.sku.SkuCheckModel;
import com.tortarel.JustErp.app.stallssync.model.BillType;
import com.tortarel.JustErp.app.stallssync.model.GroupItem;
import com.tortarel.JustErp.app.stallssync.model.ProductModel;
import com.tortarel.JustErp.app.stallssync.model.Type;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 货通搜索列表适配器
 */
public class SearchAdapter extends BaseMultiItemQuickAdapter<GroupItem, BaseViewHolder> {
    /**
     * Attached to each colour row's size grid in convert; it stays null until
     * setChildOnTouchListener is called.
     */
    private View.OnTouchListener onTouchListener;

    public SearchAdapter(List<GroupItem> data) {
        super(null);
        addItemType(0, R.layout.item_search);
        addItemType(1, R.layout.item_search_color_skus);
    }

    @Override
    protected void convert(BaseViewHolder helper, GroupItem item) {
        switch (item.getItemType()) {
            case 0:
                ProductModel iIdModel = (ProductModel) item.getData();
                helper.setText(R.id.tv_name, iIdModel.name);
                // Purchase-in orders show cost_price, or "***" when showCostPrice is off; every
                // other order type shows sale_price.
                if(BillingDataManager.orderTypeEnum == OrderTypeEnum.PURCHASE_IN_ORDER){
                    if (!BillingDataManager.getInstance().showCostPrice) {
                        helper.setText(R.id.tv_price, "***");
                    } else {
                        helper.setText(R.id.tv_price, CurrencyUtil.getCurrencyFormat(iIdModel.cost_price));
                    }
                }else{
                    helper.setText(R.id.tv_price, CurrencyUtil.getCurrencyFormat(iIdModel.sale_price));
                }
                helper.setText(R.id.tv_i_id, iIdModel.i_id);
                helper.addOnClickListener(R.id.layout_i_id);

                ImageView imageView = (ImageView) helper.getView(R.id.iv_goods_i);
                ((BaseActivity) mContext).gotoShowRoundImgActUrl(iIdModel.pic,imageView,5);

                break;

            case 1:
                final ColorSkusModel colorSkusModel = (ColorSkusModel) item.getData();
                // The label is the colour name for several sizes, otherwise the single sku's
                // properties_value; skus must not be empty.
                helper.setText(R.id.tv_color,colorSkusModel.skus.size() > 1 ? colorSkusModel.color : colorSkusModel.skus.get(0).properties_value);
                // checkQty is rebuilt from the int checked_qty on each bind, and stock from
                // stock_qty strings; sizes with 2 and 1 checked and stock "5" and "0" give 3 and
                // 5.
                colorSkusModel.checkQty = 0 ;

                //数量/库存
                int stock = 0;
                for (int i = 0; i < colorSkusModel.skus.size(); i++) {
                    colorSkusModel.checkQty =  colorSkusModel.checkQty + colorSkusModel.skus.get(i).checked_qty;
                    stock = stock + StringUtil.toInt(colorSkusModel.skus.get(i).stock_qty);
                }

                // Stock is shown only to suppliers on sale orders. When the total is zero or
                // below, the stock number is re-spanned in a highlight colour.
                if(MainActivity.type == Type.SUPPLIER && BillingDataManager.orderTypeEnum == OrderTypeEnum.SALE_ORDER) {
                    helper.setText(R.id.tv_stock, "库存:" + stock + "");
                    //库存不足
                    if(stock <= 0){
                        StringUtil.setSignedTxtSpan((TextView) helper.getView(R.id.tv_stock), 0, Color.parseColor("#00ff00"), 0, stock + "");
                    }
                }else{
                    helper.setText(R.id.tv_stock,  "");
                }

                helper.setText(R.id.tv_qty_color, colorSkusModel.checkQty + "");

                //设置recycleview
                RecyclerView recyclerView = (RecyclerView) helper.getView(R.id.recyclerView_item);
                recyclerView.setLayoutManager(new GridLayoutManager(mContext,colorSkusModel.skus.size()));
                SizeSkuAdapter adapter = new SizeSkuAdapter();

                adapter.bindToRecyclerView(recyclerView);

                // Cleared by default so that multi-size rows and single sizes with nothing
                // selected show no count.
                helper.setText(R.id.tv_qty_selected, "");
                if(colorSkusModel.skus.size() > 1){
                    adapter.setNewData(colorSkusModel.skus);
                }else{
                    //只有一个尺码,设置已选数
                    ArrayList<SkuCheckModel> data = colorSkusModel.skus;
                    // Scans allSkuArray for the same sku_id and takes the SALE and RETURN
                    // checked_qty, stopping once both are found. Sale 3 and return 1 display
                    // "已选:3/1", and the text is shown only if either is non-zero.
                    if(data.size() > 0){
                        ArrayList<SkuCheckModel> allSkuArray = BillingDataManager.getInstance().allSkuArray;
                        int sell_qty = 0;
                        int resale_qty = 0;
                        int count = 0;
                        for (SkuCheckModel skuCheckModel : allSkuArray) {
                            if(skuCheckModel.sku_id.equals(data.get(0).sku_id)){
                                if(skuCheckModel.billType == BillType.SALE){
                                    sell_qty = skuCheckModel.checked_qty;
                                    count++;
                                }
                                if(skuCheckModel.billType == BillType.RETURN){
                                    resale_qty = skuCheckModel.checked_qty;
                                    count++;
                                }
                                if(count == 2){
                                    break;
                                }
                            }
                        }
                        if(sell_qty != 0 || resale_qty!= 0){
                            helper.setText(R.id.tv_qty_selected, "已选:"+sell_qty + "/" +resale_qty);
                        }
                    }
                    adapter.setNewData(null);
                }
                // Search rows always offer the quantity button and never the delete button.
                helper.setVisible(R.id.btn_qty, true);
                helper.setVisible(R.id.btn_del,  false);

                helper.addOnClickListener(R.id.btn_minus);
                helper.addOnClickListener(R.id.btn_add);
                helper.addOnClickListener(R.id.recyclerView_item);
                helper.addOnClickListener(R.id.layout_content_color);
                helper.addOnClickListener(R.id.btn_price);
                helper.addOnClickListener(R.id.btn_qty);

                helper.setTag(R.id.recyclerView_item, helper.getAdapterPosition());
                helper.getView(R.id.recyclerView_item).setOnTouchListener(onTouchListener);


                ImageView iv_good = (ImageView) helper.getView(R.id.iv_goods);

                ((BaseActivity) mContext).gotoShowRoundImgActUrl(colorSkusModel.pic,iv_good,5);

                // The price button is shown only when the app runs as a supplier.
                helper.setVisible(R.id.btn_price, MainActivity.type == Type.SUPPLIER);

                // The supplier name comes from the first sku, with empty treated as blank, and is
                // shown only when showSupplier is on or the user has the manager role.
                String supplier_name = colorSkusModel.skus.get(0).supplier_name;
                if(StringUtil.isEmpty(supplier_name)){
                    supplier_name = "";
                }
                if(BillingDataManager.getInstance().showSupplier || BillingDataManager.getInstance().isManagerRole){
                    helper.setText(R.id.tv_supplier,  supplier_name);
                }else{
                    helper.setText(R.id.tv_supplier,   "");
                }
                break;
        }
    }



    /**
     * Must be set before rows bind, because convert reads the field when it attaches the listener.
     */
    public void setChildOnTouchListener(View.OnTouchListener onTouchListener){
        this.onTouchListener = onTouchListener;
    }

    /**
     * 尺码列表
     */
    public class SizeSkuAdapter extends BaseQuickAdapter<SkuCheckModel,BaseViewHolder> {

        public SizeSkuAdapter() {
            super(R.layout.item_search_sku_size);
        }

        @Override
        protected void convert(BaseViewHolder helper, SkuCheckModel item) {
            // Unlike the order list's size grid, this one shows checked_qty, the quantity chosen
            // in the search, rather than the qty string.
            helper.setText(R.id.tv_size,item.size);
            helper.setText(R.id.tv_qty_size,item.checked_qty+"");
            TextView tv_qty_size = helper.getView(R.id.tv_qty_size);
            //加粗
            tv_qty_size.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            if(item.checked_qty == 0){
                tv_qty_size.setTextColor(Color.parseColor("#666666"));
                //变细
                tv_qty_size.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }else if(item.checked_qty > 0){
                tv_qty_size.setTextColor(Color.parseColor("#F2852D"));
            }else{
                tv_qty_size.setTextColor(Color.parseColor("#9cd151"));
            }
        }
    }
}
