/*
 * Builds the "more" tab. It shows a four-column grid of grouped menu cells whose contents depend
 * on the current role, plus a user-info button, a logout button and a version label. initView
 * creates the adapter and fills the list through onRoleChange. Taps on cells then arrive in
 * onItemChildClick, which maps the view tag to a target screen and opens it only if both the
 * item's own permission key and the overall "@更多" key pass. onResume compares the stock-display
 * flag with the value captured in initView and rebuilds the grid when it has changed. Logging out
 * clears session and local data before moving to the login screen.
 */
package com.tortarel.JustErp.app.stallssync.huotong.fragemt;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.app.stallssync.MainActivity;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.activity.mine.OutOfStockListActivity;
import com.tortarel.JustErp.app.stallssync.activity.mine.ReportActivity;
import com.tortarel.JustErp.app.stallssync.activity.mine.SelfMsgActivity;
import com.tortarel.JustErp.app.stallssync.activity.mine.UserListActivity;
import com.tortarel.JustErp.app.stallssync.activity.mine.goods.ErpProductListActivity;
import com.tortarel.JustErp.app.stallssync.activity.mine.order.OrderListActivity;
import com.tortarel.JustErp.app.stallssync.activity.mine.setting.UserSettingActivity;
import com.tortarel.JustErp.app.stallssync.activity.mine.stock.StockListNewActivity;
import com.tortarel.JustErp.app.stallssync.huotong.BillingDataManager;
import com.tortarel.JustErp.app.stallssync.huotong.activity.mine.ClientManageActivity;
import com.tortarel.JustErp.app.stallssync.huotong.activity.mine.GoodsSaleReportActivity;
import com.tortarel.JustErp.app.stallssync.huotong.activity.mine.MsgActivity;
import com.tortarel.JustErp.app.stallssync.huotong.activity.mine.PurchaseListActivity;
import com.tortarel.JustErp.app.stallssync.huotong.adapter.MoreAdapter;
import com.tortarel.JustErp.app.stallssync.jpush.TagAliasOperatorHelper;
import com.tortarel.JustErp.app.stallssync.model.GroupItem;
import com.tortarel.JustErp.app.stallssync.model.ProductModel;
import com.tortarel.JustErp.app.stallssync.model.Type;
import com.tortarel.JustErp.app.webinfo.JstWebViewActivity;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.utils.DbHelper;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

