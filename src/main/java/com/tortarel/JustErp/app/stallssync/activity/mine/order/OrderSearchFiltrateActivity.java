/*
 * Lets the user edit an order-list filter and hand it back to the caller. The filter arrives as a
 * serialized OrderListRequestModel under "OrderListRequestModel", or as a default when absent. It
 * is shown across status check boxes, two date labels, a distributor label, a search box and a
 * product code label, and is rebuilt from those views on confirm. The distributor and product code
 * come back from ChooseDrpActivity and ChooseSkuActivity through onActivityResult, which fills
 * distributorModel, chooseSku and chooseIId. Confirm and reset both finish with RESULT_OK and the
 * model under "model".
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
import com.tortarel.JustErp.app.stallssync.model.OrderListRequestModel;
import com.tortarel.JustErp.app.stallssync.model.ProductModel;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.datepicker.TimeSelector;

import java.util.ArrayList;
import java.util.List;

public class OrderSearchFiltrateActivity extends MainBaseActivity {


    private GridLayout statusLayout;
    private List<DistributorModel> mDistributorModelList = new ArrayList<>();

    private TextView tvConfirm;
    private TextView tvDistributor;
    private TimeSelector timeSelector;
    /**
     * Set by the two date label click handlers before showDatePicker, so the single shared
     * TimeSelector callback knows which label and which of startDate or endDate to write.
     */
    boolean isStartDateClick;
    /**
     * Filled in initView with the first seven children of statusLayout; each box's tag is the
     * status id string that is matched against the model's Status list and collected back by
     * getStatusArray.
     */
    private CheckBox[] statuBoxArray = new CheckBox[7];
    private TextView tvReset;
    private TextView tvDateStart;
    private TextView tvDateEnd;
    /**
     * Distributor restored from the model or picked in ChooseDrpActivity; null means no DrpCoId or
     * DrpName is copied into the confirmed model.
     */
    private DistributorModel distributorModel;

    private OrderListRequestModel orderListRequestModel;
    private EditText edSearch;
    /**
     * Set only by the picker callback and never from the incoming model, so the date order check
     * and the picker's initial value only see dates picked while this screen is open.
     */
    private String startDate;
    private String endDate;

    private View chooseIIdLayout;
    private TextView iidText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_search_filtrate_layout);
        // Must run before initViewData, which reads orderListRequestModel; initView must run
        // before initEvent because the listeners are attached to the views it finds.
        getBundleData();
        initView();
        initEvent();
        initViewData();
    }

    /**
     * After a pick from ChooseSkuActivity one of these holds the chosen code and the other is
     * emptied; both are copied into sku_id and i_id on confirm.
     */
    private String chooseSku;
    private String chooseIId;

    /**
     * When true, the status boxes are hidden, the tv_sent label is shown, and reset falls back to
     * getDefault3 instead of getDefault.
     */
    private boolean fromPrint;

    private void getBundleData() {
        orderListRequestModel = (OrderListRequestModel) getIntent().getSerializableExtra("OrderListRequestModel");
        fromPrint = getIntent().getBooleanExtra("fromPrint", false);
        if (orderListRequestModel == null) {
            orderListRequestModel = OrderListRequestModel.getDefault();
        }

    }

    private void initView() {
        initTitleLayout("订单筛选");
        tvDateStart = findViewById(R.id.tv_date_start);
        tvDateEnd = findViewById(R.id.tv_date_end);
        tvReset = findViewById(R.id.tv_reset);
        tvConfirm = findViewById(R.id.tv_confirm);
        tvDistributor = findViewById(R.id.tv_distributor);
        edSearch = findViewById(R.id.ed_dis_num);
        statusLayout = findViewById(R.id.layout_status);
        // The cast requires each of the first seven children of layout_status to be a CheckBox.
        for (int i = 0; i < 7; i++) {
            statuBoxArray[i] = (CheckBox) statusLayout.getChildAt(i);
        }

        chooseIIdLayout = findViewById(R.id.layout_choose_i_id);
        iidText = findViewById(R.id.tv_i_id);
    }


    private void initViewData() {

        if (fromPrint) {
            findViewById(R.id.tv_sent).setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.GONE);
        }

        initStatuBox();

        // Clears every view first, so calling this again from doReset does not leave values from
        // the previous model on screen.
        tvDateStart.setText("");
        tvDateEnd.setText("");
        tvDateStart.setSelected(false);
        tvDateEnd.setSelected(false);
        tvDistributor.setText("");
        edSearch.setText("");



        if (orderListRequestModel.SendSearch != "") {
            edSearch.setText(orderListRequestModel.SendSearch);
        }
        // A begin date equal to the value fillOrderListRequestModel writes for an empty start
        // label is treated as unset. So confirming with no start date and reopening the screen
        // shows an empty start label again.
        if (orderListRequestModel.Date_begin != null && !orderListRequestModel.Date_begin.equals("") && !orderListRequestModel.Date_begin.equals("2000-01-01")) {
            tvDateStart.setSelected(true);
            tvDateStart.setText(orderListRequestModel.Date_begin);
        }
        if (orderListRequestModel.Date_end != null && !orderListRequestModel.Date_end.equals("")) {
            tvDateEnd.setSelected(true);
            tvDateEnd.setText(orderListRequestModel.Date_end);
        }

        if (!StringUtil.isEmpty(orderListRequestModel.DrpCoId)) {
            distributorModel = new DistributorModel();
            distributorModel.id = orderListRequestModel.DrpCoId;
            distributorModel.name = orderListRequestModel.DrpName;
            tvDistributor.setText(distributorModel.name);
        }

        if(!StringUtil.isEmpty(orderListRequestModel.sku_id)){
            iidText.setText(orderListRequestModel.sku_id);
            chooseSku = orderListRequestModel.sku_id;
        }

        // Runs after the sku_id branch, so when both fields are set the label shows i_id while
        // both chosen values are kept.
        if(!StringUtil.isEmpty(orderListRequestModel.i_id)){
            iidText.setText(orderListRequestModel.i_id);
            chooseIId = orderListRequestModel.i_id;
        }


    }

    /**
     * Boxes are only touched when the model carries statuses; with a null or empty Status list
     * each box keeps the state it already has. Tags are compared without regard to case.
     */
    private void initStatuBox() {
        if (orderListRequestModel.Status != null && orderListRequestModel.Status.size() > 0) {
            for (int i = 0; i < statuBoxArray.length; i++) {
                statuBoxArray[i].setChecked(false);//优先设置false
                // 再设置true,ui复用问题
                for (String mStatu : orderListRequestModel.Status) {
                    if (mStatu.equalsIgnoreCase((String) statuBoxArray[i].getTag())) {
                        statuBoxArray[i].setChecked(true);
                    }
                }
            }
        }

    }

    private void initEvent() {
        tvDateStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                OrderListRequestModel model = fillOrderListRequestModel();
                toFinish(model);
            }
        });

        chooseIIdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 20 is the one onActivityResult treats as a product code pick.
                Intent intent = new Intent(OrderSearchFiltrateActivity.this, ChooseSkuActivity.class);
                //商品 编码
                intent.putExtra("pageEnum",1);
                startActivityForResultAni(intent, 20);
            }
        });
    }

    /**
     * Clears the code choices, swaps in the default model for the current mode and redraws the
     * views. It then returns that default with RESULT_OK right away, so reset also applies the
     * cleared filter without a confirm.
     */
    private void doReset() {
        chooseIId = "";
        chooseSku = "";
        if(fromPrint){
            orderListRequestModel = OrderListRequestModel.getDefault3();
        }else {
            orderListRequestModel = OrderListRequestModel.getDefault();
        }
        distributorModel = null;
        tvDistributor.setText("");
        initViewData();

        Intent it = new Intent();
        it.putExtra("model", orderListRequestModel);
        setResult(RESULT_OK, it);
        finish();

    }


    /**
     * For request 20, RESULT_OK carries a SkuCheckModel under "sku", and any other result with
     * data is read as a ProductModel under "productModel". Picking one clears the other. A null
     * intent clears both.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 20){

            if(data!=null){
                if(resultCode == RESULT_OK){
                    SkuCheckModel item = (SkuCheckModel) data.getSerializableExtra("sku");

                    iidText.setText(item.sku_id);
                    chooseSku = item.sku_id;
                    chooseIId = "";
                }else{
                    ProductModel model = (ProductModel) data.getSerializableExtra("productModel");
                    iidText.setText(model.i_id);
                    chooseIId = model.i_id;
                    chooseSku = "";
                }

            }else{
                chooseIId="";
                chooseSku="";
                iidText.setText("");
            }

        }else{
            // Any request code other than 20, including 11 from chooseListValue, is read as a
            // distributor pick; the DrpModel's text and value become the distributor name and id.
            if (resultCode == RESULT_OK && data != null) {
                DrpModel drpModel = (DrpModel) data.getSerializableExtra("drpModel");
                distributorModel = new DistributorModel();
                distributorModel.name = drpModel.text;
                distributorModel.id = drpModel.value;

                tvDistributor.setText(distributorModel.name);
                tvDistributor.setVisibility(View.VISIBLE);
            }
        }



    }

    private void toFinish(OrderListRequestModel model) {
        Intent it = new Intent();
        it.putExtra("model", model );
        setResult(RESULT_OK, it);
        finish();
    }

    private OrderListRequestModel fillOrderListRequestModel() {
        OrderListRequestModel model = new OrderListRequestModel();

        //状态
        model.Status = getStatusArray();
        model.SendSearch = edSearch.getText().toString();
        // An empty start label becomes a fixed default begin date, while an empty end label is
        // sent as "".
        String startTime = tvDateStart.getText().toString().equals("") ? "2000-01-01" : tvDateStart.getText().toString();
        model.Date_begin = startTime;
        model.Date_end = tvDateEnd.getText().toString();

        // With no distributor chosen, DrpCoId and DrpName keep whatever a new
        // OrderListRequestModel holds.
        if (distributorModel != null) {
            model.DrpCoId = distributorModel.id;
            model.DrpName = distributorModel.name;
        }

        model.sku_id = chooseSku;
        model.i_id = chooseIId;


        return model;
    }

    private void showDatePicker() {

        // Created lazily on the first click and reused; the title and initial value are switched
        // on each call according to isStartDateClick.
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
                    boolean isLegal = true;
                    // The order check only warns: the picked value has already been written to its
                    // label and field, and fillOrderListRequestModel reads the labels as they are.
                    if (!StringUtil.isEmpty(startDate) && !StringUtil.isEmpty(endDate)) {
                        isLegal = DateUtil.compareDate(endDate, startDate);
                        if (!isLegal) {
                            showToast("结束时间不能早于开始时间");
                        }
                    }
                    timeSelector.dismiss();
                }
            }, "");
        }
        if (isStartDateClick) {
            timeSelector.setTitle("开始时间");
            timeSelector.show(startDate, false);
        } else {
            timeSelector.setTitle("结束时间");
            timeSelector.show(endDate, false);
        }


    }


    /**
     * Collects the tags of checked boxes in array order and returns an empty list when none are
     * checked. Visibility is not consulted, so boxes checked by initStatuBox are still collected
     * in print mode, where the status layout is hidden.
     */
    private ArrayList<String> getStatusArray() {
        ArrayList<String> models = new ArrayList<>();
        for (int i = 0; i < statuBoxArray.length; i++) {
            CheckBox content = statuBoxArray[i];
            if (content.isChecked()) {
                // 获取状态id
                String StatusId = (String) content.getTag();
                models.add(StatusId);
            }
        }
        return models;
    }

    protected void chooseListValue() {

        Intent intent = new Intent(this, ChooseDrpActivity.class);
        // Request code 11 falls into the distributor branch of onActivityResult.
        startActivityForResult(intent, 11);

        overridePendingTransition(R.anim.anim_from_right,R.anim.anim_to_left);

    }
}
