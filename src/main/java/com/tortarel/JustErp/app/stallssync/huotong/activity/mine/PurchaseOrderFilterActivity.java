/*
 * Edits a purchase-order filter model passed in under the "requestModel" extra and hands that same
 * model back to the caller on commit. onCreate reads the model and an InOutEnum, initView wires
 * the views and relabels two status boxes by direction, and bindData copies the model's fields
 * into the views. The two date fields share one TimeSelector. The supplier row and the item row
 * start child screens whose results come back to onActivityResult under request codes 10 and 20.
 * Commit validates the date range, writes the view text back into the model and finishes with
 * RESULT_OK.
 */
package com.tortarel.JustErp.app.stallssync.huotong.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.huotong.activity.ChooseSkuActivity;
import com.tortarel.JustErp.app.stallssync.huotong.model.PurchaseRequestParamsModel;
import com.tortarel.JustErp.app.stallssync.huotong.model.sku.SkuCheckModel;
import com.tortarel.JustErp.app.stallssync.model.InOutEnum;
import com.tortarel.JustErp.app.stallssync.model.ProductModel;
import com.tortarel.JustErp.app.stallssync.model.SupplierModel;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.style.view.MButton;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.datepicker.TimeSelector;

public class PurchaseOrderFilterActivity extends BaseActivity implements View.OnClickListener
{
    private EditText edOId;
    private TextView tvDateBegin;
    private TextView tvDateEnd;
    private TextView tvDrp;
    private RelativeLayout layoutDrp;
    private MButton btnReset;
    private MButton btnCommit;