public class MoreFragment extends BaseFragment implements
		BaseQuickAdapter.OnItemChildClickListener {

	private RecyclerView mRecyclerView;
	private MoreAdapter mMoreAdapter;

	/**
	 * The backing list is reused across role changes: onRoleChange clears and refills this same
	 * instance rather than replacing it.
	 */
	private List<GroupItem> itemArray = new ArrayList<>();
	private ImageView scanOrderImg;
	/**
	 * Created in initView. deleteJPushTag reads the user's CoID from it, so logout relies on
	 * initView having run.
	 */
	JustSP mSp;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_more;
	}

	@Override
	public void initView() {
		mSp = new JustSP(getContext());
		mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_more);
		// Four spans per row. The span lookup below gives each menu cell one span.
		mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
		mMoreAdapter = new MoreAdapter();
		mMoreAdapter.bindToRecyclerView(mRecyclerView);

		mMoreAdapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
			@Override
			public int getSpanSize(GridLayoutManager gridLayoutManager,
					int position) {
				// Relies on addItem setting type 0 for headers and 1 for cells.
				GroupItem groupItem = mMoreAdapter.getItem(position);
				// group headers span the whole row
				return groupItem.getItemType() == 0 ? 4 : 1;
			}
		});
		// The adapter gets the still-empty list first. onRoleChange below fills it and sets it
		// again now that the adapter exists.
		mMoreAdapter.setNewData(itemArray);

		scanOrderImg = (ImageView) findViewById(R.id.iv_scan_order);
		scanOrderImg.setVisibility(View.GONE);

		// Builds the cells for the role held in MainActivity.type at the time the view is created.
		onRoleChange(MainActivity.type);

		// Snapshot that onResume compares against, to detect a change of the stock setting made
		// while away from this page.
		lastCheckStock = BillingDataManager.getInstance().showCheckStock;
		//获取版本号
		try {
			// Reads versionName of this app's own package. If the lookup fails, it only logs the
			// trace and the label keeps its layout text.
			String verName = getActivity().getPackageManager().getPackageInfo(
					getActivity().getPackageName(), 0).versionName;
			TextView versionText = (TextView) findViewById(R.id.tv_version);
			versionText.setText("版本号："+verName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemChildClick(BaseQuickAdapter adapter,
			View view, int position) {
		// The switch matches the tag against the same labels onRoleChange passes to addItem. An
		// empty or null tag returns with no dialog at all.
		String tag = (String) view.getTag();
		if (StringUtil.isEmpty(tag)) {
		    return;
        }
		// Starts true, so a tag with no matching case is decided only by the "@更多" key. Its intent
		// stays null, so the error dialog is shown.
		boolean isShow = true;
		Intent intent = null;
		switch (tag) {
            case "销售单":
                isShow = ((MainBaseActivity) getActivity()).mSp.isShow("@更多-销售单");
                intent = new Intent(getActivity(), OrderListActivity.class);
                break;
            case "进货单":
                isShow = ((MainBaseActivity) getActivity()).mSp.isShow("@更多-进货单");
                intent = new Intent(getActivity(), PurchaseListActivity.class);
                break;
            case "商品管理":
                isShow = ((MainBaseActivity) getActivity()).mSp.isShow("@更多-商品管理");
                intent = new Intent(getActivity(), ErpProductListActivity.class);
                break;
            case "查看库存":
                isShow = ((MainBaseActivity) getActivity()).mSp.isShow("@更多-查看库存");
                intent = new Intent(getActivity(), StockListNewActivity.class);
                // This check comes after the permission lookup. When stock display is off, the
                // settings hint appears and the method returns before any permission dialog.
                if (!BillingDataManager.getInstance().showCheckStock) {
                    DialogWinow.showError(getActivity(), "请去设置-商品信息设置界面，开启商品库存管理");
                    return;
                }
                break;
            case "缺货报表":
                isShow = ((MainBaseActivity) getActivity()).mSp.isShow("@更多-缺货报表");
                intent = new Intent(getActivity(), OutOfStockListActivity.class);
                break;
            case "客户管理":
                isShow = ((MainBaseActivity) getActivity()).mSp.isShow("@更多-客户管理");
                intent = new Intent(getActivity(), ClientManageActivity.class);
                break;
            case "员工管理":
                isShow = ((MainBaseActivity) getActivity()).mSp.isShow("@更多-员工管理");
                intent = new Intent(getActivity(), UserListActivity.class);
                break;
            case "账单":
                isShow = ((MainBaseActivity) getActivity()).mSp.isShow("@更多-账单");
                intent = new Intent(getActivity(), ReportActivity.class);
                break;
            case "设置":
                isShow = ((MainBaseActivity) getActivity()).mSp.isShow("@更多-设置");
                intent = new Intent(getActivity(), UserSettingActivity.class);
                break;
            case "消息":
                isShow = ((MainBaseActivity) getActivity()).mSp.isShow("@更多-消息");
                intent = new Intent(getActivity(), MsgActivity.class);
                break;
            case "销量报表":
                isShow = ((MainBaseActivity) getActivity()).mSp.isShow("@更多-销量报表");
                intent = new Intent(getActivity(), GoodsSaleReportActivity.class);
                break;
            case "综合报表":
                isShow = ((MainBaseActivity) getActivity()).mSp.isShow("@更多-综合报表");
                // Both web reports open the same web-view screen, with the page URL built from
                // MapiConfig.URL_ROOT and passed in the "url" extra.
                String url = MapiConfig.URL_ROOT
                        + "/app/scm/sc/mobile/index.html";
                intent = new Intent(getActivity(), JstWebViewActivity.class);
                intent.putExtra("url", url);
                break;
            case "交易流水":
                isShow = ((MainBaseActivity) getActivity()).mSp.isShow("@更多-交易流水");
                String url2 = MapiConfig.URL_ROOT
                        + "/app/scm/sc/mobile/transpayrec.html";
                intent = new Intent(getActivity(),
                        JstWebViewActivity.class);
                intent.putExtra("url", url2);
                break;
            default:
                break;
		}
		// The per-item permission and the section-wide "@更多" permission must both pass. For
		// example, "账单" allowed but "@更多" denied still gives the error dialog.
		isShow &= ((MainBaseActivity) getActivity()).mSp.isShow("@更多");
		if (isShow && intent != null) {
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.anim_from_right,
					R.anim.anim_to_left);
		} else {
			DialogWinow.showError(getActivity(), "您无访问该页面权限,可以联系管理员开通");
		}
	}

	@Override
	public void initListener() {
		rootView.findViewById(R.id.iv_user_info).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Applies the same two-key rule as the grid cells, with "@更多-个人资料" as the
						// item key. Request code 100 is passed to startActivityForResult.
						if (((MainBaseActivity) getActivity()).mSp
								.isShow("@更多-个人资料")
								&& ((MainBaseActivity) getActivity()).mSp
										.isShow("@更多")) {
							Intent intent = new Intent(getActivity(),
									SelfMsgActivity.class);
							startActivityForResult(intent, 100);
						} else {
							DialogWinow.showError(getActivity(), "您无访问该页面权限,可以联系管理员开通");
						}
					}
				});

		rootView.findViewById(R.id.btn_logout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showExitDialog();
					}
				});

		mMoreAdapter.setOnItemChildClickListener(this);
	}

	public void showExitDialog() {
		DialogWinow.showConfirm(getActivity(), "是否退出当前账号？",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						goToLogin();
					}
				});
	}

	/**
	 * Redraws the existing cells without rebuilding the list. Does nothing before initView has
	 * created the adapter.
	 */
	public void notifypage() {
		if (mMoreAdapter != null) {
			mMoreAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * With four columns, the supplier "数据管理" group has five entries plus three empty ones: eight
	 * cells filling two rows. "其它" has two entries plus two empty ones, filling one row. Empty
	 * strings make blank cells that onItemChildClick ignores. Buyers get four cells with no
	 * header. Any other type leaves the list empty.
	 */
	public void onRoleChange(Type type) {
		itemArray.clear();
		if (type == Type.SUPPLIER) {
			addItem(0, "数据管理");
			addItem(1, "销售单");
			addItem(1, "进货单");
			addItem(1, "商品管理");
			addItem(1, "客户管理");
			addItem(1, "员工管理");
			addItem(1, "");
			addItem(1, "");
			addItem(1, "");

			addItem(0, "报表");
			addItem(1, "综合报表");
			addItem(1, "账单");
			addItem(1, "交易流水");
			addItem(1, "查看库存");
			addItem(1, "销量报表");
			addItem(1, "缺货报表");
			addItem(0, "其它");
			addItem(1, "设置");
			addItem(1, "消息");
			addItem(1, "");
			addItem(1, "");
		} else if (type == Type.BUYER) {
			addItem(1, "客户管理");
			addItem(1, "员工管理");
			addItem(1, "账单");
			addItem(1, "消息");
		}
		if (mMoreAdapter != null) // a page the system restores gets its cells in initView
			mMoreAdapter.setNewData(itemArray);
	}

	private boolean lastCheckStock;

	@Override
	public void onResume() {
		super.onResume();
		// Only supplier grids are rebuilt. For other roles, lastCheckStock keeps its old value.
		if (MainActivity.type == Type.SUPPLIER) {
			if (lastCheckStock != BillingDataManager.getInstance().showCheckStock) {
				lastCheckStock = BillingDataManager.getInstance().showCheckStock;
				onRoleChange(MainActivity.type);
			}
		}

	}

	/**
	 * Type 0 marks a header spanning the row; type 1 marks a single cell. Each call appends, so
	 * the order of calls is the display order.
	 */
	private void addItem(int type, String content) {
		GroupItem childItem = new GroupItem();
		childItem.setType(type);
		childItem.setData(content);
		itemArray.add(childItem);
	}

	/**
	 * First clears billing data and logs out, then finishes the host activity, then starts the
	 * login screen found by class name. If that class is not found, the exception skips the
	 * push-alias removal, the product table delete and the transition, though the session clearing
	 * has already run.
	 */
	private void goToLogin() {
		try {
			BillingDataManager.getInstance().destory();
			((BaseActivity)getActivity()).logout();
			getActivity().finish();
			Intent intent = new Intent();
			intent.setClass(getActivity(),
					Class.forName("com.tortarel.JustErp.AppLoginActivity"));
			startActivity(intent);
			deleteJPushTag();//删除标签
			try {
				 // Deletes all stored ProductModel rows. A DbException is only logged, and the
				 // transition still runs.
				 DbHelper.getDb().delete(ProductModel.class);
			} catch (DbException e) {
				e.printStackTrace();
			}
			getActivity().overridePendingTransition(R.anim.anim_from_bottom,
					R.anim.anim_to_top);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除极光推送标签（退出时）
	 */
	private void deleteJPushTag() {
		// Sets the alias to the user's CoID to name the push alias the helper acts on.
		// isAliasAction marks the request as an alias operation rather than a tag one.
		TagAliasOperatorHelper.TagAliasBean jpushBean = new TagAliasOperatorHelper.TagAliasBean();
		jpushBean.action = 3;
		jpushBean.alias = mSp.getUserCoID();
		jpushBean.isAliasAction = true;
		TagAliasOperatorHelper.getInstance().handleAction(getActivity(), 2, jpushBean);
	}

}
