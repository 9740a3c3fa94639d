/*
 * Shows a completed payment's buyer, id, amounts and payment method, read from intent extras, and
 * offers to print it. A tap prints this payment through PrintHelper.printGetMoney with its pay_id,
 * and a long press calls getPrintListPrint(null). Both paths share one PrintHelper of type
 * GET_MONEY, created when it is first needed.
 */
package com.tortarel.JustErp.app.stallssync.huotong.activity.mine;

import android.os.Bundle;
import android.view.View;

import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.huotong.PrintHelper;
import com.tortarel.JustErp.app.stallssync.model.PrintTypeEnum;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;

public class ShoukuanPrintActivity extends BaseActivity
{
    PrintHelper printHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shoukuan_print);
        initView();
        initTitleLayout("收款成功");
    }

    private void initView()
    {
        final String drpName= getIntent().getStringExtra("drpName");
        final String payment = getIntent().getStringExtra("payment");
        final String amount= getIntent().getStringExtra("amount");
        final String pamount= getIntent().getStringExtra("pamount");
        final String so_id= getIntent().getStringExtra("so_id");
        final String pay_id= getIntent().getStringExtra("pay_id");

        setText(R.id.tv_buyer,drpName);
        // The order-id field shows pay_id.
        setText(R.id.tv_orderid,pay_id);

        // Both amounts arrive as strings and are formatted by CurrencyUtil.getCurrencyFormat;
        // pamount fills the tv_moling field.
        setText(R.id.tv_amount, CurrencyUtil.getCurrencyFormat(amount));
        setText(R.id.tv_moling,CurrencyUtil.getCurrencyFormat(pamount));
        setText(R.id.tv_payment,payment);

        findViewById(R.id.btn_print).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                printData(pay_id);
            }
        });

        // A long press prints through getPrintListPrint(null) instead of this payment. Returning
        // true consumes the long press, so the normal click does not also run on release.
        findViewById(R.id.btn_print).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v)
            {
                getPrintData();
                return true;
            }
        });
    }

    /**
     * 打印
     */
    private void printData(String payId)
    {
        // Created on the first print and reused by both the tap and the long-press path.
        if (printHelper == null)
            printHelper = new PrintHelper(this, PrintTypeEnum.GET_MONEY);
        printHelper.printGetMoney(payId);
    }
    private void getPrintData()
    {
        if (printHelper == null)
            printHelper = new PrintHelper(this, PrintTypeEnum.GET_MONEY);
        printHelper.getPrintListPrint(null);
    }
}
