/*
 * Binds a list of SkuModel rows to editable rows that show spec text, sale price, cost price and
 * stock, and writes user edits straight back into the bound model. convert hands each item to its
 * ViewHolder, which fills the fields and tags each edit box with the model. The shared text
 * listener later reads that tag to know which model to update. Two adapter flags, set through the
 * setters, decide in the holder constructor whether the stock box is locked, so they must be set
 * before holders are created.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine.goods;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.huotong.BillingDataManager;
import com.tortarel.JustErp.app.stallssync.model.SkuModel;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.style.view.MEditText;

public class GoodsSkuAdaper extends BaseQuickAdapter<SkuModel, GoodsSkuAdaper.ViewHolder> {

    Context context;
    private boolean hasUpdateStockPersmision;
    /**
     * Only the value 0 locks the stock box. The default -1 leaves it editable when the permission
     * flag is true.
     */
    private int packActivated = -1;

    public GoodsSkuAdaper(Context context) {
        super(R.layout.item_addgoods_price);
        this.context = context;
    }

    public void setHasUpdateStockPersmision(boolean hasUpdateStockPersmision) {
        this.hasUpdateStockPersmision = hasUpdateStockPersmision;
    }

    public void setPackActivated(int packActivated) {
        this.packActivated = packActivated;
    }


    @Override
    protected void convert(ViewHolder helper, SkuModel item) {
        helper.bindView(item);
    }


    /**
     * Inner (non-static) so the constructor can read the adapter's permission flags and context.
     */
    public class ViewHolder extends BaseViewHolder implements MEditText.OnTextChangedListener {
        public TextView tvSpecItem;
        public MEditText edSalePriceItem;
        public MEditText edCostPriceItem;
        public MEditText edStockItem;
        public View contentLayout;

        public ViewHolder(View view) {
            super(view);
            this.tvSpecItem = view.findViewById(R.id.tv_spec_item);
            this.edSalePriceItem = view.findViewById(R.id.ed_sale_price_item);
            this.edCostPriceItem = view.findViewById(R.id.ed_cost_price_item);
            this.edStockItem = view.findViewById(R.id.ed_stock_item);
            contentLayout = view.findViewById(R.id.layout_content_item);

            this.edSalePriceItem.setOnTextChangedListener(this);
            this.edCostPriceItem.setOnTextChangedListener(this);
            this.edStockItem.setOnTextChangedListener(this);


            // The flags are read once here, when the holder is built. A holder keeps the lock
            // state it got at creation, and changing the flags afterwards does not touch it.
            edCostPriceItem.setVisibility(BillingDataManager.getInstance().showCostPrice ? View.VISIBLE : View.GONE);
            if (!hasUpdateStockPersmision || packActivated == 0) {
                edStockItem.setFocusable(false);
                edStockItem.setFocusableInTouchMode(false);
                edStockItem.setAlpha(0.4f);
                edStockItem.setCursorVisible(false);
                // A locked box cannot take focus, so taps land here. The toast gives the
                // no-permission message when that flag is false, and the pack-mode message
                // otherwise.
                edStockItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!hasUpdateStockPersmision) {
                            ((BaseActivity) context).showToast("您没有权限修改库存");
                        } else {
                            ((BaseActivity) context).showToast("精细库存不能保存");
                        }
                    }
                });
            }
        }

        public void bindView(SkuModel model) {
            tvSpecItem.setText(model.properties_value);
            edSalePriceItem.setText(model.sale_price);
            edCostPriceItem.setText(model.cost_price);
            edStockItem.setText(model.qty);

            // The tag is how onTextChanged finds the model. Rebinding a recycled holder replaces
            // it, so edits go to the row now shown.
            edSalePriceItem.setTag(model);
            edCostPriceItem.setTag(model);
            edStockItem.setTag(model);


            // Subtracting the header rows makes index match getData(). For example, with one
            // header and five items the fifth item has adapter position 5, so index is 4, which
            // equals size-1, and it gets the rounded bottom background.
            int index = getAdapterPosition() - getHeaderLayoutCount();

            if (index == (getData().size() - 1))
                contentLayout.setBackgroundResource(R.drawable.shape_bottomroundconer_whitebg_8px);
            else
                contentLayout.setBackgroundColor(Color.parseColor("#ffffff"));

        }

        @Override
        public void onTextChanged(EditText et, String oldText, String newText) {
            // Only a focused box writes back. Text set by code on a box without focus, as during
            // binding, leaves the model untouched.
            if (et.isFocused()) {
                int id = et.getId();
                SkuModel model = (SkuModel) et.getTag();
                if (id == R.id.ed_sale_price_item) {
                    model.sale_price = et.getText().toString();
                } else if (id == R.id.ed_cost_price_item) {
                    model.cost_price = et.getText().toString();
                } else if (id == R.id.ed_stock_item) {
                    model.qty = et.getText().toString();
                }
            }
        }
    }

}
