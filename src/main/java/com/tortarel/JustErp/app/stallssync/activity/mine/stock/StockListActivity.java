/*
 * Lists SKU stock page by page from the inventory service's GetStockList method, with
 * pull-to-refresh, load-more and a search popup that can be filled by scanning. The whole current
 * query is kept as the JSON string requestJson. Search, refresh and load-more each rebuild or
 * patch it and then call loadData with a type code. That code decides whether rows replace or
 * extend mStockBeanList and which pull indicator to stop. page[0] tracks the page number alongside
 * requestJson and must stay in step with it.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine.stock;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.activity.mine.skulist.SkuListRequestBean;
import com.tortarel.JustErp.lib.logic.activity.CaptureActivity;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.style.view.pulltoRefleshView.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 商品库存列表
 */
public class StockListActivity extends MobileBaseActivity implements
		PullToRefreshLayout.OnRefreshListener,GoodSearchPopuWindow.OnGoodSearchCommitListener{
	private String mTitle = "库存列表";
	private ListView mStock_list_listview;
	private PullToRefreshLayout mRefresh_view; 
	private StockListAdapter mStockListAdapter;
	/**
	 * A one-element array holding the current page index. It is changed from the callbacks below.
	 */
	private int[] page = { 1 };
	private ArrayList<StockBean> mStockBeanList = new ArrayList<>();
	private int pageSize = 10;
	private String requestJson;
	private GoodSearchPopuWindow goodSearchPopuWindow;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock_list);
		initComponse();
		// requestJson must be built before the first loadData, which sends it unchanged.
		initSearchCondition();
		loadData(1);
	}
	
	private void initComponse() {
		initTitleLayout(mTitle);
		mRefresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		mRefresh_view.setOnRefreshListener(this);
		mStock_list_listview = (ListView) findViewById(R.id.sku_list_listview);
		mStockListAdapter = new StockListAdapter(this, null);
		mStock_list_listview.setAdapter(mStockListAdapter);
		 
		findViewById(R.id.sku_list_open).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (goodSearchPopuWindow == null) {
					View view = getLayoutInflater().inflate(R.layout.view_popupwindow_skulist, null);
					goodSearchPopuWindow = new GoodSearchPopuWindow(view, StockListActivity.this);
					goodSearchPopuWindow.setOnGoodSearchCommitListener(StockListActivity.this);
				}
				// The popup is created once on the first tap and reused, so its fields keep what
				// was typed until a refresh clears them.
				goodSearchPopuWindow.showAsDropDown(findViewById(R.id.sku_list_open), 0, 0, 0);
			}
		});

	}
 
	private void initSearchCondition() { 
		SkuListRequestBean mRequestBean = new SkuListRequestBean();
		page[0] = 1;
		// The sort field is sent as "" here, while the search path in onGoodSearchCommit leaves it
		// at the bean's default.
		mRequestBean.PageIndex = page[0];
		mRequestBean.PageSize = pageSize;
		mRequestBean.sku_name = "";
		mRequestBean.sku_id = "";
		mRequestBean.i_id = "";
		mRequestBean.sort = "";
		requestJson = JSONObject.toJSON(mRequestBean).toString();
	}
	

	/**
	 * 1默认方式加载数据，2，搜索加载数据，3下啦加载，4上拉加载
	 */
	private void loadData(final int type) {
		List objList = new LinkedList<>(); 
		objList.add(requestJson);
		Log.d("参数：", requestJson + "<<<");
		WMSHttpUtil.postObject("/mobile/service/inventory/inventory.aspx",
				"GetStockList", objList, this, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						try {
							AjaxInfo jsonObj = (AjaxInfo) msg.obj;
							if (jsonObj.IsSuccess) {
								// Type 1 is the initial load, which has no pull indicator to stop.
								// Types 2 and 3 replace the rows, and 4 appends a page.
								JSONArray s = (JSONArray) jsonObj.Obj;  
								if (type == 1) {
									handleData(s, false); 
								} else if (type == 2) {
									handleData(s, false); 
									mRefresh_view.refreshFinish(0);
								} else if (type == 3) {
									handleData(s, false); 
									mRefresh_view.refreshFinish(0);
								} else if (type == 4) {
									handleData(s, true);  
									mRefresh_view.loadmoreFinish(0);
								} 
							} else {
								finishLoading(type);
							}
						} catch (Exception ex) {
							DialogJst.showError(StockListActivity.this, ex, ErrorInfoUtil.LEVEL_FATAL);
							finishLoading(type);
						}
					}
				});
	}

	/**
	 * Type 1 needs no action here, since only pulls show an indicator.
	 */
	private void finishLoading(int type) {
		if (type == 2 || type == 3) {
			mRefresh_view.refreshFinish(0);
		} else if (type == 4) {
			mRefresh_view.loadmoreFinish(0);
			// The failed page is asked for again by the next load-more, unless a search has
			// meanwhile gone back to page 1.
			if (page[0] > 1) {
				page[0]--;
			}
		}
	}

	private void handleData(JSONArray jsonArray, boolean add) {
		// Replacement loads clear the old rows first. Load-more keeps them and appends.
		if (!add) {
			mStockBeanList.clear();
		}
		if (jsonArray != null && jsonArray.size() > 0) {
			for (int i = 0; i < jsonArray.size(); i++) {
				StockBean bean = new StockBean();
				JSONObject obj = jsonArray.getJSONObject(i); 
				bean.sku_name = obj.getString("sku_name");
				bean.sku_pic = obj.getString("sku_pic");
				bean.Pv = obj.getString("Pv");
				bean.sku_iid = obj.getString("sku_iid");
				bean.SkuId = obj.getString("SkuId");
				bean.Qty = obj.getString("Qty");
				bean.OrderLock = obj.getString("OrderLock"); 
				bean.PurchaseQty = obj.getString("PurchaseQty"); 
				bean.Orderable = obj.getString("Orderable"); 
				bean.MinQty = obj.getString("MinQty"); 
				mStockBeanList.add(bean);
			}
		} else {
			// The empty view is attached only when the result is empty and no rows remain.
			// Load-more with earlier rows keeps the list as it is.
			if (mStockBeanList == null
					|| (mStockBeanList.isEmpty())) {
				mStock_list_listview
						.setEmptyView(findViewById(R.id.layout_empty));
			}
		}
		mStockListAdapter.changeListData(mStockBeanList);
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Refreshing drops any search: the request goes back to page 1 with blank fields and the
		// popup's inputs are cleared.
		initSearchCondition();
		if (goodSearchPopuWindow != null) {
			goodSearchPopuWindow.clear();
		}
		loadData(3);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Parsing the stored JSON and replacing only PageIndex keeps the current search fields.
		// Example: on page 2, load-more sends PageIndex 3.
		JSONObject json = (JSONObject) JSONObject.parse(requestJson);
		page[0]++;
		json.put("PageIndex", page[0]);
		requestJson = json.toJSONString();
		loadData(4);
	}
	@Override
	public void onGoodSearchCommit(String name, String styleId, String skuId) {
			// A new search always restarts at page 1 with a freshly built request.
			page[0] = 1;
			SkuListRequestBean mRequestBean = new SkuListRequestBean();
			mRequestBean.PageIndex = page[0];
			mRequestBean.PageSize = pageSize;
			mRequestBean.sku_name = name;
			mRequestBean.sku_id = skuId;
			mRequestBean.i_id = styleId;
			requestJson = JSONObject.toJSON(mRequestBean).toString();
			loadData(2); 
	}

	@Override
	public void onScan() {
		Intent intent = new Intent(this, CaptureActivity.class);
		Bundle bd = new Bundle();
		bd.putString("from", "js");
		bd.putString("jsFun", "js");
		intent.putExtras(bd);
		// Request code 7 is not checked in onActivityResult, which goes only by the result code.
		startActivityForResult(intent, 7);
		overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == CaptureActivity.RESULT_CODE_SCAN){
			String skuid = data.getStringExtra("text");
			// The scanned text goes into the search popup's SKU field. No load starts until the
			// search is committed.
			goodSearchPopuWindow.setSkuId(skuid);
		}
	}
}
