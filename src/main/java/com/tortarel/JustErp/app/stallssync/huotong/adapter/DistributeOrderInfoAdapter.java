/*
 * Binds one row per SKU of a distribution order, choosing colours and buttons from whether the
 * merchant has the style (exists) and how the inspected count qty compares with the merchant count
 * checked_qty. Two flags set from outside, showYanHuoQty and isFromUpdateOrder, plus the price
 * flags on BillingDataManager's shared instance, change what each row shows and which swipe
 * directions are open. Each button on the row is registered as a child click, so the screen
 * handles the actions through the base adapter's item-child click listener.
 */
package com.tortarel.JustErp.app.stallssync.huotong.adapter;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.guanaj.easyswipemenulibrary.EasySwipeMenuLayout;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.huotong.BillingDataManager;
import com.tortarel.JustErp.app.stallssync.model.DrpSkusModel;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.style.view.MEditText;
import com.tortarel.JustErp.lib.utils.StringUtil;

public class DistributeOrderInfoAdapter extends BaseQuickAdapter<DrpSkusModel.SkusBean, BaseViewHolder> {
    /**
     * Both flags are read in convert, so a change shows only on rows bound afterwards.
     */
    private boolean showYanHuoQty = false;//是否显示验货数量
    private boolean isFromUpdateOrder = false;//是否是从修改界面进来的

    public void setShowYanHuoQty(boolean showYanHuoQty) {
        this.showYanHuoQty = showYanHuoQty;
    }

    public DistributeOrderInfoAdapter() {
        super(R.layout.item_distribute_order_info_child);
    }

    public MEditText.OnTextChangedListener textChangedListener;

