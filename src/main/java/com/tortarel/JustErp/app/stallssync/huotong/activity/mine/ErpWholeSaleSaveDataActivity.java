/*
 * Shows the suspended sale records fetched from the server, keeps only those allowed by the
 * "index" extra, lets the user narrow them by text, and returns the chosen record's full data to
 * the caller. onCreate reads index, wires the views, then posts "LoadHang"; its handler fills
 * dataList, hands it to the adapter and writes the current user name into the search box, which
 * runs the text watcher. Tapping a row posts "SelHang" with that row's key, and on success the
 * JSON string and key go back as result extras "SAVEDATA" and "key" before the activity finishes.
 * Both requests pick their endpoint from whether MainActivity.type is SUPPLIER.
 */
package com.tortarel.JustErp.app.stallssync.huotong.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.stallssync.MainActivity;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.huotong.adapter.WholesaleSaveDataAdapter;
import com.tortarel.JustErp.app.stallssync.model.Type;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.erp.WholesaleSaveDataModel;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.utils.ActivityManagerTool;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.PinYinCodeUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 挂起记录列表
 *
 */
public class ErpWholeSaleSaveDataActivity extends BaseActivity{

	private View backBtn;
	private TextView titleTxt;
	private View clearView;
	private EditText searchEdit;
	private ListView mListView;
	private WholesaleSaveDataAdapter mAdapter;
	/**
	 * Holds every record kept after the index filter; the adapter is built on this same list, and
	 * getSearchModels filters from it.
	 */
	private List<WholesaleSaveDataModel> dataList = new ArrayList<WholesaleSaveDataModel>();
	
