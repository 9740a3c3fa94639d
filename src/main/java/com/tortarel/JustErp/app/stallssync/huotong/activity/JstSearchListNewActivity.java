/*
 * Shows a searchable pick list built from a JSON array passed in the extras, and returns the
 * chosen entry to the caller. As the user types, the list is filtered by text or pinyin initials.
 * Input that looks like a scan and matches an entry exactly returns that entry at once. Tapping a
 * row first downloads that supplier's goods, stores it as the current supplier in
 * BillingDataManager, and only then finishes with the entry as JSON. When opened with "from" set
 * to "stallssync", the list comes from the server's partner list instead, and a scan button can
 * bind a new partner through a scanned QR code, after which the list is reloaded.
 */
package com.tortarel.JustErp.app.stallssync.huotong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.huotong.BillingDataManager;
import com.tortarel.JustErp.app.stallssync.huotong.DBManager;
import com.tortarel.JustErp.app.stallssync.huotong.adapter.MenuAdapter;
import com.tortarel.JustErp.app.stallssync.model.DistributorModel;
import com.tortarel.JustErp.app.stallssync.model.SupplierModel;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.activity.CaptureActivity;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.NavInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.utils.PinYinCodeUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class JstSearchListNewActivity extends MainBaseActivity {

	private JSONArray drpList;
	private ListView mListView;// 列表
	/**
	 * Filled together with menuArr by setData, so index i in one matches index i in the other.
	 */
	private List<NavInfo> mMenuList;// 列表数据集
	private MenuAdapter menuAdapter;
	private JSONArray menuArr;
	/**
	 * Kept in step with mSearchList: each filtered NavInfo is added with its source JSON object,
	 * so a clicked position maps to the same entry in both.
	 */
	private JSONArray mSearchArr;
	private List<NavInfo> mSearchList = new ArrayList<NavInfo>();// 列表数据集
	private View backBtn;// 返回按钮
	private TextView titleTxt;// 标题
	private EditText searchEdit; // 文本框
	private TextView rightText; // 右按钮
	private View scanBtn; // 扫描按钮
	private String from;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_list);
		initComponse();
		initValue();
	}

	@Override
	protected void onResume() {
		super.onResume();
		inputBtn.setVisibility(View.GONE);
	}

	/** 初始化组件 */
	private void initComponse() {
		// When "from" is "stallssync", the server list is requested here; when its response
		// arrives, setData replaces whatever initValue built from the extras.
		from = getIntent().getStringExtra("from");
		backBtn = findViewById(R.id.top_back_btn);
		titleTxt = (TextView) findViewById(R.id.top_title);
		mListView = (ListView) findViewById(R.id.phone_menu_list);
		searchEdit = (EditText) findViewById(R.id.search_keywords_text);
		backBtn.setOnClickListener(btnClick);
		mListView.setOnItemClickListener(itemClick);
		scanBtn = findViewById(R.id.btn_scan);
		if (!StringUtil.isEmpty(from) && from.equals("stallssync")) {
			scanBtn.setVisibility(View.VISIBLE);
			getSupplyer();
		}
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Text that differs from lastEditStr by exactly one added or removed character
				// counts as typing, and any other change counts as scanner input. For example,
				// "ab" to "abc" is typing, while "" to "6901234" in one step is a scan.
				boolean isScanInput = true;
				String edit = arg0.toString();
				// Before any data is set there is nothing to filter, so the text is only
				// remembered for the next comparison.
				if (menuAdapter == null) {
					lastEditStr = edit;
					return;
				}
				if (edit.length() >= 1) {
					// 退格删除
					if (lastEditStr.length() == edit.length() + 1
							&& lastEditStr.contains(edit)) {
						isScanInput = false;
					}
					// 输入框输入
					if (lastEditStr.length() == edit.length() - 1
							&& edit.contains(lastEditStr)) {
						isScanInput = false;
					}

					lastEditStr = edit;
					mSearchList = new ArrayList<NavInfo>();
					mSearchArr = new JSONArray();
					// Loops over mMenuList's size but reads menuArr, which relies on setData
					// having given both the same length.
					for (int i = 0; i < mMenuList.size(); i++) {
						JSONObject data = menuArr.getJSONObject(i);
						// Spaces are removed before matching, so the input "AB" finds an entry
						// whose text is "A B".
						String text = data.getString("text").replace(" ", "");
						if (StringUtil.isEmpty(text)) {
							continue;
						}
						String id = data.getString("value");
						if (StringUtil.isEmpty(id)) {
							continue;
						}

						// 扫码事件
						if (id.equals(edit) || text.equals(edit)) {
							// Only input judged to be a scan that equals an entry's value or
							// space-stripped text exactly returns that entry through
							// doScanOverResult; the rows matched so far are still shown.
							if (isScanInput) {
								doScanOverResult(data);
								break;
							}
						}

						// 模糊查询
						if (text.indexOf(edit) >= 0
								|| PinYinCodeUtil.getPinYinHeadChar(text)
										.toLowerCase()
										.indexOf(edit.toLowerCase()) >= 0) {
							// Reached when the space-stripped text contains the input
							// (case-sensitive), or its pinyin initials contain it ignoring case.
							NavInfo nav = new NavInfo();
							nav.setSpt(false);
							nav.setText(data.getString("text"));
							nav.setValue(data.getString("value"));
							nav.setNav(true);
							mSearchList.add(nav);
							mSearchArr.add(data);
						}
					}
					menuAdapter.changeListData(mSearchList);
				} else {
					// Empty input restores the full list and clears the filter, so itemClick goes
					// back to indexing mMenuList.
					menuAdapter.changeListData(mMenuList);
					lastEditStr = "";
					mSearchList = new ArrayList<NavInfo>();
					mSearchArr = new JSONArray();
				}
			}
		});

		scanBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(JstSearchListNewActivity.this,
						CaptureActivity.class);
				intent.putExtra("from", "js");
				intent.putExtra("jsFun", "");
				// Request code 20 is checked in onActivityResult together with
				// CaptureActivity.RESULT_CODE_SCAN.
				JstSearchListNewActivity.this.startActivityForResult(intent,
						20);
				overridePendingTransition(R.anim.anim_from_right,
						R.anim.anim_to_left);
			}
		});

	}

	String lastEditStr = "";

	/**
	 * Unlike an item click, this puts an empty "index" in the result, and it downloads no supplier
	 * goods.
	 */
	private void doScanOverResult(JSONObject obj) {
		final JSONObject objlocal = obj;
		// After 200 ms, returns RESULT_OK with the whole matched entry serialized as JSON in
		// "value", then closes.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.putExtra("index", "");
				intent.putExtra("value", objlocal.toJSONString());
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.anim_from_left,R.anim.anim_to_right);
			}
		}, 200);
		
	}

	/** 初始化值 */
	private void initValue() {
		Bundle bd = getIntent().getExtras();

		// The extras must hold "title", since equals is called on it; "jsonStr" is optional.
		String title = bd.getString("title");
		String jsonStr = bd.getString("jsonStr");
		if (title.equals("选择分销商") || title.equals("选择采购商")) {
			rightText = (TextView) findViewById(R.id.right_title_text_view);
			rightText.setText("新增");
			rightText.setOnClickListener(btnClick);
		}

		titleTxt.setText(title);
		if (!StringUtil.isEmpty(jsonStr)) {
			setData(jsonStr);
		}
	}

	/**
	 * Rebuilds mMenuList and menuArr from a JSON array of objects with "text" and "key", then
	 * attaches a new MenuAdapter. If parsing fails, an error dialog is shown and the list view
	 * keeps its old adapter.
	 */
	private void setData(String jsonStr) {
		try {
			mMenuList = new ArrayList<NavInfo>();
			menuArr = JSONArray.parseArray(jsonStr);
			int size = menuArr.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					JSONObject data = menuArr.getJSONObject(i);
					NavInfo nav = new NavInfo();
					nav.setSpt(false);
					nav.setText(data.getString("text"));
					nav.setValue(data.getString("key"));
					nav.setNav(true);
					mMenuList.add(nav);
				}
			}
			menuAdapter = new MenuAdapter(mBaseContext, mMenuList);
			mListView.setAdapter(menuAdapter);
		} catch (Exception e) {
			DialogJst.showError(mBaseActivity, e, ErrorInfoUtil.LEVEL_ERROR);
		}
	}

	@Override
	protected void onDestroy() {
		backBtn = null;
		titleTxt = null;
		searchEdit = null;
		mListView = null;
		setContentView(new View(getBaseContext()));
		super.onDestroy();
	}

	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> groupView, View view,
				int postion, long id) {
			final NavInfo info;
			final JSONObject obj;
			// A non-empty search result means the visible rows come from the filter, so the
			// position indexes mSearchList and mSearchArr; otherwise it indexes the full list.
			if (mSearchList.size() > 0) {
				info = mSearchList.get(postion);
				obj = mSearchArr.getJSONObject(postion);
			} else {
				info = mMenuList.get(postion);
				obj = menuArr.getJSONObject(postion);
			}

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// Downloads goods for the picked supplier id first. Only on success is the
					// supplier stored as the current supplierModel and the result returned, with
					// the row's href as "index". On failure nothing happens and the screen stays
					// open.
					DBManager.getInstance().downloadSupplierGoods(
							JstSearchListNewActivity.this,
							obj.getString("value"),
							new DBManager.OnDBLoadSuccessListener() {
								@Override
								public void onSuccess() {
									BillingDataManager.getInstance().supplierModel = new SupplierModel();
									BillingDataManager.getInstance().supplierModel.name = obj
											.getString("text");
									BillingDataManager.getInstance().supplierModel.supplier_id = obj
											.getString("value");
									Intent intent = new Intent();
									intent.putExtra("index", info.getHref());
									intent.putExtra("value",
											obj.toJSONString());
									setResult(RESULT_OK, intent);
									finish();
									overridePendingTransition(
											R.anim.anim_from_left,
											R.anim.anim_to_right);
								}

								@Override
								public void onFailed() {

								}
							});
				}
			}, 200);
		}
	};

	View.OnClickListener btnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == backBtn) {
				finish();
				overridePendingTransition(R.anim.anim_from_left,
						R.anim.anim_to_right);
			}

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 99 reloads the list through GetDrpList when the called screen reports success.
		if (requestCode == 99 && resultCode == RESULT_OK) {
			GetDrpList();
		}

		// The scanned text must parse as JSON with "type" equal to "bind"; it is then tagged with
		// sub_type "partner" and sent to creatSupplier. Text that is not JSON, or any other type,
		// only shows a toast.
		if (requestCode == 20 && resultCode == CaptureActivity.RESULT_CODE_SCAN) {
			String str = data.getStringExtra("text");
			try {
				JSONObject obj = JSONObject.parseObject(str);
				if (obj.containsKey("type")) {
					String type = obj.getString("type");
					if (type.equals("bind")) {
						obj.put("sub_type", "partner");
						creatSupplier(obj.toJSONString());
					} else {
						showToast("请扫描正确的二维码");
					}
				} else {
					showToast("请扫描正确的二维码");
				}
			} catch (Exception e) {
				showToast("请扫描正确的二维码");
			}
		}
	}

	/**
	 * Posts the scanned binding JSON as the single argument of ScanCode. On success it reloads the
	 * partner list so the new partner appears; on failure it shows the server message.
	 */
	private void creatSupplier(String str) {
		List<Object> list = new ArrayList<Object>();
		list.add(str);
		JustRequestUtil.post(JstSearchListNewActivity.this,
				"/app/scm/SC/StoreSc.aspx#isAllowReturnValue=true",
				"ScanCode", list, new RequestCallBack() {

					@Override
					public void onSuccess(Object t, String msg) {
						showToast("绑定成功");
						getSupplyer();
					}

					@Override
					public void onFailure(int errcode, String msg) {
						DialogWinow.showError(JstSearchListNewActivity.this,
								msg);
					}
				});
	}

	// 获取分销商
	private void getSupplyer() {
		// Requests confirmed customers of type partner_b. The reply's "partner_b" array is mapped
		// to objects with "text" set to the name and "value" set to the id, then passed to
		// setData. An empty array shows a toast, and a reply without that key changes nothing.
		List<Object> list = new ArrayList<Object>();
		JSONObject object = new JSONObject();
		object.put("status", "Confirmed");
		object.put("type", "partner_b");
		list.add(object.toJSONString());
		JustRequestUtil.post(JstSearchListNewActivity.this,
				"/app/storefront/user/user.aspx", "CustomerList", list,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(String t, String msg) {
						JSONObject obj = JSON.parseObject(t);
						List<DistributorModel> customers = null;
						if (obj != null) {
							if (obj.containsKey("partner_b")) {
								customers = JSON.parseArray(
										obj.getString("partner_b"),
										DistributorModel.class);
								if (customers.size() > 0) {
									JSONArray drpListNow = new JSONArray();
									for (int i = 0; i < customers.size(); i++) {
										DistributorModel mDistributorModel = (DistributorModel) customers
												.get(i);
										JSONObject object = new JSONObject();
										object.put("text",
												mDistributorModel.name);
										object.put("value",
												mDistributorModel.id);
										drpListNow.add(object);
									}
									setData(drpListNow.toJSONString());
								} else {
									showToast("未查询到任何数据");
								}

							}
						}
					}

					@Override
					public void onFailure(int errcode, String msg) {
						DialogWinow.showError(JstSearchListNewActivity.this,
								msg);
					}
				});
	}

	private void GetDrpList() {
		// Handler-based request. On success, the "data" field of the returned object goes to
		// setData. On failure, the error message is shown if there is one. Any exception while
		// handling the reply shows a fatal-level error.
		WMSHttpUtil.postObject("/app/storefront/bill/sale_new.aspx",
				"GetDrpList", null, this, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						try {
							AjaxInfo jsonObj = (AjaxInfo) msg.obj;
							if (jsonObj.IsSuccess) {
								JSONObject s = (JSONObject) jsonObj.Obj;
								if (s != null) {
									setData(s.getString("data"));
								}
							} else {
								if (!StringUtil.isEmpty(jsonObj.ErrorMsg)) {
									DialogWinow.showError(
											JstSearchListNewActivity.this,
											jsonObj.ErrorMsg);
								}
							}
						} catch (Exception ex) {
							DialogJst.showError(mBaseActivity, ex, ErrorInfoUtil.LEVEL_FATAL);
						}
					}
				});

	}
}
