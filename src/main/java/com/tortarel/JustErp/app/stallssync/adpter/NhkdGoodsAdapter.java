/*
 * Binds a two-level expandable product list for a billing screen. Group rows show a product's
 * picture, name, i_id and its selected sale and return totals. Child rows show one SKU with its
 * spec, price, bin and an editable quantity. Which checked flag and quantity a child row shows
 * depends on the billType given to setBillType, so that call should come before the list is
 * refreshed. The add and delete buttons and the quantity field carry tags pointing to the row's
 * SkuModel, ChildItem and quantity view, and click and text-change listeners set from outside read
 * them back.
 */
package com.tortarel.JustErp.app.stallssync.adpter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.huotong.BillingDataManager;
import com.tortarel.JustErp.app.stallssync.huotong.model.OrderTypeEnum;
import com.tortarel.JustErp.app.stallssync.model.BillType;
import com.tortarel.JustErp.app.stallssync.model.ChildItem;
import com.tortarel.JustErp.app.stallssync.model.GroupItem;
import com.tortarel.JustErp.app.stallssync.model.ProductModel;
import com.tortarel.JustErp.app.stallssync.model.SkuModel;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.style.view.MEditText;
import com.tortarel.JustErp.lib.utils.StringUtil;

public class NhkdGoodsAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    /**
     * Defaults to SALE, so child rows show the sale selection and sale quantity until setBillType
     * switches the type.
     */
    private BillType billType = BillType.SALE;
    public static final int TYPE_LEVEL_0 = 0;
    public static final int TYPE_LEVEL_1 = 1;
    public NhkdGoodsAdapter(Context context) {
        // Starts with no rows; data is supplied to the adapter later.
        super(null);
        addItemType(TYPE_LEVEL_0, R.layout.item_product_pfkd_list_ht2,BaseViewHolder.class);
        addItemType(TYPE_LEVEL_1, R.layout.item_child_goods_ht,BaseViewHolder.class);
    }

    public void setBillType(BillType billType) {
        this.billType = billType;
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        // The casts follow the view type: type 0 rows must hold a GroupItem and type 1 rows a
        // ChildItem, or a ClassCastException is thrown.
        switch (helper.getItemViewType()) {
            case TYPE_LEVEL_0:
                bindGroupData(helper,(GroupItem) item);
                break;
            case TYPE_LEVEL_1:
                bindChildData(helper,(ChildItem) item
                );
                break;
        }
    }

    private void bindGroupData(BaseViewHolder helper,GroupItem groupEntity) {
        ImageView goodsImg =  (ImageView) helper.getView(R.id.iv_pic);
        ProductModel ProductModel = (ProductModel) groupEntity.getData();
        ((BaseActivity) mContext).gotoShowRoundImgActUrl(ProductModel.pic, goodsImg, 8);
        helper.setText(R.id.tv_name, ProductModel.name);
        helper.getView(R.id.iv_arrow).setVisibility(View.VISIBLE);
        // Rotation is set in both branches because a recycled holder keeps the rotation of the row
        // it showed before.
        if(groupEntity.isExpanded()){
            helper.getView(R.id.iv_arrow).setRotation(180);
        }else {
            helper.getView(R.id.iv_arrow).setRotation(0);
        }
        // Both totals are shown whatever the bill type; for example, checkQty 3 and checkReturnQty
        // 1 give "售：3   退：1".
        helper.setText(R.id.tv_count_selected, "售：" + groupEntity.checkQty + "   退：" + groupEntity.checkReturnQty);
        helper.setVisible(R.id.tv_count_selected, true);
        helper.setText(R.id.tv_des, ProductModel.i_id);
        helper.addOnClickListener(R.id.layout_content);
    }

    private void bindChildData(BaseViewHolder helper,ChildItem ChildEntity) {
        SkuModel childData = (SkuModel) ChildEntity.getData();
        CheckBox checkBox = helper.getView(R.id.mybox);
        checkBox.setCompoundDrawables(null, null, null, null);
        String pv = childData.properties_value;
        String price = "   ¥" + CurrencyUtil.div(childData.sale_price, "1", 2);
        // Purchase-in orders show the cost price instead of the sale price, or a masked "***" when
        // showCostPrice is off; every other order type keeps the sale price.
        if(BillingDataManager.getInstance().orderTypeEnum== OrderTypeEnum.PURCHASE_IN_ORDER){
            if(BillingDataManager.getInstance().showCostPrice){
                price = "   ¥" + CurrencyUtil.div(childData.cost_price, "1", 2);
            }else {
                price = "  ***";
            }

        }
        pv = pv + price;
        checkBox.setText(pv);
        // The label is the spec followed by the price string, and the span colours only that price
        // suffix so it stands apart from the spec.
        StringUtil.setSignedTxtSpan(checkBox, 0, Color.parseColor("#FC8629"), 0, price);
        // The plain tags carry the SkuModel, and the keyed tags under R.id.ed_qty carry the
        // quantity view, so a button handler can change the model and the shown number together.
        helper.setTag(R.id.btn_add, childData);
        helper.setTag(R.id.btn_del, childData);
        helper.setTag(R.id.btn_add, R.id.ed_qty, helper.getView(R.id.edit_qty));
        helper.setTag(R.id.btn_del, R.id.ed_qty, helper.getView(R.id.edit_qty));
        helper.addOnClickListener(R.id.btn_add);
        helper.addOnClickListener(R.id.btn_del);
        // For RETURN the checkbox and quantity come from the return fields; for example,
        // checked_return_qty "2" is turned by StringUtil.toInt into the 2 that is shown.
        switch (billType) {
            case SALE:
                checkBox.setChecked(ChildEntity.isChecked);
                helper.setText(R.id.edit_qty, "" + StringUtil.toInt(childData.checked_qty));
                break;
            case RETURN:
                checkBox.setChecked(ChildEntity.isReturnChecked);
                helper.setText(R.id.edit_qty, "" + StringUtil.toInt(childData.checked_return_qty));
                break;
        }
        // The ChildItem tag on the quantity field lets the shared text listener find which row was
        // edited; with no listener set, neither the listener nor the tag is attached.
        if (textChangedListener != null) {
            MEditText editText = (MEditText)helper. getView(R.id.edit_qty);
            editText.setOnTextChangedListener(textChangedListener);
            helper.setTag(R.id.edit_qty, ChildEntity);
        }
        helper.setText(R.id.tv_bin, childData.bin);
    }

    public MEditText.OnTextChangedListener textChangedListener;
    public void setTextChangedListener(MEditText.OnTextChangedListener textChangedListener) {
        this.textChangedListener = textChangedListener;
    }
}