	/**
	 * Chooses which loaded records are kept: 0 keeps all, 1 keeps those whose skucount has no "-",
	 * 2 keeps those whose skucount has one; the switch has no default, so any other value keeps
	 * none.
	 */
	private int index = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_erp_wholesale_savedata);
		ActivityManagerTool.getActivityManager().add(this);
		
		index = getIntent().getIntExtra("index", 0);
		// initComponse must run before initValue, since initValue sets titleTxt and the load
		// handler uses mAdapter and searchEdit.
		initComponse();
		initValue();
		
		
	}
	
	//初始化控件
	private void initComponse(){
		backBtn = this.findViewById(R.id.top_back_btn);
		titleTxt = (TextView) this.findViewById(R.id.top_title);
		backBtn.setOnClickListener(btnClick);
		
		clearView = this.findViewById(R.id.clear_btn);
		searchEdit = (EditText) this.findViewById(R.id.search_keywords_text);
		searchEdit.addTextChangedListener(new FloatTextWatcher(100, 2) {
			@Override
			public void afterTextChanged(Editable edit) {
				String value = edit.toString();
				// Before any record is loaded the list is left alone; only the clear button's
				// visibility follows the text.
				if (dataList != null && dataList.size() > 0) {
					mAdapter.changeListData(getSearchModels(value));
				}
				clearView.setVisibility(StringUtil.isEmpty(value) ? View.GONE : View.VISIBLE);
			}
		});
		
		clearView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Setting empty text runs the watcher, which gets dataList back from
				// getSearchModels and hides the clear button.
				searchEdit.setText("");
			}
			
		});
		
		mListView = (ListView) this.findViewById(R.id.activity_erp_savedata_list);
		mAdapter = new WholesaleSaveDataAdapter(this,dataList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the adapter's current, possibly filtered, list, so the key sent
				// belongs to the row the user sees.
				if (mAdapter.getDataList() != null) {
					getSaveDataByKey(((WholesaleSaveDataModel) mAdapter.getDataList().get(position)).mKey);
				}
			}
		});
	}
	//初始化数据
	private void initValue(){
		titleTxt.setText("选择挂起记录");
		getSaveData();
	}
	
	private void getSaveData(){
		WMSHttpUtil.postObject(MainActivity.type == Type.SUPPLIER ? "/app/storefront/bill/sale_new.aspx"
				: "/app/storefront/drpbill/sale_new.aspx", "LoadHang", null, this, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					AjaxInfo jsonObj = (AjaxInfo) msg.obj;
					if (jsonObj.IsSuccess) {
						// A null array leaves the list empty and skips filling the search box; a
						// failed cast is caught below and shown as a fatal error.
						JSONArray s =  (JSONArray) jsonObj.Obj;
						if(s != null){
							for(int i=0;i<s.size();i++){
								WholesaleSaveDataModel mode = new WholesaleSaveDataModel();
								mode.mDate = s.getJSONObject(i).getString("date");
								mode.mDrp_id = s.getJSONObject(i).getString("drp_id");
								mode.mDrp_name = s.getJSONObject(i).getString("drp_name");
								mode.mKey = s.getJSONObject(i).getString("key");
								mode.mRemark = s.getJSONObject(i).getString("remark");
								mode.mSkuSmg = s.getJSONObject(i).getString("skumsg");
								mode.skucount = s.getJSONObject(i).getString("skucount");
								mode.user_name = s.getJSONObject(i).getString("user_name");
								mode.supplier_id = s.getJSONObject(i).getString("supplier_id");
								mode.supplier_name = s.getJSONObject(i).getString("supplier_name");

								// Example: skucount "3" is kept only for index 1, "-2" only for
								// index 2; an empty skucount is dropped by both.
								switch (index) {
								case 0:{//全部
									dataList.add(mode);
								}
								break;
								case 1:{//数量不含"-"
									if(!StringUtil.isEmpty(mode.skucount)){
										if(!mode.skucount.contains("-")){
											dataList.add(mode);
										}
									}
								}
								break;
								case 2:{//数量含"-"
									if(!StringUtil.isEmpty(mode.skucount)){
										if(mode.skucount.contains("-")){
											dataList.add(mode);
										}
									}
								}
								break;
								}
							}
							mAdapter.setAllList(dataList);
							mAdapter.changeListData(dataList);
							// This text change runs the watcher, so the list first shown is
							// already narrowed to records matching the user name.
							searchEdit.setText(mSp.getUserName());
						}
					} else {
						DialogJst.showError(ErpWholeSaleSaveDataActivity.this, jsonObj.ErrorMsg, ErrorInfoUtil.LEVEL_WARN);
					}

				} catch (Exception ex) {
					DialogJst.showError(ErpWholeSaleSaveDataActivity.this, ex, ErrorInfoUtil.LEVEL_FATAL);
				}
			}
		});
		
		
	}
	
	/**
	 * Only the back button is handled; it closes the screen with a slide-out animation.
	 */
	View.OnClickListener btnClick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			if (v == backBtn) {
				finish();
				overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
			}
		}
		
	};
	/**
	 * Sends the record key as the only parameter; success returns RESULT_OK with the record as a
	 * JSON string, and failure leaves the screen open with an error dialog.
	 */
	public  void getSaveDataByKey(final String key){
		List<Object> ls = new ArrayList<Object>();
		ls.add(key);
		WMSHttpUtil.postObject(MainActivity.type == Type.SUPPLIER ? "/app/storefront/bill/sale_new.aspx"
				: "/app/storefront/drpbill/sale_new.aspx", "SelHang", ls, this, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					AjaxInfo jsonObj = (AjaxInfo) msg.obj;
					if (jsonObj.IsSuccess) {
						JSONObject s =  (JSONObject) jsonObj.Obj;
						// A null Obj makes this call throw, and the catch shows it as a fatal
						// error.
						String str = s.toJSONString();
						Intent intent = new Intent();
						intent.putExtra("SAVEDATA",str);
						intent.putExtra("key",key);
						
						setResult(RESULT_OK, intent);
						
						finish();
						overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
						
					} else {
						DialogJst.showError(ErpWholeSaleSaveDataActivity.this, jsonObj.ErrorMsg, ErrorInfoUtil.LEVEL_WARN);
					}
				} catch (Exception ex) {
					DialogJst.showError(ErpWholeSaleSaveDataActivity.this, ex, ErrorInfoUtil.LEVEL_FATAL);
				}
			}
		});
	}
	
	/**
	 * An empty key returns dataList itself; otherwise a record matches when its user name or drp
	 * name contains the key as typed, or when that name's pinyin head-character string,
	 * lower-cased, contains the lower-cased key. Example: key "op" matches drp name "ShopA".
	 */
	private ArrayList<WholesaleSaveDataModel> getSearchModels(String key) {
		ArrayList<WholesaleSaveDataModel> filerList = new ArrayList<WholesaleSaveDataModel>();
		ArrayList<WholesaleSaveDataModel> localList = (ArrayList<WholesaleSaveDataModel>) dataList;
		String userName,drpName;
		WholesaleSaveDataModel model;
		if (StringUtil.isEmpty(key)) {
			return localList;
		}
		for (int i = 0; i < dataList.size(); i++) {
			model = dataList.get(i);
			userName = model.user_name;
			drpName = model.mDrp_name;
			if (!StringUtil.isEmpty(userName)) {
				if (userName.indexOf(key) > -1 || 
						PinYinCodeUtil.getPinYinHeadChar(userName).toLowerCase().indexOf(key.toLowerCase()) > -1) {
					// A record whose two names both match is added only once.
					if (!filerList.contains(model)) {
						filerList.add(model);
					}
				}
			}
			if (!StringUtil.isEmpty(drpName)) {
				if (drpName.indexOf(key) > -1 || 
						PinYinCodeUtil.getPinYinHeadChar(drpName).toLowerCase().indexOf(key.toLowerCase()) > -1) {
					if (!filerList.contains(model)) {
						filerList.add(model);
					}
				}
			}
		}

		return filerList;
	}
}