    @Override
    protected void convert(BaseViewHolder holder, DrpSkusModel.SkusBean item) {
        TextView tv_price = (TextView) holder.getView(R.id.tv_price);
        TextView tv_price_new = (TextView) holder.getView(R.id.tv_price_new);
        LinearLayout layout_distribute = (LinearLayout) holder.getView(R.id.layout_distribute);

        holder.addOnClickListener(R.id.btn_edit);

        if (item != null) {

            // The item id is highlighted red only when drp_sku_id is empty and exists is not
            // "true"; exists must be non-null here and below, since it is compared with
            // equalsIgnoreCase.
            if (StringUtil.isEmpty(item.drp_sku_id) && !item.exists.equalsIgnoreCase("true")) {//商家未有此款
                holder.setTextColor(R.id.tv_i_id, Color.parseColor("#ffffff"));
                holder.setBackgroundRes(R.id.tv_i_id, R.drawable.shape_roundconer_redbg_4px);
            } else {
                holder.setTextColor(R.id.tv_i_id, Color.parseColor("#333333"));
                holder.setBackgroundColor(R.id.tv_i_id, Color.parseColor("#ffffff"));
            }

            holder.setText(R.id.tv_sku_id, item.sku_id);//skuid
            holder.setText(R.id.tv_i_id, item.i_id);
            holder.setText(R.id.tv_bin, item.bin);//货位
            holder.setText(R.id.tv_number, item.checked_qty);//商家数
            // When showYanHuoQty is false the inspected count is left blank, while its visibility
            // is set later from isFromUpdateOrder.
            holder.setText(R.id.tv_number_picked, showYanHuoQty ? item.qty : "");//验货数
            holder.setText(R.id.tv_color, item.properties_value);//多属性值
            ((BaseActivity) mContext).gotoShowRoundImgActUrl(item.pic, (ImageView) holder.getView(R.id.iv_goods), 5);

            // An empty sale_price is replaced in the model itself with "0.00" before it is
            // formatted and compared.
            if (StringUtil.isEmpty(item.sale_price)) item.sale_price = "0.00";
            // The flag shows when cost_price is above sale_price, e.g. cost 12.5 against sale
            // 10.00; when showCostPrice is off, its visibility is not set here.
            if (BillingDataManager.getInstance().showCostPrice)
                holder.setVisible(R.id.iv_flag_color, StringUtil.toFloat(item.cost_price)>StringUtil.toFloat(item.sale_price));

            tv_price.setText(CurrencyUtil.div(item.sale_price, "1", 2));
            tv_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            tv_price_new.setText(CurrencyUtil.div(item.sale_price, "1", 2));//售价
            // For a style the merchant lacks (exists "false") the new price is hidden but keeps
            // its space, picking is removed, and the unbind label and buttons are shown.
            holder.getView(R.id.tv_price_new).setVisibility(item.exists.equalsIgnoreCase("false") ? View.INVISIBLE : View.VISIBLE);

            holder.getView(R.id.btn_pick).setVisibility(item.exists.equalsIgnoreCase("false") ? View.GONE : View.VISIBLE);//拣货

            holder.getView(R.id.tv_unbind).setVisibility(item.exists.equalsIgnoreCase("false") ? View.VISIBLE : View.INVISIBLE);//解绑
            holder.getView(R.id.layout_btns_unbind).setVisibility(item.exists.equalsIgnoreCase("false") ? View.VISIBLE : View.INVISIBLE);//解绑

            // Row background: grey when the style is missing, blue once qty reaches checked_qty,
            // white otherwise. Example: qty "5" and checked_qty "5" give blue; "3" and "5" give
            // white.
            if (item.exists.equalsIgnoreCase("false")) {
                layout_distribute.setBackgroundColor(Color.parseColor("#efefef"));//灰色
            } else {
                if (StringUtil.toInt(item.qty) >= StringUtil.toInt(item.checked_qty))
                    layout_distribute.setBackgroundColor(Color.parseColor("#94CCFC"));//蓝色
                else
                    layout_distribute.setBackgroundColor(Color.parseColor("#ffffff"));//白色
            }

            // Exactly one of the two mark buttons is visible: mark_bind while qty is below
            // checked_qty, mark_unbind once it reaches it.
            holder.setVisible(R.id.btn_mark_bind, StringUtil.toInt(item.qty) < StringUtil.toInt(item.checked_qty));
            holder.setVisible(R.id.btn_mark_unbind, StringUtil.toInt(item.qty) >= StringUtil.toInt(item.checked_qty));


            // This is the same tv_price view as above, so the sale price set earlier is replaced
            // by the base price with a yuan sign, or the view is hidden when showBasePrice is off.
            TextView basePirceText = (TextView) holder.getView(R.id.tv_price);
            basePirceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            if (BillingDataManager.getInstance().showBasePrice) {
                basePirceText.setText("¥"+CurrencyUtil.div(item.base_price, "1", 2));
                basePirceText.setVisibility(View.VISIBLE);
            } else {
                basePirceText.setVisibility(View.GONE);
            }

        }
        holder.addOnClickListener(R.id.btn_pick);
        holder.addOnClickListener(R.id.btn_bind_choose);
        holder.addOnClickListener(R.id.btn_bind_scan);

        holder.addOnClickListener(R.id.btn_mark_bind);
        holder.addOnClickListener(R.id.btn_mark_unbind);
        holder.addOnClickListener(R.id.btn_choose_sku_right);
        holder.addOnClickListener(R.id.btn_scan_sku_right);

        holder.addOnClickListener(R.id.btn_price);
        holder.addOnClickListener(R.id.btn_less_goods);
        EasySwipeMenuLayout easySwipeMenuLayout = holder.getView(R.id.swipeLayout);

        // Both swipe directions are reset on every bind because holders are reused; a missing
        // style locks both, and coming from the update screen locks only the right swipe.
        easySwipeMenuLayout.setCanRightSwipe(true);//右滑
        easySwipeMenuLayout.setCanLeftSwipe(true);//左滑--修改--缺货
        if (item != null && item.exists.equalsIgnoreCase("false")) {//商家未有此款
            easySwipeMenuLayout.setCanRightSwipe(false);
            easySwipeMenuLayout.setCanLeftSwipe(false);
        } else {
            if (isFromUpdateOrder)
                easySwipeMenuLayout.setCanRightSwipe(false);
        }

        // On the update screen the inspected count and the short-goods button are hidden whatever
        // showYanHuoQty says.
        holder.setVisible(R.id.tv_number_picked, !isFromUpdateOrder);//验货数
        holder.setVisible(R.id.btn_less_goods, !isFromUpdateOrder);
    }

    public void setFromUpdateOrder(boolean fromUpdateOrder) {
        this.isFromUpdateOrder = fromUpdateOrder;
    }


    public void setTextChangedListener(MEditText.OnTextChangedListener textChangedListener) {
        this.textChangedListener = textChangedListener;

    }
}
