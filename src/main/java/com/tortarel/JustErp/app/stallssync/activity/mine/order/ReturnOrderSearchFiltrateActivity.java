/*
 * Lets the user edit the filter for a return order list and hands the finished filter back to the
 * caller as an activity result. The incoming request model is read from the intent and used to
 * fill the date fields, search box, status check boxes, distributor and item fields. Date pickers,
 * a distributor chooser and an item or SKU chooser change the screen's fields. Confirm builds a
 * new request model from those fields and returns it. Reset clears everything back to a blank
 * model without returning.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.huotong.activity.ChooseSkuActivity;
import com.tortarel.JustErp.app.stallssync.huotong.activity.mine.ChooseDrpActivity;
import com.tortarel.JustErp.app.stallssync.huotong.model.sku.SkuCheckModel;
import com.tortarel.JustErp.app.stallssync.model.DistributorModel;
import com.tortarel.JustErp.app.stallssync.model.DrpModel;
import com.tortarel.JustErp.app.stallssync.model.ProductModel;
import com.tortarel.JustErp.app.stallssync.model.ReturnOrderListRequestModel;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.datepicker.TimeSelector;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen state lives in the views plus the distributorModel, chooseIId and chooseSku fields,
 * and is only turned into a request model on confirm.
 */
public class ReturnOrderSearchFiltrateActivity extends MainBaseActivity {

    private List<DistributorModel> mDistributorModelList = new ArrayList<>();

    private TextView tvDateStart, tvDateEnd, tvReset, tvConfirm, tvDistributor, iidText;
    private GridLayout statusLayout;
    private CheckBox comfirmBox, cancelBox;
    private EditText edSearch;

    private TimeSelector timeSelector;
    private String startDate, endDate;
    private View chooseIIdLayout;

    /**
     * Distributor chosen from the prefilled model or the chooser; null means no distributor
     * filter, so drp_id and drp_name keep the new model's defaults.
     */
    private DistributorModel distributorModel;

