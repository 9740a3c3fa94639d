/*
 * Lets the user edit one distributor's level, remark and enabled state and save them to the
 * server. onCreate fills the form from the DistributorModel passed under the "drpModel" extra,
 * mapping level "N" to the N-th radio button. The save button calls updateDrp, which reads the
 * form back into a JSON string and posts it as "EditDrp". On success it returns RESULT_OK and
 * finishes, and the launching list uses that result to reload.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.model.DistributorModel;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑分销商
 */

public class DrpEditActivity extends MainBaseActivity {
    private DistributorModel drpModel;
    private RadioGroup levelGroup;
    private EditText remarkEdit;
    private SlideSwitch statuSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drp_edit);
        levelGroup=findViewById(R.id.group_level);
        drpModel= (DistributorModel) getIntent().getSerializableExtra("drpModel");
        if(drpModel!=null){
            // Level is 1-based and the radio buttons are 0-based, so level "3" gives index 2. A
            // level that converts to 0 or less yields an index below 0, and then no button is
            // checked.
            int level= StringUtil.toInt(drpModel.level)-1;
            if(level>-1){
                RadioButton btn= (RadioButton) levelGroup.getChildAt(level);
                levelGroup.check(btn.getId());
            }
        }
        remarkEdit=findViewById(R.id.ed_remark);
        remarkEdit.setText(drpModel.remark);
        statuSwitch=findViewById(R.id.switch_statu);
        // The switch is on only for the status "Confirmed", compared ignoring case.
        statuSwitch.setState(drpModel.status.equalsIgnoreCase("Confirmed"));
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateDrp();
            }
        });
        isShowInputBtn=false;
        initTitleLayout("编辑分销商");
    }

    private void updateDrp() {
        String level="";
        // Only the first five children are scanned. The checked index i becomes level i+1 as a
        // string, so index 1 gives "2". With nothing checked, the level is sent as an empty
        // string.
        for (int i = 0; i < 5; i++) {
            RadioButton btn= (RadioButton)levelGroup.getChildAt(i);
            if(btn.isChecked()){
                level=i+1+"";
                break;
            }
        }
        List<Object> list = new ArrayList<>();
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("drp_co_id",drpModel.id);
        jsonObject.put("level",level);
        jsonObject.put("remark",remarkEdit.getText().toString());
        // With the switch on it sends "Confirmed", which onCreate reads back as on. With the
        // switch off it sends "cancel".
        jsonObject.put("status",statuSwitch.getState()?"Confirmed":"cancel");
        // The whole edit is sent as a single JSON string, the only element of the parameter list.
        list.add(jsonObject.toJSONString());
        JustRequestUtil.post(this, "/app/storefront/bill/sale_new.aspx", "EditDrp",list, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String msg) {
                showToast("修改成功");
                // RESULT_OK tells the launching screen to fetch the distributor list again.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(DrpEditActivity.this, msg, ErrorInfoUtil.LEVEL_ERROR);
            }
        });
    }
}
