/*
 * Renders report detail rows: each group item wraps a ReturnListItemModel, and its holder shows
 * the date part of the order or after-sale date, the summed quantity of its SKU lines and the
 * formatted amount. Only the group row type is registered, so convert casts the holder to
 * GroupHolder and hands the item to bindView, which does all the view work. The last data row in
 * the list gets a bottom spacer and a rounded-corner background, and every other row gets plain
 * white.
 */
package com.tortarel.JustErp.app.stallssync.adpter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.tortarel.JustErp.app.stallssync.MainActivity;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.model.GroupItem;
import com.tortarel.JustErp.app.stallssync.model.ItemSkuModel;
import com.tortarel.JustErp.app.stallssync.model.ReturnListItemModel;
import com.tortarel.JustErp.app.stallssync.model.Type;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;

public class ReportDetialAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    private Context context;
    /* item类型 */
    public static final int TYPE_LEVEL_0 = 0;
    public static final int TYPE_LEVEL_1 = 1;

    /**
     * The adapter starts with no data, so rows must be supplied later through the base adapter's
     * data methods. The convert switch relies on the holder for type 0 being a GroupHolder, which
     * is the class registered here with the layout.
     */
    public ReportDetialAdapter(Context context) {
        super(null);
        this.context=context;
        addItemType(TYPE_LEVEL_0, R.layout.item_report_detial, GroupHolder.class);
    }

    @Override
    protected void convert(BaseViewHolder helper, final MultiItemEntity item) {
        switch (helper.getItemViewType()) {
            case TYPE_LEVEL_0:
                GroupHolder pathHolder = ((GroupHolder) helper);
                pathHolder.bindView((GroupItem) item);
                break;
        }
    }


    public class GroupHolder extends BaseViewHolder {
        public TextView dateText;
        public TextView countText;
        public TextView amountText;
        public View roomView;
        public View layout;
        public ImageView rightBtnImg;


        public GroupHolder(View view) {
            super(view);
            dateText = view.findViewById(R.id.tv_date);
            countText = view.findViewById(R.id.tv_count);
            amountText = view.findViewById(R.id.tv_amount);
            roomView =  view.findViewById(R.id.view_room);
            layout =  view.findViewById(R.id.layout);
            rightBtnImg =  view.findViewById(R.id.btn_right);
            // The right arrow is shown only when the app-wide MainActivity.type is SUPPLIER, and
            // otherwise stays invisible but keeps its space. This is decided once per holder when
            // it is created, not on each bind.
            rightBtnImg.setVisibility(MainActivity.type==Type.SUPPLIER?View.VISIBLE:View.INVISIBLE);
        }

        public void bindView(GroupItem item) {
            // Subtracting the header count turns the adapter position into a data index before
            // comparing it with the last index. For example, with one header and 5 data rows,
            // adapter position 5 minus 1 gives 4, which equals size minus 1, so that row counts as
            // the end.
            boolean isEndPosition = (getAdapterPosition() - getHeaderLayoutCount()) == (getData().size() - 1);
            roomView.setVisibility(isEndPosition?View.VISIBLE:View.GONE);
            layout.setBackgroundResource(isEndPosition? R.drawable.shape_bottomroundconer_whitebg_8px:R.color.white);
            ReturnListItemModel model=(ReturnListItemModel)item.getData();
            String date;
            // A non-empty order_date takes priority, and as_date is used only when order_date is
            // empty.
            if(!StringUtil.isEmpty(model.order_date)){
                date=model.order_date;
            }else{
                date=model.as_date;
            }
            // Keeps only the text before the first space, so a value of the form yyyy-MM-dd
            // HH:mm:ss is shown as yyyy-MM-dd.
            if(date.contains(" ")){
                date=date.split(" ")[0];
            }
            dateText.setText(date);
            ArrayList<ItemSkuModel> items=model.items;
            int qty=0;
            // Each SKU quantity string is converted with StringUtil.toInt and added up. For
            // example, lines with quantities "2" and "3" show 5.
            for(ItemSkuModel itemModel:items){
                qty+=StringUtil.toInt(itemModel.qty);
            }
            countText.setText(qty+"");
            amountText.setText(CurrencyUtil.getCurrencyFormat(model.amount));
        }
    }
}
