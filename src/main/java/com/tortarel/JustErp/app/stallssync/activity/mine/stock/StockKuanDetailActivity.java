/*
 * Shows the stock of one style: a list header built from the model passed in the intent, and below
 * it a paged list of SKU rows loaded from the inventory report service, with sort and quick-search
 * popups that rebuild the request. All queries go through one lazily built requestModel.
 * getParamsList serializes it with the current pageIndex into a one-element parameter list for
 * loadDate. The sort and quick-search choices exclude each other: picking one resets the other, so
 * at most one is applied. A copy of the sort/quick-search bar sits outside the list and is shown
 * once the header's own bar scrolls out of view. Both bars always carry the same labels and icons.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine.stock;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.view.MBaseAdapter;
import com.tortarel.JustErp.lib.style.view.MPopWindow;
import com.tortarel.JustErp.lib.style.view.pulltoRefleshView.PullToRefreshLayout;
import com.tortarel.JustErp.lib.style.view.pulltoRefleshView.PullableListView;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class StockKuanDetailActivity extends BaseListActivity<StockResultModel> implements
		View.OnClickListener, AdapterView.OnItemClickListener, StockOrderWindow.OnSortSelectListener {

	private RelativeLayout topLayout; 

	private String i_id;
	private StockResultModel model;
	private ImageView sortImg;
	private ImageView quickSearchImg;
	private TextView sortText;
	private TextView quickSearchText;
	private View quickSearchHeaderLayout;
	private View sortHeaderLayout;
	private View headerHandleLayout;
	private ImageView sortSubImg;
	private ImageView quickSearchSubImg;
	private TextView sortSubText;
	private TextView quickSearchSubText;
	private View sortLayout;
	private View quickSearchLayout;
	private View handleLayout;
	/**
	 * Static, so the header bar's top offset measured once is kept for every later instance of
	 * this activity until the process ends.
	 */
	private static int headerHandleLayoutTop = 0;
	private StockOrderWindow sortWindow;
	private MPopWindow quickSearchWindow;
	PullableListView pullableListView;
	private RadioButton overSoldBtn;
	private RadioButton safeQtyBtn;
	private StockListNewAdapter mAdapter;
	private StockRequestModel requestModel;
	/**
	 * Reused between requests: getParamsList clears it and refills it instead of allocating a new
	 * list.
	 */
	private List list;
	/**
	 * Set from the viewCostPrice flag of each response.
	 */
	private boolean hasAmountSort = false;
	private boolean isWmsCoid = false;
	private String mWmsCoid = "";

	@Override
	public void initRequestUrl() {
		BASE_URL = "/mobile/service/report/report.aspx";
		METHOD = "GetInventoryList";
		// The WMS inventory method is chosen only if isWmsCoid was already set, which commonInit
		// does from the "WmsCoid" extra.
		if (isWmsCoid)
			METHOD = "GetWMSInventoryList";
	}

	@Override
	public void commonInit() {
		if (getIntent().hasExtra("WmsCoid")) {
			mWmsCoid = getIntent().getStringExtra("WmsCoid");
			isWmsCoid = true;
		}
		// The extra is read before the base init runs, so any setup reached from there already
		// sees the WMS flag and warehouse id.
		super.commonInit();
	}

	@Override
	protected void addHeaderView() {
		super.addHeaderView();
		View headView = getLayoutInflater().inflate(
				R.layout.layout_stock_kuan_header, null);
		headerHandleLayout = headView.findViewById(R.id.layout_handle);
		sortHeaderLayout = 	headView.findViewById(R.id.layout_order);
		quickSearchHeaderLayout =headView.findViewById(R.id.layout_quicksearch);
		// The inflated header becomes the list's first row. onItemClick therefore skips position 0
		// and shifts the other positions by one.
		mListView.addHeaderView(headView);
		sortText = (TextView) headView.findViewById(R.id.tv_sort);
		quickSearchText = (TextView) headView
				.findViewById(R.id.tv_quick_search);
		sortImg = (ImageView) headView
				.findViewById(R.id.iv_sort);
		quickSearchImg = (ImageView) headView
				.findViewById(R.id.iv_quicksearch);
		initHeadView(headView);
		needShowEmptyView = false;
	}

	private void initHeadView(View headView) {
		TextView codeText = (TextView) headView.findViewById(R.id.tv_code);
		
		
		TextView nameText = (TextView) headView.findViewById(R.id.tv_name);
		
		TextView usableStockText = (TextView) headView
				.findViewById(R.id.tv_stock_uasble);
		
		
		TextView actualStockText = (TextView) headView
				.findViewById(R.id.tv_stock_actual);
		
		
		TextView purchaseStockText = (TextView) headView
				.findViewById(R.id.tv_stock_purchase);
		
		
		TextView orderOwnText = (TextView) headView.findViewById(R.id.tv_order_own);
		
		
		TextView amountText = (TextView) headView.findViewById(R.id.tv_amount);
		
		TextView limitStockText = (TextView) headView
				.findViewById(R.id.tv_stock_limit);
		
		// With no "model" extra the header text views keep whatever the layout defines.
		model = (StockResultModel) getIntent().getSerializableExtra("model");
		if (model != null) {
			codeText.setText(model.i_id);
			nameText.setText(model.name);
			// Each label is the prefix text joined with the raw model field, so a null field shows
			// as "null".
			usableStockText.setText("一可用数：" + model.order_able_setting);
			StringUtil.setSignedTxtSpan(usableStockText, 0, 0xffffff, 0, "一");
			actualStockText.setText("实际库存：" + model.qty );
			purchaseStockText.setText("采购在途：" + model.purchase_qty );
			orderOwnText.setText("订单占有：" + model.order_lock  );
			amountText.setText("库存金额：" + model.amount );
			limitStockText.setText("安全下限：" + model.min_qty); 
		}
	}

	@Override
	public int setMContentView() {
		return R.layout.activity_stock_kuan_detail;
	}

	@Override
	public void initCompose() {
		topLayout = (RelativeLayout) findViewById(R.id.layout_top);
		i_id = getIntent().getStringExtra("id");
		initTitleLayout("款明细信息");
		sortSubText = (TextView) findViewById(R.id.tv_sort_sub);
		quickSearchSubText = (TextView) findViewById(R.id.tv_quick_search_sub);
		sortSubImg = (ImageView) findViewById(R.id.iv_sort_sub);
		quickSearchSubImg = (ImageView) findViewById(R.id.iv_quicksearch_sub);
		handleLayout = findViewById(R.id.view_handle);
		sortLayout = handleLayout.findViewById(R.id.layout_order);
		quickSearchLayout = handleLayout.findViewById(R.id.layout_quicksearch);
		mListView.setDividerHeight(6);
		pullableListView = (PullableListView) mListView;
		// Toggles the pinned copy of the sort/quick-search bar so it appears exactly while the
		// header's own bar is scrolled past.
		pullableListView.setOnScrollListener(new PullableListView.OnScrollListener() {

			@Override
			public void onScroll(int SY, int oldSY) {
				// The offset is measured on the first scroll event and kept; 0 means not yet
				// measured. If getTop() itself returns 0 it is measured again next time.
				if (headerHandleLayoutTop == 0)
					headerHandleLayoutTop = headerHandleLayout.getTop();
				// Example: with a header bar top of 300, SY 320 shows the pinned bar and SY 250
				// hides it. The visibility checks avoid setting a state that is already in place.
				if (SY >= headerHandleLayoutTop
						&& handleLayout.getVisibility() == View.GONE)
					handleLayout.setVisibility(View.VISIBLE);
				else if (SY < headerHandleLayoutTop
						&& handleLayout.getVisibility() == View.VISIBLE)
					handleLayout.setVisibility(View.GONE);
			}

		});
		initListener();
	}

	private void initListener() {
		sortHeaderLayout.setOnClickListener(this);
		quickSearchHeaderLayout.setOnClickListener(this);
		sortLayout.setOnClickListener(this);
		quickSearchLayout.setOnClickListener(this);
		// The header bar and the pinned bar use the same child ids, so onClick handles both with
		// one switch.
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void initRequestParams() {
		// The page is reset on every call, but requestModel is built only once, so the style id,
		// warehouse id, page size and any current sort or quick filter carry over.
		pageIndex = 1;
		if(requestModel == null){
			requestModel = new StockRequestModel();
			requestModel.page.pageSize = pageSize;
			// Queries SKU-level rows of the single style i_id, optionally limited to warehouse
			// mWmsCoid, which is "" when no WMS extra was given.
			requestModel.filter.Type = "iid_sku";
			requestModel.filter.IId = i_id;
			requestModel.filter.WmsCoid = mWmsCoid;
		}
	}

	@Override
	public List getParamsList() {
		// The current pageIndex is copied into the model just before serializing, so every request
		// carries the page the base class is on.
		requestModel.page.pageIndex = pageIndex;
		if(list == null)
			list = new ArrayList();
		else
			list.clear();
		// The whole request model goes as one JSON string, the only element of the parameter list.
		list.add(JSONObject.toJSONString(requestModel));
		return list;
	}

	@Override
	public MBaseAdapter initAdapter() {
		if(mAdapter == null){
			mAdapter = new StockListNewAdapter(this, isWmsCoid);
			// Built once with the WMS flag. The same adapter instance is returned on every call.
			mAdapter.setisKuan(false);
		}
		return mAdapter;
	}

	@Override
	public ArrayList doHandleDataResult(JSONObject obj) {

		String amountSort = obj.getString("viewCostPrice");
		// A missing flag or any value other than "true", compared case-insensitively, clears
		// hasAmountSort.
		if (amountSort != null && amountSort.equalsIgnoreCase("true"))
			hasAmountSort = true;
		else
			hasAmountSort = false;
		String data = obj.getString("data");
		List<StockResultModel> stockResultModels = JSONObject.parseArray(data,
				StockResultModel.class);
		// The "data" array of the response is parsed into StockResultModel rows, and the resulting
		// list is cast to ArrayList for the base class.
		return (ArrayList) stockResultModels;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_order:
			showSortWindow();
			break;
		case R.id.layout_quicksearch:
			showQuickSearchWindow();
			break;
		}
	}

	private void showSortWindow() {
		if (sortWindow == null) {
			int loc[] = new int[2];
			mListView.getLocationInWindow(loc);
			View v = getLayoutInflater().inflate(R.layout.popu_order_stock,
					null);
			sortWindow = new StockOrderWindow(v, this, isWmsCoid);
			sortWindow.setOnSortSelectListener(this);
			sortWindow.setAlpha(1);
		}

		// Drops under the pinned bar when it is showing. Otherwise it drops under the list's first
		// visible child, which is the header row while the list is at the top.
		if (handleLayout.getVisibility() == View.VISIBLE)
			sortWindow.showAsDropDown(handleLayout);
		else
			sortWindow.showAsDropDown(mListView.getChildAt(0));
	}

	/**
	 * Restores the default sort label and icons in both bars, clears the order fields and sets
	 * pageIndex to 1.
	 */
	private void resetSortWindow() {
		// Clearing OrderFld and OrderType removes the sort from the next request. The callers then
		// either load page 1 or add a new filter first.
		pageIndex = 1;
		requestModel.filter.OrderFld = "";
		requestModel.filter.OrderType = "";
		if (sortWindow != null) {
			sortWindow.reset();
		}
		sortImg.setImageResource(R.drawable.arrow_todown_gray);
		sortText.setSelected(false);
		sortText.setText("默认排序");
		sortSubImg.setImageResource(R.drawable.arrow_todown_gray);
		sortSubText.setSelected(false);
		sortSubText.setText("默认排序");
	}

	private void showQuickSearchWindow() {
		// The popup is inflated once and reused. Its radio buttons and their listener are wired
		// only at creation.
		if (quickSearchWindow == null) {
			int loc[] = new int[2];
			mListView.getLocationInWindow(loc);
			View v = getLayoutInflater().inflate(
					R.layout.popu_quicksearch_stock, null);
			// In WMS mode the safety-stock option is hidden, so only the oversold search can be
			// picked.
			if(isWmsCoid)
				v.findViewById(R.id.btn_safeqty).setVisibility(View.GONE);
			quickSearchWindow = new MPopWindow(v, this);
			overSoldBtn = (RadioButton) v.findViewById(R.id.btn_oversold);
			safeQtyBtn = (RadioButton) v.findViewById(R.id.btn_safeqty);
			overSoldBtn.setOnClickListener(quickSeachListener);
			safeQtyBtn.setOnClickListener(quickSeachListener);
			ViewUtil.setRightBtnImg(overSoldBtn, 0, 0, 20, 15);
			ViewUtil.setRightBtnImg(safeQtyBtn, 0, 0, 20, 15);
			quickSearchWindow.setAlpha(1);
		}
		if (handleLayout.getVisibility() == View.VISIBLE)
			quickSearchWindow.showAsDropDown(handleLayout);
		else
			quickSearchWindow.showAsDropDown(mListView.getChildAt(0));
	}

	private void resetQuickSearch() {
		pageIndex = 1;
		// IsSafe and IsOversold are written only by the popup's buttons. So while no popup exists
		// there are no quick filters set here to clear, and the button fields are still null.
		if (quickSearchWindow != null) {
			overSoldBtn.setChecked(false);
			safeQtyBtn.setChecked(false);
			requestModel.filter.IsSafe = "";
			requestModel.filter.IsOversold = "";
		}
		quickSearchText.setSelected(false);
		quickSearchImg.setImageResource(R.drawable.arrow_todown_gray);
		quickSearchText.setText("快捷查询");
		quickSearchSubText.setSelected(false);
		quickSearchSubImg.setImageResource(R.drawable.arrow_todown_gray);
		quickSearchSubText.setText("快捷查询");
	}

	View.OnClickListener quickSeachListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			quickSearchWindow.dismiss();
			// Clears any sort first so the quick filter is applied to the default order, starting
			// from page 1.
			resetSortWindow();
			// Exactly one of the two filters is set. Any button other than the oversold one is
			// treated as the safety-stock button, which sends IsSafe as "false".
			if (v.getId() == R.id.btn_oversold) {
				requestModel.filter.IsOversold = "true";
				requestModel.filter.IsSafe = "";
				quickSearchText.setText("超卖查询");
				quickSearchSubText.setText("超卖查询");
			} else {
				requestModel.filter.IsSafe = "false";
				requestModel.filter.IsOversold = "";
				quickSearchText.setText("低于安全库存");
				quickSearchSubText.setText("低于安全库存");
			}
			quickSearchImg.setImageResource(R.drawable.arrow_todown_blue);
			quickSearchText.setSelected(true);
			quickSearchSubImg.setImageResource(R.drawable.arrow_todown_blue);
			quickSearchSubText.setSelected(true);
			// Loads at once with the new filter. resetSortWindow has already set pageIndex to 1.
			loadDate(getParamsList());
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the header row. Positions past beanList.size() are ignored, so example
		// position 3 opens beanList.get(2).
		if (position == 0 || position > beanList.size())
			return;
		Intent intent = new Intent(this, StockSkuDetailActivity.class);
		intent.putExtra("model", beanList.get(position - 1));
		startActivity(intent);
		overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
	}

	@Override
	public void onSortSelect(String sortStr, String sortTag, int sortIndex) {
		sortWindow.dismiss();
		sortText.setText(sortStr);
		sortSubText.setText(sortStr);
		// Resets the quick filter and sets pageIndex back to 1 before the new order is applied.
		resetQuickSearch();
		requestModel.filter.OrderFld = sortTag;
		// 0 means no direction (grey icon, empty OrderType), 1 means ascending and 2 means
		// descending. Any other index keeps the previous OrderType and icons while OrderFld still
		// changes.
		if (sortIndex == 0) {
			sortImg.setImageResource(R.drawable.arrow_todown_gray);
			sortText.setSelected(false);
			sortSubImg.setImageResource(R.drawable.arrow_todown_gray);
			sortSubText.setSelected(false);
			requestModel.filter.OrderType = "";
		} else if (sortIndex == 1) {
			sortText.setSelected(true);
			sortImg.setImageResource(R.drawable.arrow_toup_blue);
			sortSubText.setSelected(true);
			sortSubImg.setImageResource(R.drawable.arrow_toup_blue);
			requestModel.filter.OrderType = "asc";
		} else if (sortIndex == 2) {
			sortText.setSelected(true);
			sortImg.setImageResource(R.drawable.arrow_todown_blue);
			sortSubText.setSelected(true);
			sortSubImg.setImageResource(R.drawable.arrow_todown_blue);
			requestModel.filter.OrderType = "desc";
		}

		// The chosen sort label is handed to the adapter before the reload.
		mAdapter.setLightStr(sortStr);
		
		loadDate(getParamsList());

	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Pull-to-refresh drops both the sort and the quick filter, so the refreshed list comes
		// back in the default order and unfiltered.
		resetSortWindow();
		resetQuickSearch();
		super.onRefresh(pullToRefreshLayout);
	}


}
