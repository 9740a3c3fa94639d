/*
 * Lets the user pick the payment methods allowed for the drpId passed in the Intent, and stores
 * them in the "drpPayments" setting. That setting is a single JSON object keyed by drpId, whose
 * values are arrays of checkbox label texts. The labels therefore double as stored values, and
 * boxes are matched back by their text. On open, the saved array for this drpId ticks the matching
 * boxes; the title's right text saves the ticked labels and closes the screen.
 */
package com.tortarel.JustErp.app.stallssync.huotong.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;

public class PaymentSetActivity extends BaseActivity {
    /**
     * Five fixed slots filled in initView; their index order decides the order in which labels are
     * saved.
     */
    private CheckBox[] paymentBoxArray=new CheckBox[5];
    /**
     * Boxes in the order they were ticked, kept current by onCheckedChangeListener.
     */
    private ArrayList<CheckBox> checkedPaymentBoxArray=new ArrayList<CheckBox>();
    private String drpId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_set);
        initView();
    }
    private void initView(){
        initTitleLayout("支付方式");
        drpId=getIntent().getStringExtra("drpId");
        setText(R.id.right_title_text_view,"保存");
        paymentBoxArray[0]=(CheckBox) findViewById(R.id.box_balance);
        paymentBoxArray[1]=(CheckBox) findViewById(R.id.box_zfb);
        paymentBoxArray[2]=(CheckBox) findViewById(R.id.box_wechart);
        paymentBoxArray[3]=(CheckBox) findViewById(R.id.box_cash);
        paymentBoxArray[4]=(CheckBox) findViewById(R.id.box_bank);
        // Listeners are attached before the saved state is applied, so boxes ticked by initPayment
        // are also recorded in checkedPaymentBoxArray.
        for (int i=0;i<5;i++) {
            paymentBoxArray[i].setOnCheckedChangeListener(onCheckedChangeListener);
        }
        JSONArray array=getCurDrpPaymentObject();
        if(array!=null&&array.size()>0)
            initPayment(array);
        findViewById(R.id.right_title_text_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePayments();
            }
        });
    }

    /**
     * Returns null when the setting is empty or has no entry for drpId. For example, stored
     * {"A":["x","y"]} with drpId "A" returns ["x","y"].
     */
    private JSONArray getCurDrpPaymentObject() {
        JSONArray array=null;
        String  drpPayment=mSp.getJustSetting("drpPayments");
        if(!StringUtil.isEmpty(drpPayment))
        {
            JSONObject object=JSONObject.parseObject(drpPayment);
            if(object.containsKey(drpId))
            {
                array=object.getJSONArray(drpId);
            }
        }
        return array;
    }

    private void initPayment(JSONArray array) {
        for (int i=0;i<paymentBoxArray.length;i++) {
            for (int j=0;j<array.size();j++) {
                // The match is exact, so a stored label that no longer equals any box text is
                // ignored.
                if(array.getString(j).equals(paymentBoxArray[i].getText().toString()))
                    paymentBoxArray[i].setChecked(true);
            }
        }
    }

    private boolean savePayments() {
        String  drpPayment=mSp.getJustSetting("drpPayments");
        JSONObject object=null;
        if(!StringUtil.isEmpty(drpPayment))
        {
            object=JSONObject.parseObject(drpPayment);
        }
        if(object==null)
            object=new JSONObject();
        boolean isSuc=false;
        JSONArray array=new JSONArray();
        // Collects the labels of the ticked boxes in the array's index order.
        for (int i=0;i<paymentBoxArray.length;i++) {
            if(paymentBoxArray[i].isChecked())
                array.add(paymentBoxArray[i].getText().toString());
        }
        // If nothing is ticked, the screen stays open and the setting is left untouched. Otherwise
        // only this drpId's entry is replaced, and the other drpIds' entries are written back
        // unchanged.
        if(!array.isEmpty())
        {
            object.put(drpId,array);
            mSp.addJustSetting("drpPayments",object.toJSONString());
            showToast("保存成功");
            finish();
            isSuc=true;
        }
        else {
            showToast("请选择支付方式");
        }
        return isSuc;
    }

    //监听选择的支付方式
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Removal is guarded by contains, so unticking a box that was never recorded does
            // nothing.
            if (isChecked) {
                checkedPaymentBoxArray.add((CheckBox) buttonView);
            } else if (checkedPaymentBoxArray.contains(buttonView))
                checkedPaymentBoxArray.remove(buttonView);
        }
    };
}
