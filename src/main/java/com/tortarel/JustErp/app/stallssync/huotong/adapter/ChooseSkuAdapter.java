/*
 * Shows search results for picking a SKU. Type 0 rows show a product's name, style id and picture,
 * and type 1 rows show a color with its picture and, when it has several SKUs, a GridView of size
 * cells. Type 2 rows inflate item_text and convert leaves them as inflated. Tapping a size cell
 * passes that SKU to the OnSkuSelectListener, while a single-SKU color is picked through the row's
 * child click with its SKU stored as the row tag.
 */
package com.tortarel.JustErp.app.stallssync.huotong.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.huotong.model.iid.ColorSkusModel;
import com.tortarel.JustErp.app.stallssync.huotong.model.sku.SkuCheckModel;
import com.tortarel.JustErp.app.stallssync.model.GroupItem;
import com.tortarel.JustErp.app.stallssync.model.ProductModel;
import com.tortarel.JustErp.lib.logic.BaseActivity;

import java.util.List;

public class ChooseSkuAdapter extends BaseMultiItemQuickAdapter<GroupItem, BaseViewHolder> {

    public ChooseSkuAdapter(List<GroupItem> data) {
        super(null);
        addItemType(0, R.layout.item_search);
        addItemType(1, R.layout.item_search_color_skus_choosesku);
        addItemType(2, R.layout.item_text);
    }

    @Override
    protected void convert(final BaseViewHolder helper, GroupItem item) {

        switch (item.getItemType()) {
            case 0://款号
                ProductModel iIdModel = (ProductModel) item.getData();
                helper.setText(R.id.tv_name, iIdModel.name);
                helper.setText(R.id.tv_i_id, iIdModel.i_id);
                // A tap on the style block is reported through the adapter's child click.
                helper.addOnClickListener(R.id.layout_i_id);

                ImageView goodImage_i = helper.getView(R.id.iv_goods_i);
                ((BaseActivity) mContext).gotoShowRoundImgActUrl(iIdModel.pic, goodImage_i, 5);
                helper.setVisible(R.id.tv_price, false);
                break;
            case 1://color
                // The spacer shows only when this item is the last entry in the adapter data,
                // found by a linear indexOf on every bind.
                helper.setVisible(R.id.view_room, getData().indexOf(item) == getData().size() - 1);
                final ColorSkusModel colorSkusModel = (ColorSkusModel) item.getData();

                helper.setText(R.id.tv_color, colorSkusModel.skus.size() > 1 ? colorSkusModel.color : colorSkusModel.skus.get(0).properties_value);
                // The tag is null for multi-SKU colors, and the child click is added only for
                // single-SKU colors, so a click handler can read the SKU straight from the tag.
                if (colorSkusModel.skus.size() > 1) {
                    helper.setTag(R.id.layout_content_color, null);
                } else {
                    helper.setTag(R.id.layout_content_color, colorSkusModel.skus.get(0));
                    helper.addOnClickListener(R.id.layout_content_color);
                }

                ImageView goodImage_Color = helper.getView(R.id.iv_goods);
                ((BaseActivity) mContext).gotoShowRoundImgActUrl(colorSkusModel.pic, goodImage_Color, 5);
                GridView gridView = helper.getView(R.id.gridview);
                // There is one column per SKU; with a single SKU, getCount returns 0 and the grid
                // stays empty because that SKU is chosen through the row itself.
                gridView.setNumColumns(colorSkusModel.skus.size());
                gridView.setAdapter(new BaseAdapter() {

                    @Override
                    public int getCount() {
                        return colorSkusModel.skus.size() > 1 ? colorSkusModel.skus.size() : 0;
                    }

                    @Override
                    public Object getItem(int position) {
                        return position;
                    }

                    @Override
                    public long getItemId(int position) {
                        return position;
                    }

                    @Override
                    public View getView(final int position, View convertView, ViewGroup parent) {
                        // A fresh cell is inflated on every call instead of reusing convertView,
                        // so no earlier cell state carries over.
                        convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_sku_size, null);
                        // Quantity and divider are hidden, so a cell shows only the size label as
                        // a pressable choice.
                        convertView.findViewById(R.id.tv_qty_size).setVisibility(View.GONE);
                        convertView.findViewById(R.id.line_sku).setVisibility(View.GONE);
                        View layoutSize = convertView.findViewById(R.id.layout_size);
                        layoutSize.setBackgroundResource(R.drawable.selector_press_bg_0);
                        layoutSize.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The listener is read at click time, so one set after binding
                                // still takes effect; while it is null, taps do nothing.
                                if (onSkuSelectListener != null)
                                    onSkuSelectListener.onSkuSelected(colorSkusModel.skus.get(position));
                            }
                        });
                        TextView tv_size = (TextView) convertView.findViewById(R.id.tv_size);
                        tv_size.setText(colorSkusModel.skus.get(position).size);
                        return convertView;
                    }
                });


                break;


        }
    }

    /**
     * Callback for size-cell taps; it is null until setOnSkuSelectListener is called.
     */
    OnSkuSelectListener onSkuSelectListener;

    public void setOnSkuSelectListener(OnSkuSelectListener onSkuSelectListener) {
        this.onSkuSelectListener = onSkuSelectListener;
    }

    public interface OnSkuSelectListener {
        void onSkuSelected(SkuCheckModel skusModel);
    }


}
