/*
 * Lets the user edit the order-list filter received as the "requestModel" extra: a style number,
 * one of three start dates (getNextDay offsets -29, -89, -179) and three status checkboxes. A date
 * choice writes into the model immediately. i_id and Status are copied in only on commit, which
 * returns the model with RESULT_OK and finishes. Reset changes only the widgets.
 */
package com.tortarel.JustErp.app.stallssync.huotong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.BaseKeyListener;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.model.OrderListRequestModel;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.style.view.MButton;
import com.tortarel.JustErp.lib.utils.StringUtil;

public class DrpOrderSearchActivity extends BaseActivity {

    private OrderListRequestModel requestModel;
    private EditText edIId;
    private RadioGroup groupDate;
    private CheckBox boxWaitconfirm, boxDelivering, boxSent;
    private MButton btnCommit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drp_order_search);
        initView();
    }

    private void initView() {
        initTitleLayout("搜索");
        // The edits made on this screen are written into this object and sent back in the result
        // intent on commit.
        requestModel = (OrderListRequestModel) getIntent().getSerializableExtra("requestModel");
        edIId = findViewById(R.id.ed_i_id);
        edIId.setText(requestModel.i_id);
        groupDate = findViewById(R.id.group_date);

        boxWaitconfirm = findViewById(R.id.box_waitconfirm);
        boxDelivering = findViewById(R.id.box_delivering);
        boxSent = findViewById(R.id.box_sent);

        btnCommit = findViewById(R.id.btn_commit);

        edIId.setKeyListener(new BaseKeyListener() {
            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_PHONE;//电话号码键盘
            }
        });

        if (requestModel != null) {
            if (requestModel.Status != null) {
                boxWaitconfirm.setChecked(requestModel.Status.contains("waitconfirm"));
                boxDelivering.setChecked(requestModel.Status.contains("delivering"));
                boxSent.setChecked(requestModel.Status.contains("sent"));
            }
            // A radio button is preselected only when Date_begin equals one of the three offsets
            // computed today; any other start date leaves none checked. This runs before the
            // listener is attached, so it does not rewrite Date_begin.
            if (!StringUtil.isEmpty(requestModel.Date_begin)) {
                if (requestModel.Date_begin.equals(DateUtil.getNextDay(DateUtil.YMD, -29))) {
                    groupDate.check(R.id.rbtn_1);
                } else if (requestModel.Date_begin.equals(DateUtil.getNextDay(DateUtil.YMD, -89))) {
                    groupDate.check(R.id.rbtn_3);
                } else if (requestModel.Date_begin.equals(DateUtil.getNextDay(DateUtil.YMD, -179))) {
                    groupDate.check(R.id.rbtn_6);
                }
            }

        }

        // Only Date_begin changes here; Date_end keeps the value the model arrived with.
        groupDate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbtn_1) {
                    requestModel.Date_begin = DateUtil.getNextDay(DateUtil.YMD, -29);
                } else if (checkedId == R.id.rbtn_3) {
                    requestModel.Date_begin = DateUtil.getNextDay(DateUtil.YMD, -89);
                } else if (checkedId == R.id.rbtn_6) {
                    requestModel.Date_begin = DateUtil.getNextDay(DateUtil.YMD, -179);
                }
            }
        });
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestModel.i_id = edIId.getText().toString();

                // Status is rebuilt from the checkboxes' tags, so each box's tag string is what
                // the list screen sends; with none checked, an empty status string is sent.
                requestModel.Status.clear();
                if (boxWaitconfirm.isChecked()) {
                    requestModel.Status.add((String) boxWaitconfirm.getTag());
                }
                if (boxDelivering.isChecked()) {
                    requestModel.Status.add((String) boxDelivering.getTag());
                }
                if (boxSent.isChecked()) {
                    requestModel.Status.add((String) boxSent.getTag());
                }

                Intent intent = new Intent();
                intent.putExtra("requestModel", requestModel);
                setResult(Activity.RESULT_OK, intent);

                finish();
            }
        });


        // Reset clears the style, checks the first date option and ticks all three statuses.
        // Checking rbtn_1 sets Date_begin through the listener if it was not already checked,
        // while i_id and Status reach the model only on commit.
        findViewById(R.id.tv_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edIId.setText("");
                groupDate.check(R.id.rbtn_1);
                boxWaitconfirm.setChecked(true);
                boxDelivering.setChecked(true);
                boxSent.setChecked(true);
            }
        });
    }
}
