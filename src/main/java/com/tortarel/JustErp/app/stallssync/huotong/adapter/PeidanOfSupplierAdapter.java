/*
 * Binds a three-level order list: type 0 group rows hold a POrderModel order, type 1 rows hold a
 * GoodsColorSortModel style, and type 2 rows hold a ColorSkusModel colour with a nested grid of
 * sizes. Group rows build a header from customer name, pickup code, order id, a shortened date and
 * a remark badge, and total the amounts of the order's items. Style and colour rows add up price
 * times quantity as decimal strings through CurrencyUtil. Colour rows also rewrite checkQty on
 * their model on each bind. The host gets clicks through addOnClickListener ids and the item
 * stored in view tags, and the touch listener must be set before colour rows bind.
 */
package com.tortarel.JustErp.app.stallssync.huotong.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.tortarel.JustErp.lib.utils.Animator;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 货通配单列表,按供应商分组
 */
public class PeidanOfSupplierAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity,BaseViewHolder> {
    /**
     * Attached to every colour row's size grid during binding; it stays null until
     * setChildOnTouchListener is called, so rows bound earlier get no listener.
     */
    private View.OnTouchListener onTouchListener;

    public PeidanOfSupplierAdapter(List<MultiItemEntity> data) {
        super(data);
        // Type numbers must match what each entity's getItemType returns: 0 is a group, 1 a style,
        // 2 a colour row.
        addItemType(0, R.layout.item_order_group);
        addItemType(1, R.layout.item_kuan);
        addItemType(2, R.layout.item_search_color_skus);
    }
    private int lastCheckPositipon = -1;

