/*
 * Filter screen for the sales report: it receives a GoodsSaleReportRequestModel as "requestModel",
 * shows its date type, date range, item id and chosen distributors, and returns the edited model
 * with RESULT_OK on commit. Date type, dates and distributors are written into the model as soon
 * as they are picked; the item id is copied from its field only in doCommit. Distributors come
 * back from ChooseDrpActivity under request code 10. Reset swaps in a new default model and
 * rebinds the views.
 */
package com.tortarel.JustErp.app.stallssync.huotong.activity.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.huotong.model.GoodsSaleReportRequestModel;
import com.tortarel.JustErp.app.stallssync.model.DrpModel;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.util.DateUtil;
import com.tortarel.JustErp.lib.utils.datepicker.TimeSelector;

import java.util.ArrayList;

public class GoodsSaleFiliterActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Tells the shared TimeSelector callback which date to write; it is set just before the
	 * selector is shown.
	 */
	boolean isStartDateClick;
	private RelativeLayout layoutDateType,layoutDrp;
	private TextView tvDateType,tvDateBegin,tvDateEnd;
	private TextView tvDrp;
	private EditText edIId;
	private TimeSelector timeSelector;
	private GoodsSaleReportRequestModel requestModel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_sale_filiter);
		initView();
		bindData();
	}

	private void initView() {
		initTitleLayout("销量报表");
		
		// The click handlers and selector read this model without a null check, so callers are
		// expected to pass one.
		requestModel = (GoodsSaleReportRequestModel) this.getIntent().getSerializableExtra("requestModel");
		
		tvDateType =  (TextView) findViewById(R.id.tv_date_type);
		layoutDateType =  (RelativeLayout) findViewById(R.id.layout_date_type);
		layoutDateType.setOnClickListener(this);
		
		tvDateBegin =  (TextView) findViewById(R.id.tv_date_begin);
		tvDateEnd =  (TextView) findViewById(R.id.tv_date_end);
		
		edIId = (EditText) findViewById(R.id.ed_i_id);
		
		tvDrp =  (TextView) findViewById(R.id.tv_drp);
		layoutDrp =  (RelativeLayout) findViewById(R.id.layout_drp);
		layoutDrp.setOnClickListener(this);
		
		tvDateBegin.setOnClickListener(this);
		
		tvDateEnd.setOnClickListener(this);
		findViewById(R.id.btn_reset).setOnClickListener(this);
		findViewById(R.id.btn_commit).setOnClickListener(this);
	}
	
	private void bindData(){
		
		if(requestModel!=null){

			tvDateBegin.setText(requestModel.begin_date);
			tvDateEnd.setText(requestModel.end_date);
			
			// Any time_type other than "send_date" is shown as order date.
			tvDateType.setText(requestModel.time_type.equals("send_date") ? "发货日期" : "订单日期");
			
			edIId.setText(requestModel.i_id);
			tvDrp.setText(requestModel.drpTextArray);
		}
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if(id == R.id.layout_date_type)
			showDateTypeDialog();
		else if(id == R.id.layout_drp)
		{
			Intent intent = new Intent(this,ChooseDrpActivity.class);
			intent.putExtra("from", "GoodsSaleFiliterActivity");
			// The current ids go to the picker; its answer arrives in onActivityResult under
			// request code 10.
			intent.putExtra("drp_co_ids", requestModel.drp_co_ids);
			startActivityForResultAni(intent,10);
		}
		else if(id == R.id.tv_date_begin){
			isStartDateClick = true;
			showTimeSelector();
		}
		else if(id == R.id.tv_date_end){
			isStartDateClick = false;
			showTimeSelector();
		}
		else if(id == R.id.btn_reset)
			doReset();
		else if(id == R.id.btn_commit)
			doCommit();	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled results and other request codes change nothing.
		if(requestCode==10&&resultCode==RESULT_OK)
		{
			ArrayList<DrpModel> drpModels = (ArrayList<DrpModel>) data.getSerializableExtra("drpModels");
			
			String text = "";
			requestModel.drp_co_ids = new ArrayList<>();
			// Example: picks "A" and "B" build "A、B、", then the trailing separator is cut to give
			// "A、B", with the ids added in the same order; an empty result gives "" and an empty
			// id list.
			for (DrpModel drpModel : drpModels) {
				text += drpModel.text + "、";
				requestModel.drp_co_ids.add(drpModel.value);
			}
			
			if(text.endsWith("、")){
				text=text.substring(0, text.length()-1);
			}
			requestModel.drpTextArray = text;
			tvDrp.setText(text);
		}
	}
	
	private void doReset(){
		// Discards every choice, distributors included, and shows whatever defaults a new model
		// carries.
		requestModel = new GoodsSaleReportRequestModel();
		bindData();
	}
	
	private void doCommit(){
		// Only the item id needs copying here; the other fields were stored as they were chosen.
		requestModel.i_id=edIId.getText().toString();

		Intent intent=new Intent();
		intent.putExtra("requestModel", requestModel);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	private void showTimeSelector(){
		// The selector is built once; its callback checks isStartDateClick when it fires, so it
		// writes whichever date was tapped last.
		if(timeSelector==null){
			timeSelector = new TimeSelector(GoodsSaleFiliterActivity.this, new TimeSelector.ResultHandler() {
				@Override
				public void handle(String time) {
					if(isStartDateClick){

						requestModel.begin_date=time;
						tvDateBegin.setText(time);
					}
					else{

						tvDateEnd.setText(time);
						requestModel.end_date=time;
					}
					// A bad range only raises a toast; the chosen date stays stored.
					compareDate();
				}}, "");
		}
		
		if(isStartDateClick){
			timeSelector.setTitle("开始时间");
			timeSelector.show(requestModel.begin_date);
		}
		else{
			timeSelector.setTitle("结束时间");
			timeSelector.show(requestModel.end_date);
		}
	}
	
	private boolean compareDate(){
		boolean bl = true;
		// A false result from DateUtil.compareDate(end, begin) counts as an end date earlier than
		// the start date.
		if(!DateUtil.compareDate(requestModel.end_date, requestModel.begin_date))
			bl = false;
		if(bl==false)
			showToast("结束时间不能早于开始时间");
		return bl;
	}
	
	public void showDateTypeDialog() {
        
        String[] itemTypes = new String[] { "发货日期", "订单日期" };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选日期类型");

        // Preselects row 1 for any type other than "send_date", matching how bindData labels it.
        builder.setSingleChoiceItems(itemTypes, !requestModel.time_type.equals("send_date")?1:0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            	// The choice is applied on tap, so the OK button has nothing to do but close the
            	// dialog.
            	tvDateType.setText(which==0?"发货日期":"订单日期");
                requestModel.time_type = which==0?"send_date":"order_date";
            }
        });

        builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	
            }
        });
        builder.show();
    }

}