    /**
     * Direction of the stock movement; only InOutEnum.IN selects the inbound labels, and any other
     * value, including null, selects the return labels.
     */
    private InOutEnum inOutEnum;
    /**
     * Shared by all handlers: bindData reads it, the reset and commit branches and
     * onActivityResult write into it, and commit returns it as the result.
     */
    PurchaseRequestParamsModel requestParamsModel;
    private CheckBox confirmedBtn;
    private CheckBox waitConfirmBtn;
    private CheckBox cancelBtn;
    private View chooseIIdLayout;
    private TextView iidText;
    /**
     * Created on the first date tap and reused for every later tap.
     */
    private TimeSelector timeSelector;
    /**
     * The date field the shared selector writes into; it is set just before each showTimeSelector
     * call because the selector's handler reads it when a time is picked.
     */
    private TextView clickTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_order_filter);
        // Both extras are read before initView and bindData, since initView uses inOutEnum for the
        // labels and bindData needs the model.
        requestParamsModel = (PurchaseRequestParamsModel) getIntent().getSerializableExtra("requestModel");
        inOutEnum =(InOutEnum) getIntent().getSerializableExtra("inOutEnum");
        initTitleLayout("订单筛选");
        initView();
        bindData();
    }

    private void initView()
    {
        edOId = (EditText) findViewById(R.id.ed_o_id);
        tvDateBegin = (TextView) findViewById(R.id.tv_date_begin);
        tvDateEnd = (TextView) findViewById(R.id.tv_date_end);

        tvDateEnd.setOnClickListener(this);
        tvDateBegin.setOnClickListener(this);

        tvDrp = (TextView) findViewById(R.id.tv_drp);
        layoutDrp =(RelativeLayout) findViewById(R.id.layout_drp);
        layoutDrp.setOnClickListener(this);

        btnReset =(MButton) findViewById(R.id.btn_reset);
        btnReset.setOnClickListener(this);

        btnCommit =(MButton) findViewById(R.id.btn_commit);
        btnCommit.setOnClickListener(this);

        confirmedBtn = (CheckBox) findViewById(R.id.btn_confirmed);
        waitConfirmBtn = (CheckBox) findViewById(R.id.btn_wait_confirm);
        cancelBtn = (CheckBox) findViewById(R.id.btn_cancelled);

        // Only the confirmed and waiting boxes depend on direction; the cancelled box keeps its
        // layout text.
        confirmedBtn.setText(inOutEnum == InOutEnum.IN? "已入库":"已退货");
        waitConfirmBtn.setText(inOutEnum == InOutEnum.IN? "待入库":"待退货");

        chooseIIdLayout = findViewById(R.id.layout_choose_i_id);
        iidText = (TextView) findViewById(R.id.tv_i_id);
        chooseIIdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PurchaseOrderFilterActivity.this, ChooseSkuActivity.class);
                intent.putExtra("pageEnum", 1);
                // Request code 20 routes the SKU or product choice back to the first branch of
                // onActivityResult.
                startActivityForResultAni(intent, 20);
            }
        });
    }

    private void bindData()
    {
        // With no model passed in, the views keep their layout defaults.
        if(requestParamsModel != null)
        {
            edOId.setText(requestParamsModel.io_id);
            tvDateBegin.setText(requestParamsModel.begin_io_date);
            tvDateEnd.setText(requestParamsModel.end_io_date);
            tvDrp.setText(requestParamsModel.receiver_name_en);

            // status is a comma-joined list and each contains() check is independent, so
            // "Confirmed,Cancelled" checks two boxes and leaves the waiting box as it was.
            if(!StringUtil.isEmpty(requestParamsModel.status))
            {
                if(requestParamsModel.status.contains("Confirmed"))
                    confirmedBtn.setChecked(true);
                if(requestParamsModel.status.contains("WaitConfirm"))
                    waitConfirmBtn.setChecked(true);
                if(requestParamsModel.status.contains("Cancelled"))
                    cancelBtn.setChecked(true);
            }

            // Both ids share one text view; when both are set, i_id is written last and is the one
            // shown.
            if(!StringUtil.isEmpty(requestParamsModel.sku_id))
                iidText.setText(requestParamsModel.sku_id);
            if(!StringUtil.isEmpty(requestParamsModel.i_id))
                iidText.setText(requestParamsModel.i_id);
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if(id == R.id.tv_date_begin)
        {
            // Both date fields share one selector, so the tapped view is recorded before it opens.
            clickTextView = tvDateBegin;
            showTimeSelector();
        }
        else if(id == R.id.tv_date_end)
        {
            clickTextView = tvDateEnd;
            showTimeSelector();
        }
        else if(id == R.id.layout_drp)
        {
            Intent intent = new Intent(this,ChooseSupplierActivity.class);
            // Request code 10 routes the supplier choice back to onActivityResult, where only its
            // name is kept.
            startActivityForResult(intent,10);
        }
        else if(id == R.id.btn_reset)
        {
            // Reset clears the item ids on the model at once; every other field changes only in
            // the views and reaches the model only when commit runs.
            requestParamsModel.i_id ="";
            requestParamsModel.sku_id ="";
            iidText.setText("");
            edOId.setText("");

            // The default range comes from DateUtil.getNextDay with offsets -6 and 0, formatted
            // with DateUtil.YMD.
            tvDateBegin.setText(DateUtil.getNextDay(DateUtil.YMD,-6));
            tvDateEnd.setText(DateUtil.getNextDay(DateUtil.YMD,0));
            tvDrp.setText("");

            // After reset only the confirmed status is selected.
            confirmedBtn.setChecked(true);
            waitConfirmBtn.setChecked(false);
            cancelBtn.setChecked(false);
        }
        else if(id == R.id.btn_commit)
        {
            // Commit stops here, with a toast saying the start is after the end, whenever
            // compareDate(end, begin) returns false; nothing is written to the model in that case.
            if(!DateUtil.compareDate(tvDateEnd.getText().toString(),tvDateBegin.getText().toString()))
            {
                showToast("开始时间不能大于结束时间");
                return;
            }

            requestParamsModel.io_id = edOId.getText().toString();
            requestParamsModel.begin_io_date = tvDateBegin.getText().toString();
            requestParamsModel.end_io_date = tvDateEnd.getText().toString();
            requestParamsModel.receiver_name_en = tvDrp.getText().toString();

            // Builds a comma list of checked statuses; with confirmed and waiting checked it
            // becomes "Confirmed,WaitConfirm," and with none checked it stays empty.
            String status="";
            if(confirmedBtn.isChecked())
                status+="Confirmed,";
            if(waitConfirmBtn.isChecked())
                status+="WaitConfirm,";
            if(cancelBtn.isChecked())
                status+="Cancelled";

            // Only the first two statuses append a comma, so when Cancelled is unchecked this
            // trims the trailing one, e.g. "Confirmed," becomes "Confirmed".
            if(status.endsWith(","))
                status = status.substring(0,status.length() -1);

            requestParamsModel.status = status;
            Intent intent = new Intent();
            // The same model instance that came in is returned, now holding the edited fields.
            intent.putExtra("requestModel", requestParamsModel);
            setResult(RESULT_OK, intent);
            this.finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 20, RESULT_OK carries a SkuCheckModel under "sku" and any other result code
        // with data carries a ProductModel under "productModel"; a return with no data clears both
        // ids.
        if(requestCode ==20){
            if(data!=null)
            {
                if(resultCode == RESULT_OK)
                {
                    SkuCheckModel model = (SkuCheckModel) data.getSerializableExtra("sku");
                    // Each branch sets only one id, so an earlier choice of the other kind stays
                    // on the model.
                    iidText.setText(model.sku_id);
                    requestParamsModel.sku_id = model.sku_id;
                }
                else
                {
                    ProductModel model = (ProductModel) data.getSerializableExtra("productModel");
                    iidText.setText(model.i_id);
                    requestParamsModel.i_id = model.i_id;
                }
            }
            else
            {
                requestParamsModel.i_id = "";
                requestParamsModel.sku_id ="";
                iidText.setText("");
            }
        }
        else if (requestCode == 10)
        {
            if(resultCode ==RESULT_OK)
            {
                // Only the supplier name is kept; commit later copies it from tvDrp into
                // receiver_name_en.
                SupplierModel model = (SupplierModel) data.getSerializableExtra("supplierModel");
                tvDrp.setText(model.name);
            }
        }
    }

    private void showTimeSelector()
    {
        if (timeSelector == null)
        {
            timeSelector = new TimeSelector(PurchaseOrderFilterActivity.this,
                    new TimeSelector.ResultHandler()
                    {
                        @Override
                        public void handle(String time)
                        {
                            // The picked time is written into whichever field was tapped; the
                            // range check here only shows a toast and keeps the new value, while
                            // commit enforces the range.
                            clickTextView.setText(time);

                            if(!DateUtil.compareDate(tvDateEnd.getText().toString(),tvDateBegin.getText().toString()))
                            {
                                showToast("开始时间不能大于结束时间");
                                return;
                            }
                        }
                    }, "");
            timeSelector.setTitle("请选择自定义时间");
        }
        // The selector opens on the tapped field's current text.
        timeSelector.show(clickTextView.getText().toString());
    }
}
