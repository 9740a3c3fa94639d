/*
 * Shows sales and after-sale orders as groups with their SKU child lines. Type 0 rows wrap a
 * ReturnListItemModel: a non-empty as_id makes the row an after-sale record using as_id and
 * as_date, and otherwise it is an order using o_id and order_date. A non-empty status_text takes
 * priority over a label mapped from the status code, and only after-sale rows get a coloured badge
 * with white text. Type 1 rows wrap an ItemSkuModel showing image, name, codes, price and
 * quantity, with rounded bottom corners on the group's last child. The showSelectIcon flag turns
 * on the selection icon and the left and right button clicks.
 */
package com.tortarel.JustErp.app.stallssync.adpter;

import android.graphics.Color;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.model.ChildItem;
import com.tortarel.JustErp.app.stallssync.model.GroupItem;
import com.tortarel.JustErp.app.stallssync.model.ItemSkuModel;
import com.tortarel.JustErp.app.stallssync.model.ReturnListItemModel;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.List;

public class SaleOrderAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    /**
     * False by default. It should be set through setShowSelectIcon before rows are bound.
     */
    public boolean showSelectIcon=false;
    public SaleOrderAdapter(List<MultiItemEntity> data) {
        super(data);
        //groupItem
        addItemType(0, R.layout.item_orderlist_group);
        //childitem
        addItemType(1, R.layout.item_orderlist_child);
    }

    @Override
    protected void convert(BaseViewHolder holder, final MultiItemEntity item) {
        if (item.getItemType() == 0) {
            GroupItem groupItem=(GroupItem)item;
            ReturnListItemModel model = (ReturnListItemModel) groupItem.getData();
            holder.setText(R.id.tv_drp_co_name, model.drp_co_name);
            holder.setText(R.id.tv_amount_group, CurrencyUtil.getCurrencyFormat(model.amount));
            String date;
            // as_id decides both which number is shown and which date field is used for the row.
            if(!StringUtil.isEmpty(model.as_id)){
                holder.setText(R.id.tv_num, model.as_id);
                date = model.as_date;
            }else{
                date=model.order_date;
                holder.setText(R.id.tv_num, model.o_id);
            }

            // Cuts the year and the seconds, so a value of the form yyyy-MM-dd HH:mm:ss becomes
            // MM-dd HH:mm.
            if(date.contains("-"))
                date = date.substring(date.indexOf("-")+1,date.length());
            if(date.contains(":"))
                date = date.substring(0,date.lastIndexOf(":"));
            holder.setText(R.id.tv_date, date);
            // A non-empty status_text is shown as it is, and the code mapping runs only when
            // status_text is empty and status is not null. When both are missing, tv_statu is left
            // with whatever text it already had.
            if(!StringUtil.isEmpty(model.status_text))
                holder.setText(R.id.tv_statu, model.status_text);
            else if(model.status!=null){
               // Codes are compared ignoring case, and a code that matches none of the branches is
               // shown raw in the final else.
               if (model.status.equalsIgnoreCase("waitconfirm")) {

                    holder.setText(R.id.tv_statu, "待配货");

                } //订单状态 待确认
                else if (model.status.equalsIgnoreCase("delivering")) {

                    holder.setText(R.id.tv_statu, "已配货");

                } //订单状态 已确认（配货）
                else if (model.status.equalsIgnoreCase("sent")) {

                    holder.setText(R.id.tv_statu, "已发货");

                }//订单状态 已发货
                else if (model.status.equalsIgnoreCase("question")) {

                    holder.setText(R.id.tv_statu, "异常");

                }//订单状态 异常
                else if (model.status.equalsIgnoreCase("cancelled")) {

                    holder.setText(R.id.tv_statu, "已取消");

                }// 订单状态 已取消
                else if (model.status.equalsIgnoreCase("merged")) {

                    holder.setText(R.id.tv_statu, "被合并");

                }// 订单状态 已合并
                else if (model.status.equalsIgnoreCase("split")) {

                    holder.setText(R.id.tv_statu, "被拆分");

                }//订单状态 已拆分
                else if (model.status.equalsIgnoreCase("split")) {

                    holder.setText(R.id.tv_statu, "被拆分");

                }//订单状态 已拆分
                else {
                   holder.setText(R.id.tv_statu, model.status);
                }

            }
            // Badge backgrounds are applied only to after-sale rows and only for cancelled,
            // waitconfirm and confirmed statuses. Order rows keep the layout's own badge
            // background and text colour.
            if(!StringUtil.isEmpty(model.as_id)){
                if("cancelled".equalsIgnoreCase(model.status)){
                    holder.setBackgroundRes(R.id.tv_statu,R.drawable.shape_roundconer_graybg3_4px);
                }else if("waitconfirm".equalsIgnoreCase(model.status)){
                    holder.setBackgroundRes(R.id.tv_statu,R.drawable.shape_roundconer_orangebg_4px);
                }else if("Confirmed".equalsIgnoreCase(model.status)){ //确认
                    holder.setBackgroundRes(R.id.tv_statu,R.drawable.shape_roundconer_bluebg2_4px);
                }
                holder.setTextColor(R.id.tv_statu, Color.parseColor("#ffffff"));

            }
            holder.setText(R.id.tv_qty, model.qty + " 件");

            // When the flag is false nothing is set here, so the icon keeps the visibility from
            // the layout or from an earlier bind.
            if(showSelectIcon) {
                holder.addOnClickListener(R.id.btn_left);
                holder.addOnClickListener(R.id.btn_right);
                holder.setVisible(R.id.iv_icon,showSelectIcon);
                holder.getView(R.id.iv_icon).setSelected(groupItem.isSelected);
            }

        } else {
            ChildItem childItem=(ChildItem)item;
            ItemSkuModel itemSkuModel = (ItemSkuModel) childItem.getData();
            ImageView img=(ImageView) holder.getView(R.id.iv_goods);
            ((BaseActivity) mContext).gotoShowRoundImgActUrl(itemSkuModel.pic, img,8);
            holder.setText(R.id.tv_name, itemSkuModel.name);
            holder.setText(R.id.tv_i_id, "款号："+itemSkuModel.i_id);
            holder.setText(R.id.tv_sku, "编码："+itemSkuModel.sku_id);
            holder.setText(R.id.tv_spec, itemSkuModel.properties_value);
            holder.setText(R.id.tv_price, CurrencyUtil.getCurrencyFormat(itemSkuModel.price));
            holder.setText(R.id.tv_qty_item, "x "+itemSkuModel.qty);
            // isBottom marks a group's last child, which gets rounded bottom corners. Every other
            // child gets plain white.
            holder.setBackgroundRes(R.id.layout_content_item,childItem.isBottom?R.drawable.shape_bottomroundconer_whitebg_8dp:R.color.white);
        }
    }

    /**
     * The new value applies only to rows bound after the change, so the caller must refresh the
     * list to update rows already shown.
     */
    public void setShowSelectIcon(boolean showSelectIcon) {
        this.showSelectIcon = showSelectIcon;
    }
}
