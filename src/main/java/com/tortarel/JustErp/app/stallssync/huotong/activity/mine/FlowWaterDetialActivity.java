/*
 * Shows one payment record passed in as the "flowModel" extra: operator, payment number, formatted
 * amount, payment method and time. A tap on the title's right text prints a receipt for the
 * record's pay_id; a long press calls getPrintListPrint instead. Both paths share one PrintHelper
 * of type GET_MONEY that is created on first use.
 */
package com.tortarel.JustErp.app.stallssync.huotong.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.huotong.PrintHelper;
import com.tortarel.JustErp.app.stallssync.huotong.model.FlowModel;
import com.tortarel.JustErp.app.stallssync.model.PrintTypeEnum;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;

public class FlowWaterDetialActivity extends BaseActivity {

	PrintHelper printHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flow_water_detial);

		initTitleLayout("收款详情");

		// The extra must be present, since its fields are read right away.
		final FlowModel flowModel = (FlowModel) this.getIntent().getSerializableExtra("flowModel");
		String name = "";
		// A missing or empty creator name leaves the label followed by nothing.
		if (!StringUtil.isEmpty(flowModel.creator_name))
			name = flowModel.creator_name;
		setText(R.id.tv_name, "操作人：" + name);
		setText(R.id.tv_no, "支付单号：" + flowModel.pay_id);
		setText(R.id.tv_amount, "收款金额：" + CurrencyUtil.getCurrencyFormat(flowModel.amount));
		setText(R.id.tv_payment, "支付方式：" + flowModel.payment);
		setText(R.id.tv_time, "支付时间：" + flowModel.pay_date);

		TextView printText = (TextView) findViewById(R.id.right_title_text_view);
		printText.setText("打印");
		printText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Concatenating with "" turns pay_id into the String printGetMoney takes.
				printData(flowModel.pay_id + "");
			}
		});
		printText.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so releasing it does not also run the
				// click listener and print.
				getPrintData();
				return true;
			}
		});
	}

	/**
	 * The helper is made lazily and reused by both print paths.
	 */
	private void printData(String payId) {

		if (printHelper == null) {
			printHelper = new PrintHelper(this, PrintTypeEnum.GET_MONEY);
		}
		printHelper.printGetMoney(payId);
	}

	private void getPrintData() {

		if (printHelper == null) {
			printHelper = new PrintHelper(this, PrintTypeEnum.GET_MONEY);
		}
		printHelper.getPrintListPrint(null);
	}
}