    @Override
    protected void convert(BaseViewHolder helper, final MultiItemEntity item) {
        switch (item.getItemType()) {
            case 0:
                final GroupItem groupItem = (GroupItem) item;
                CheckBox name = helper.getView(R.id.box_name);
                // The checkbox is restyled on every bind: selector background, no compound
                // drawables and full width.
                name.setBackgroundResource(R.drawable.selector_check_bg);
                name.setCompoundDrawables(null,null,null,null);
                name.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                helper.addOnClickListener(R.id.box_name);
                // The tag carries the group item so the click handler can tell which order was
                // tapped.
                helper.setTag(R.id.box_name,item);

                ((CheckBox) helper.getView(R.id.box_name)).setChecked(((GroupItem) item).isSelected);

                //设置分组的背景颜色
                if (groupItem.isExpanded()) {
                    helper.setBackgroundRes(R.id.layout_group, R.drawable.layer_underline_gray);
                } else {
                    helper.setBackgroundColor(R.id.layout_group, Color.parseColor("#ffffff"));
                }
                SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) helper.getView(R.id.swipe);
                helper.setTag(R.id.arrow,item);
                helper.setTag(R.id.btn_cancel,item);
                helper.setTag(R.id.btn_expand,item);
                // This keyed tag stores the arrow view on the expand button, so the expand handler
                // can reach and animate the arrow.
                helper.setTag(R.id.btn_expand,R.id.arrow,helper.getView(R.id.arrow));

                //设置箭头图标
                final View arrow = helper.getView(R.id.arrow);
                if (((GroupItem) item).isExpanded()) {
                    // A zero-duration rotation snaps the arrow to -180 when expanded and to 0
                    // otherwise, which overrides any rotation left on a recycled view.
                    Animator.rotate(arrow, 0.0F, -180.0F, 0);
                } else {
                    Animator.rotate( arrow, 0.0F, 0.0F, 0);
                }
                helper.addOnClickListener(R.id.arrow);
                helper.addOnClickListener(R.id.btn_expand);
                helper.addOnClickListener(R.id.btn_cancel);

                TextView tv_count = (TextView) helper.getView(R.id.tv_count);
                TextView tv_count2 = (TextView) helper.getView(R.id.tv_count2);
                TextView tv_amount = (TextView) helper.getView(R.id.tv_amount);
                StringUtil.setSignedTxtSpan(tv_count,10,0,0, "件");
                StringUtil.setSignedTxtSpan(tv_count2,10,0,0, "件");
                StringUtil.setSignedTxtSpan(tv_amount,10,0,0, "¥");
                // The owner is cleared first so that rows not in WaitConfirm never show a name
                // left over from a recycled view.
                helper.setText(R.id.tv_owner, "");
                POrderModel data = (POrderModel)groupItem.getData();
                if(data != null){
                    // Swiping is only enabled for WaitConfirm orders; status must be non-null here
                    // because equalsIgnoreCase is called on it.
                    swipeMenuLayout.setSwipeEnable(data.status.equalsIgnoreCase("WaitConfirm"));
                    helper.setVisible(R.id.layout_qty_top, false);

                    boolean isDaiPeihuo = data.status.equalsIgnoreCase("WaitConfirm");
                    // The print flag appears only for orders that are both printed and still
                    // WaitConfirm.
                    helper.setVisible(R.id.tv_print_flag,  data.is_print && isDaiPeihuo);

                    String remark = "";
                    // Only the exact remarks "单件" and "多件" are shown; they are padded with spaces
                    // so the badge background extends past the text.
                    if(!StringUtil.isEmpty(data.remark) && (data.remark.equals("单件") || data.remark.equals("多件"))){
                        remark = " " + data.remark + " ";
                    }
                    // order_date must be non-null. The text through the first '-' is cut off, then
                    // everything from the last ':' on, so a value shaped yyyy-MM-dd HH:mm:ss
                    // becomes MM-dd HH:mm.
                    String oDate = data.order_date;
                    if(oDate.contains("-")){
                        oDate = oDate.substring(oDate.indexOf("-") + 1,oDate.length());
                    }
                    if (oDate.contains(":")){
                        oDate = oDate.substring(0,oDate.lastIndexOf(":"));
                    }
                    String lId = "";
                    // The pickup code is added only for Delivering orders that have a non-empty
                    // l_id.
                    if(data.status.equalsIgnoreCase("Delivering") && !StringUtil.isEmpty(data.l_id)){
                        lId = "(取件码:"+data.l_id+")";
                    }
                    helper.setText(R.id.box_name, data.drp_co_name + lId + "\n"+ data.o_id + "  " + oDate + " " + remark);
                    helper.setText(R.id.tv_count2, data.qty);
                    if(data.status.equalsIgnoreCase("WaitConfirm")){
                        helper.setText(R.id.tv_owner, data.delivering_name);
                    }

                    // The amount is blanked first so that orders with a null item list show no
                    // total.
                    helper.setText(R.id.tv_amount, "");
                    List<SkuCheckModel> items = data.items;
                    if(items != null){
                        // Item amounts are added as decimal strings starting from "0", for example
                        // "12.5" + "7.5" = "20.0". The sum is then passed to div with divisor "1"
                        // and 2 as the last argument.
                        String amount = "0";
                        for (SkuCheckModel model : items) {
                            amount = CurrencyUtil.addBigDecimal(amount,model.amount);
                        }
                        helper.setText(R.id.tv_amount,CurrencyUtil.div(amount,"1",2));
                        //orderno remark date
                        ArrayList<StringUtil.SpanModel> list = new ArrayList<>();
                        // The three spans are the order number on a new line, the remark as a
                        // badge with its own background colour, and the date.
                        StringUtil.SpanModel orderno = new StringUtil.SpanModel("\n订单号" + data.o_id, 14, Color.parseColor("#333333"), 0);
                        StringUtil.SpanModel remarkmodel = new StringUtil.SpanModel(remark, 10, Color.parseColor("#ffffff"), Color.parseColor("#0081ff"));
                        StringUtil.SpanModel date = new StringUtil.SpanModel(oDate, 12, Color.parseColor("#666666"), 0);
                        list.add(orderno);
                        list.add(remarkmodel);
                        list.add(date);

                        StringUtil.setSignedTxtSpan(name,list);
                    }


                }

                break;

            case 1:
                // The style total adds sale_price times checked_qty over every size of every
                // colour on sale orders, and cost_price on other order types; two sizes at 30 with
                // 2 and 1 checked give 60 + 30 = 90.
                GoodsColorSortModel goodsColorSortModel = (GoodsColorSortModel) item.getData();
                helper.setText(R.id.tv_i_id,goodsColorSortModel.i_id);
                String amountI = "0";
                for (ColorSkusModel colorSkusModel : goodsColorSortModel.colorSortModels) {
                    for (SkuCheckModel sku : colorSkusModel.skus) {
                        //  多个金额的和
                        String sum = CurrencyUtil.multiplyBigDecimal(BillingDataManager.orderTypeEnum == OrderTypeEnum.SALE_ORDER ? sku.sale_price : sku.cost_price, sku.checked_qty + "");
                        amountI = CurrencyUtil.addBigDecimal(sum,amountI);
                    }
                }
                helper.setText(R.id.tv_amount, CurrencyUtil.getCurrencyFormat(amountI));

                break;

            case 2:
                // Colour rows in this list never swipe, hide the handle layout and always show
                // their amount.
                SwipeMenuLayout swipe = (SwipeMenuLayout) helper.getView(R.id.swipe);
                swipe.setSwipeEnable(false);
                helper.setVisible(R.id.layout_handle, false);
                helper.setVisible(R.id.tv_amount, true);

                final ColorSkusModel colorSkusModel = (ColorSkusModel) item.getData();
                // The label is the colour name when there are several sizes, otherwise the only
                // sku's properties_value; skus must be non-empty because of get(0).
                helper.setText(R.id.tv_color,colorSkusModel.skus.size() > 1 ? colorSkusModel.color : colorSkusModel.skus.get(0).properties_value);
                // checkQty is reset before summing so repeated binds don't accumulate. It is
                // summed from the sku qty strings, for example "3" and "2" give 5, and at price 10
                // the amount is 30 + 20 = 50.
                colorSkusModel.checkQty = 0 ;
                //计算总数量
                String amount = "0";
                for (int i = 0; i < colorSkusModel.skus.size(); i++) {
                    colorSkusModel.checkQty =  colorSkusModel.checkQty + StringUtil.toInt(colorSkusModel.skus.get(i).qty);
                    String price = colorSkusModel.skus.get(i).price;
                    String sum =  CurrencyUtil.multiplyBigDecimal(price , colorSkusModel.skus.get(i).qty);
                    amount = CurrencyUtil.addBigDecimal(sum,amount);
                }

                helper.setText(R.id.tv_amount, CurrencyUtil.getCurrencyFormat(amount));

                helper.setText(R.id.tv_qty_color, colorSkusModel.checkQty + "");

                //设置recycleview
                RecyclerView recyclerView = (RecyclerView) helper.getView(R.id.recyclerView_item);
                // One grid column per size keeps all sizes on one line. A new inner adapter is
                // created on every bind, and single-size colours get an empty grid because the
                // label already names that size.
                recyclerView.setLayoutManager(new GridLayoutManager(mContext,colorSkusModel.skus.size()));
                SizeSkuAdapter adapter = new SizeSkuAdapter();
                adapter.bindToRecyclerView(recyclerView);
                if(colorSkusModel.skus.size() > 1){
                    adapter.setNewData(colorSkusModel.skus);
                }else{
                    adapter.setNewData(null);
                }

                helper.addOnClickListener(R.id.btn_minus);
                helper.addOnClickListener(R.id.btn_add);
                helper.addOnClickListener(R.id.recyclerView_item);
                helper.addOnClickListener(R.id.layout_content_color);
                helper.addOnClickListener(R.id.btn_del);
                helper.addOnClickListener(R.id.btn_price);

                // The adapter position is tagged on the grid so the shared touch listener can tell
                // which row was touched.
                helper.setTag(R.id.recyclerView_item, helper.getAdapterPosition());
                helper.getView(R.id.recyclerView_item).setOnTouchListener(onTouchListener);


                ImageView iv_good = (ImageView) helper.getView(R.id.iv_goods);
                // Shows the first sku's picture when it has one, otherwise the default logo.
                // mContext must be a BaseActivity for this cast.
                if(colorSkusModel.skus != null && colorSkusModel.skus.size() > 0 && colorSkusModel.skus.get(0).pic != null){
                    ((BaseActivity) mContext).gotoShowRoundImgActUrl(colorSkusModel.skus.get(0).pic,iv_good,5);

                }else{
                    iv_good.setImageResource(R.drawable.good_logo);
                }

                break;
        }
    }



    /**
     * Call this before the list binds rows, since the listener is only picked up inside convert.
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
            // Each cell shows the size and its qty string converted with toInt. The typeface is
            // set to bold on every bind because cells are recycled; zero shows grey and normal
            // weight, positive and negative values get two different colours.
            helper.setText(R.id.tv_size,item.size);
            helper.setText(R.id.tv_qty_size,item.qty+"");
            TextView tv_qty_size = helper.getView(R.id.tv_qty_size);
            //加粗
            tv_qty_size.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            if(StringUtil.toInt(item.qty) == 0){
                tv_qty_size.setTextColor(Color.parseColor("#666666"));
                //变细
                tv_qty_size.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }else if(StringUtil.toInt(item.qty) > 0){
                tv_qty_size.setTextColor(Color.parseColor("#F2852D"));
            }else{
                tv_qty_size.setTextColor(Color.parseColor("#9cd151"));
            }

        }
    }
}