    private ReturnOrderListRequestModel orderListRequestModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_search_filtrate_layout);
        // The model must be loaded before initViewData reads it; a missing extra falls back to a
        // blank model.
        getBundleData();
        initView();
        initEvent();
        initViewData();
    }

    private void getBundleData() {
        orderListRequestModel = (ReturnOrderListRequestModel) getIntent().getSerializableExtra("OrderListRequestModel");
        if (orderListRequestModel == null)
            orderListRequestModel = new ReturnOrderListRequestModel();

    }

    private void initView() {
        initTitleLayout("筛选");
        tvDateStart = (TextView) findViewById(R.id.tv_date_start);
        tvDateEnd = (TextView) findViewById(R.id.tv_date_end);
        tvReset = (TextView) findViewById(R.id.tv_reset);
        tvConfirm = (TextView) findViewById(R.id.tv_confirm);
        tvDistributor = (TextView) findViewById(R.id.tv_distributor);
        edSearch = (EditText) findViewById(R.id.ed_dis_num);
        statusLayout = (GridLayout) findViewById(R.id.layout_status);
        // Hides the status grid and shows the return status group that the confirmed and cancelled
        // boxes belong to.
        statusLayout.setVisibility(View.GONE);
        findViewById(R.id.layout_status_return).setVisibility(View.VISIBLE);
        comfirmBox = (CheckBox) findViewById(R.id.box_confrim);
        cancelBox = (CheckBox) findViewById(R.id.box_cancel);

        chooseIIdLayout = findViewById(R.id.layout_choose_i_id);
        iidText = (TextView) findViewById(R.id.tv_i_id);

    }

    /**
     * Clears the text fields first so the method also works after a reset, then fills each field
     * only where the model has a value.
     */
    private void initViewData() {
        tvDateStart.setText("");
        tvDateEnd.setText("");
        tvDistributor.setText("");
        edSearch.setText("");

        if (orderListRequestModel.status.contains("confirmed")) {
            comfirmBox.setChecked(true);
        }
        if (orderListRequestModel.status.contains("cancelled")) {
            cancelBox.setChecked(true);
        }
        if (orderListRequestModel.as_id != "")
            edSearch.setText(orderListRequestModel.as_id);
        // The value 2000-01-01 is what fillOrderListRequestModel writes when no start date was
        // picked, so it is shown as empty. Reopening the screen therefore does not display a date
        // the user never chose.
        if (orderListRequestModel.begin_date != null && !orderListRequestModel.begin_date.equals("") && !orderListRequestModel.begin_date.equals("2000-01-01")) {
            tvDateStart.setSelected(true);
            tvDateStart.setText(orderListRequestModel.begin_date);
        }
        if (orderListRequestModel.end_date != null && !orderListRequestModel.end_date.equals("")) {
            tvDateEnd.setSelected(true);
            tvDateEnd.setText(orderListRequestModel.end_date);
        }
        // The distributor is rebuilt from the saved id and name so that confirming again without
        // choosing keeps the same filter.
        if (!StringUtil.isEmpty(orderListRequestModel.drp_id)) {
            distributorModel = new DistributorModel();
            distributorModel.id = orderListRequestModel.drp_id;
            distributorModel.name = orderListRequestModel.drp_name;
            tvDistributor.setText(distributorModel.name);
        }
        // If both sku_id and i_id are set, the item id is applied second and wins the label. Both
        // stored values are still kept.
        if (!StringUtil.isEmpty(orderListRequestModel.sku_id)) {
            iidText.setText(orderListRequestModel.sku_id);
            chooseSku = orderListRequestModel.sku_id;
        }
        if (!StringUtil.isEmpty(orderListRequestModel.i_id)) {
            iidText.setText(orderListRequestModel.i_id);
            chooseIId = orderListRequestModel.i_id;
        }
    }

    private void initEvent() {
        tvDateStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The one shared TimeSelector reads this flag in its callback to decide which date
                // field receives the picked time.
                isStartDateClick = true;
                showDatePicker();
            }
        });
        tvDateEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isStartDateClick = false;
                showDatePicker();
            }
        });
        findViewById(R.id.layout_choose_dis).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseListValue();
            }
        });

        tvReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doReset();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReturnOrderListRequestModel orderListRequestModel = fillOrderListRequestModel();
                toFinish(orderListRequestModel);
            }
        });
        chooseIIdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ReturnOrderSearchFiltrateActivity.this, ChooseSkuActivity.class);
                intent.putExtra("pageEnum", 1);
                startActivityForResultAni(intent, 20);
            }
        });
    }

    /**
     * Clears the fields here because initViewData only sets what the new blank model holds. Reset
     * does not return a result, so the user must still confirm.
     */
    private void doReset() {
        chooseIId = "";
        startDate = null;
        endDate = null;
        chooseSku = "";
        iidText.setText("");
        orderListRequestModel = new ReturnOrderListRequestModel();
        distributorModel = null;
        tvDistributor.setText("");
        comfirmBox.setChecked(false);
        cancelBox.setChecked(false);
        initViewData();
    }

    /**
     * Holds the picked SKU id or item id. Each chooser result sets one and empties the other, so
     * at most one of them filters the list.
     */
    private String chooseIId, chooseSku;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 20 comes from the SKU chooser. Any other request code is treated as the
        // distributor chooser, which uses 11.
        if (requestCode == 20) {
            if (data != null) {
                // RESULT_OK carries a chosen SKU. Any other result code with data is read as a
                // chosen product, so its item id is used instead.
                if (resultCode == RESULT_OK) {
                    SkuCheckModel model = (SkuCheckModel) data.getSerializableExtra("sku");
                    iidText.setText(model.sku_id);
                    chooseSku = model.sku_id;
                    chooseIId = "";
                } else {
                    ProductModel model = (ProductModel) data.getSerializableExtra("productModel");
                    iidText.setText(model.i_id);
                    chooseIId = model.i_id;
                    chooseSku = "";
                }
            } else {
                // A null intent from the chooser clears both the SKU and the item selection.
                chooseIId = "";
                chooseSku = "";
                iidText.setText("");
            }
        } else {
            if (resultCode == RESULT_OK && data != null) {
                DrpModel drpModel = ((DrpModel) data.getSerializableExtra("drpModel"));
                distributorModel = new DistributorModel();
                distributorModel.name = drpModel.text;
                distributorModel.id = drpModel.value;
                tvDistributor.setText(distributorModel.name);
                tvDistributor.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hands back the filter under the key model with RESULT_OK; the caller reads it from there.
     */
    private void toFinish(ReturnOrderListRequestModel orderListRequestModel) {
        Intent it = new Intent();
        it.putExtra("model", orderListRequestModel);
        setResult(RESULT_OK, it);
        finish();
    }

    private ReturnOrderListRequestModel fillOrderListRequestModel() {

        // Builds a fresh model, so any field not set below takes the model's default instead of
        // the incoming filter's value.
        ReturnOrderListRequestModel orderListRequestModel = new ReturnOrderListRequestModel();

        // An empty start date becomes 2000-01-01. The end date is passed through as shown, even
        // when empty.
        String startTime = "".equals(tvDateStart.getText().toString()) ? "2000-01-01" : tvDateStart.getText().toString();
        orderListRequestModel.begin_date = startTime;
        orderListRequestModel.end_date = tvDateEnd.getText().toString();
        if (distributorModel != null) {
            orderListRequestModel.drp_id = distributorModel.id;
            orderListRequestModel.drp_name = distributorModel.name;
        }
        orderListRequestModel.as_id = edSearch.getText().toString();
        orderListRequestModel.status = "";
        if (comfirmBox.isChecked()) {
            // Joins the checked statuses with a comma and trims a trailing comma. For example,
            // confirmed alone gives "confirmed,", which becomes "confirmed". Both checked give
            // "confirmed,cancelled", and neither checked gives "".
            orderListRequestModel.status = "confirmed,";
        }
        if (cancelBox.isChecked()) {
            orderListRequestModel.status += "cancelled";
        }
        if (orderListRequestModel.status.endsWith(",")) {
            orderListRequestModel.status = orderListRequestModel.status.substring(0, orderListRequestModel.status.length() - 1);
        }
        orderListRequestModel.sku_id = chooseSku;
        orderListRequestModel.i_id = chooseIId;
        return orderListRequestModel;
    }

    boolean isStartDateClick;

    private void showDatePicker() {
        // Created once and reused. The handler checks isStartDateClick at callback time, so the
        // same instance serves both date fields.
        if (timeSelector == null) {
            timeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {
                @Override
                public void handle(String time) {
                    if (isStartDateClick) {
                        startDate = time;
                        tvDateStart.setText(time);
                    } else {
                        endDate = time;
                        tvDateEnd.setText(time);
                    }
                    // startDate and endDate are set only by this picker, not from the incoming
                    // model. The order check therefore runs only after both dates were picked on
                    // this screen. It only shows a toast, and the date is still kept.
                    if (!StringUtil.isEmpty(startDate) && !StringUtil.isEmpty(endDate)) {
                        if (!DateUtil.compareDate(endDate, startDate)) {
                            showToast("结束时间不能早于开始时间");
                        }
                    }
                    timeSelector.dismiss();
                }
            }, "");
        }

        // Opens at the date last picked for that field. This is null before the first pick.
        if (isStartDateClick) {
            timeSelector.setTitle("开始时间");
            timeSelector.show(startDate, false);

        } else {
            timeSelector.setTitle("结束时间");
            timeSelector.show(endDate, false);
        }
    }

    /**
     * 进入列表选择经销商
     */
    protected void chooseListValue() {

        // Request code 11 lands in the else branch of onActivityResult, which reads the drpModel
        // extra.
        Intent intent = new Intent(this, ChooseDrpActivity.class);
        startActivityForResult(intent, 11);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

}
