/*
 * RecyclerView adapter for a product list, built on the quick adapter's multi-item support. Only
 * the level-0 group row is registered, using item_product_list, and it is bound through
 * GroupHolder. Each group row shows a product's image, id, category, stock quantity and sale price
 * from the ProductModel inside a GroupItem. It also sums the checked quantities of
 * selectedChildItem entries with the same i_id into the group's checkQty. The context passed in
 * must be a BaseActivity, because image loading is routed through it.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine.goods;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.model.ChildItem;
import com.tortarel.JustErp.app.stallssync.model.GroupItem;
import com.tortarel.JustErp.app.stallssync.model.ProductModel;
import com.tortarel.JustErp.lib.logic.BaseActivity;

import java.util.ArrayList;

public class GoodsExpandListAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public static final int TYPE_LEVEL_0 = 0;
    public static final int TYPE_LEVEL_1 = 1;
    Context context;
    private boolean fromPurchase = false;//是否是进货
    private ArrayList<ChildItem> selectedChildItem = new ArrayList<>();
    private ArrayList<EditText> qtyEditArray = new ArrayList<>();
    private TextView countText;

    public GoodsExpandListAdapter(Context context) {
        // Starts with no data; items are supplied later through the base adapter.
        super(null);
        this.context = context;
        // Only type 0 gets a layout and holder; convert leaves every other type unbound.
        addItemType(TYPE_LEVEL_0, R.layout.item_product_list, GroupHolder.class);
    }

    public void setFromPurchase(boolean fromPurchase) {
        this.fromPurchase = fromPurchase;
    }

    public void setCountText(TextView countText) {
        this.countText = countText;
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        switch (helper.getItemViewType()) {
            case TYPE_LEVEL_0:
                // Rows of type 0 are created as GroupHolder because that class was passed to
                // addItemType, so this cast holds for them.
                GroupHolder groupHolder = (GroupHolder) helper;
                groupHolder.bindView((GroupItem) item);
                break;
            default:
                break;
        }
    }

    public class GroupHolder extends BaseViewHolder {
        private ImageView ivPic;
        private TextView tvDes;
        private TextView tvType;
        private TextView tvNum;
        public View line;
        private TextView tvPrice;

        ProductModel mProductModel;

        public GroupHolder(View view) {
            super(view);
            ivPic = (ImageView) view.findViewById(R.id.iv_pic);
            tvDes = (TextView) view.findViewById(R.id.tv_des);
            tvType = (TextView) view.findViewById(R.id.tv_type);
            tvNum = (TextView) view.findViewById(R.id.tv_num);
            line = view.findViewById(R.id.line);
            tvPrice = (TextView) view.findViewById(R.id.tv_price);
        }

        public void bindView(GroupItem groupItem) {
            ProductModel model = (ProductModel) groupItem.getData();
            this.mProductModel = model;
            ((BaseActivity) context).gotoShowImgActUrl(model.pic, ivPic);
            tvDes.setText(model.i_id);
            tvType.setText(model.category);
            // A null quantity is shown as "0".
            tvNum.setText(model.qty == null ? "0" : model.qty);
            tvPrice.setText(model.sale_price);

            // For example, two checked children with i_id "A" and checkQty 2 and 3 give 5 for
            // product "A"; unchecked children and other ids are skipped.
            int qty = 0;
            for (ChildItem item : selectedChildItem) {
                if (item.i_id.equals(model.i_id) && item.isChecked) {
                    qty += item.checkQty;
                }
            }
            // checkQty is written only for a positive total, so a zero total leaves the group's
            // earlier value in place.
            if (qty > 0) {
                groupItem.checkQty = qty;
            }
            // The divider is hidden on the first row only.
            if (getAdapterPosition() == 0) {
                line.setVisibility(View.GONE);

            } else {
                line.setVisibility(View.VISIBLE);
            }
        }

    }
}
