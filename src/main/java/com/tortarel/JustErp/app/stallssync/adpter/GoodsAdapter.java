/*
 * Binds product rows showing style code, supplier, stock, a picture and a selection checkbox. The
 * checkbox's tap is reported through the adapter's child-click listener.
 */
package com.tortarel.JustErp.app.stallssync.adpter;

import android.widget.CheckBox;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.huotong.model.sku.SkuCheckModel;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;

public class GoodsAdapter extends BaseQuickAdapter<SkuCheckModel, BaseViewHolder> {

    public GoodsAdapter() {
        super(R.layout.item_goods);
    }

    @Override
    protected void convert(BaseViewHolder helper, SkuCheckModel item) {
        helper.setText(R.id.tv_i_id, item.i_id);
        helper.setText(R.id.tv_supplier, "供应商：" + item.supplier_name);
        helper.setText(R.id.tv_stock, "库存：" + item.qty);

        CheckBox box = helper.getView(R.id.check);
        ViewUtil.setLeftBtnImg(box, 18);
        ImageView goodsImg = helper.getView(R.id.iv_goods);
        ((BaseActivity) mContext).gotoShowRoundImgActUrl(item.pic, goodsImg, 5);

        // Setting the checkbox from isSelected on each bind keeps a recycled row from showing
        // another item's check. The tap itself does not change isSelected here.
        box.setChecked(item.isSelected);

        helper.addOnClickListener(R.id.check);

    }
}
