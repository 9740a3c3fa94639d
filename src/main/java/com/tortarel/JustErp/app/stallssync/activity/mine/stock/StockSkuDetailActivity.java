/*
 * Shows the stock figures of one SKU, which the caller passes as a serialized StockResultModel
 * under the intent extra "model". onCreate sets the layout and title, reads the extra, and then
 * calls initCompose. initCompose looks up every view, copies the model's string fields into them
 * one to one, and colours the usable-stock figure by whether it contains a minus sign.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine.stock;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.lib.utils.StringUtil;

/**
 * 商品详情
 */
public class StockSkuDetailActivity extends MobileBaseActivity {
	private StockResultModel model;
	private TextView inStockEdit, limitStockEdit, virtualStockEdit;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock_sku_detail);
		initTitleLayout("商品库存详情");
		// getSerializableExtra returns null when the extra is absent. In that case initCompose
		// leaves every view with its layout defaults.
		model = (StockResultModel) getIntent().getSerializableExtra("model");
		initCompose();
	}


	private void initCompose() {
		ImageView goodsImg = (ImageView) findViewById(R.id.iv_goods);
		TextView nameText = (TextView) findViewById(R.id.tv_name);//名称
		TextView skuCodeText = (TextView) findViewById(R.id.tv_code_sku);//skuCode
		TextView kuanCodeText = (TextView) findViewById(R.id.tv_code_kuan);//款码
		TextView specText = (TextView) findViewById(R.id.tv_spec);
		TextView usableStockText = (TextView) findViewById(R.id.tv_stock_use);
		TextView ownStockText = (TextView) findViewById(R.id.tv_stock_own);
		TextView purchaseStockText = (TextView) findViewById(R.id.tv_stock_purchase);

		TextView tv_pick_lock = (TextView) findViewById(R.id.tv_pick_lock);
		TextView ed_return_qty = (TextView) findViewById(R.id.ed_return_qty);
		TextView ed_in_qty = (TextView) findViewById(R.id.ed_in_qty);
		TextView ed_defective_qty = (TextView) findViewById(R.id.ed_defective_qty);
		TextView ed_max_qty = (TextView) findViewById(R.id.ed_max_qty);

		// Only these three views are kept as fields; the rest are local to this method.
		inStockEdit = (TextView) findViewById(R.id.ed_stock_in);
		limitStockEdit = (TextView) findViewById(R.id.ed_stock_limit);
		virtualStockEdit = (TextView) findViewById(R.id.ed_stock_virtual);

		if (model != null) {
			gotoShowImgActUrl(model.pic, goodsImg);
			nameText.setText(model.name);//名称
			skuCodeText.setText(model.sku_id);//skuCode
			kuanCodeText.setText(model.i_id);//款码
			specText.setText(model.properties_value);
			usableStockText.setText(model.order_able_setting);
			// A usable-stock text containing a minus sign, such as "-3", gets the fixed highlight
			// colour. Text like "12", an empty string or null gets the blue_text resource colour.
			if (!StringUtil.isEmpty(model.order_able_setting) && model.order_able_setting.contains("-"))
				usableStockText.setTextColor(0xFFff6400);
			else
				usableStockText.setTextColor(getResources().getColor(R.color.blue_text));
			ownStockText.setText(model.order_lock);
			purchaseStockText.setText(model.purchase_qty);
			inStockEdit.setText(model.qty);
			limitStockEdit.setText(model.min_qty);
			virtualStockEdit.setText(model.virtual_qty);


			tv_pick_lock.setText(model.pick_lock);
			ed_return_qty.setText(model.return_qty);
			ed_in_qty.setText(model.in_qty);
			ed_defective_qty.setText(model.defective_qty);
			ed_max_qty.setText(model.max_qty);
		}
	}

}
