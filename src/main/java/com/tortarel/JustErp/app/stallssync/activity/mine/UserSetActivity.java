/*
 * Shows and edits the settings of one account, which arrives as the serialized "userModel" extra:
 * an enable switch, a cost-price switch, links to the permission and detail screens, and account
 * deletion. onCreate reads the model, initView wires the listeners, and initData then fills the
 * switches and asks the server for the cost-price flag. A change to either switch calls
 * updateUser, which rebuilds the role fields from roleArray and posts the whole model as JSON. A
 * successful save, a successful delete, or any child screen returning RESULT_OK sets RESULT_OK so
 * the calling screen can reload.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.stallssync.MainActivity;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.huotong.BillingDataManager;
import com.tortarel.JustErp.app.stallssync.huotong.model.OrderTypeEnum;
import com.tortarel.JustErp.app.stallssync.model.Type;
import com.tortarel.JustErp.app.stallssync.model.UserModel;
import com.tortarel.JustErp.lib.logic.MainBaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.view.DialogWinow;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;

import java.util.ArrayList;
import java.util.List;

public class UserSetActivity extends MainBaseActivity {

	/**
	 * updateUser reads the states of both switches on every save, so a change to one switch also
	 * sends the current value of the other.
	 */
	private SlideSwitch switch_enble,switch_enble_cost_price;

	/**
	 * The account being edited, changed in place by the listeners and by updateUser before it is
	 * serialized; every handler dereferences it, so the intent must supply it.
	 */
	private UserModel userModel;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_set);
		isShowInputBtn = false;
		userModel = (UserModel) getIntent().getSerializableExtra("userModel");
		initView();
		initData();
	}

	private void initView() {
		switch_enble = (SlideSwitch) findViewById(R.id.switch_enble);
		switch_enble_cost_price = (SlideSwitch) findViewById(R.id.switch_enble_cost_price);
		findViewById(R.id.ll_account).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The app-wide type picks the permission screen: buyers get
				// BuyerUserPerSetActivity and everyone else gets PermissionAllocationActivity.
				// Request code 1000 only matters for the RESULT_OK pass-through in
				// onActivityResult.
				Intent intent = new Intent(UserSetActivity.this, MainActivity.type == Type.BUYER ? BuyerUserPerSetActivity.class : PermissionAllocationActivity.class);
				intent.putExtra("u_id", userModel.u_id);
				// The title is the name (or "新增" when the name is null), a dash, and a role label:
				// "管理员" when roleArray contains "11", otherwise "开单员".
				intent.putExtra("title", (userModel.name == null ? "新增" : userModel.name) + "-" + (userModel.roleArray != null && userModel.roleArray.contains("11") ? "管理员" : "开单员"));
				startActivityForResult(intent, 1000);
			}
		});

		switch_enble.setSlideSwitchListener(new SlideSwitch.SlideSwitchListener() {
			@Override
			public void open(SlideSwitch slideView) {
				// updateUser sets enabled again from the switch state, so this assignment and the
				// one in close agree with what is sent.
				userModel.enabled = true;
				updateUser(switch_enble);
			}

			@Override
			public void close(SlideSwitch slideView) {
				userModel.enabled = false;
				updateUser(switch_enble);
			}
		});

		switch_enble_cost_price.setSlideSwitchListener(new SlideSwitch.SlideSwitchListener() {
			@Override
			public void open(SlideSwitch slideView) {
				// Open and close both just save; the value sent as isAllow comes from this
				// switch's state inside updateUser.
				updateUser(switch_enble_cost_price);
			}

			@Override
			public void close(SlideSwitch slideView) {
				updateUser(switch_enble_cost_price);
			}
		});

		findViewById(R.id.layout_update).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserSetActivity.this, UserDetialActivity.class);
				intent.putExtra("userModel", userModel);
				// Request code 10 is the one that makes onActivityResult close this screen after a
				// successful edit.
				startActivityForResult(intent, 10);
				overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
			}
		});
	}

	private void initData() {
		findViewById(R.id.ll_enable).setVisibility(View.VISIBLE);
		switch_enble.setState(userModel.enabled);

		initTitleLayout(userModel.name);
		findViewById(R.id.layout_price_set).setVisibility(View.VISIBLE);
		findViewById(R.id.layout_account_delete).setVisibility(View.VISIBLE);
		// The cost-price switch keeps its layout state until this asynchronous answer arrives.
		getAllowViewCostPrice(userModel.u_id);
		findViewById(R.id.iv_account_del).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the second listener deletes; the first, for the cancel button, does
				// nothing.
				DialogWinow.showConfirm(UserSetActivity.this, "删除后不可恢复，确认删除账号？", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						removeUser();
					}
				});
			}
		});
	}

	/**
	 * The posted params are u_id and then the model as JSON. isAllow becomes "true" or "false"
	 * from the cost-price switch. roles is roleArray joined with commas, so ["11","12"] gives
	 * "11,12", and srcroles is the list's toString(), "[11, 12]". slideSwitch is the switch that
	 * triggered the save.
	 */
	private void updateUser(final SlideSwitch slideSwitch) {
		userModel.isAllow = switch_enble_cost_price.getState() + "";
		userModel.enabled=switch_enble.getState();
		userModel.roles = "";
		// An account listed without roles has no roleArray; it is saved with an empty one.
		if (userModel.roleArray == null) {
			userModel.roleArray = new ArrayList<>();
		}
		userModel.srcroles = userModel.roleArray.toString();
		for (String roles : userModel.roleArray) {
			userModel.roles += roles + ",";
		}
		// Strips the comma left after the last role; an empty roleArray leaves roles as "".
		if (userModel.roles.endsWith(",")) {
			userModel.roles = userModel.roles.substring(0, userModel.roles.length() - 1);
		}
		List<Object> params = new ArrayList<>();
		params.add(userModel.u_id);
		params.add(JSONObject.toJSONString(userModel));
		JustRequestUtil.post(UserSetActivity.this, "/app/storefront/user/user.aspx", "SaveUser", params, new RequestCallBack() {
			@Override
			public void onSuccess(Object o, String str) {
				showToast("修改成功");
				// The billing singleton's cost-price flag changes at once only when the edited
				// account is the signed-in one.
				if (userModel.u_id.equalsIgnoreCase(mSp.getUserID())) {
					BillingDataManager.getInstance().showCostPrice = switch_enble_cost_price.getState();
				}
				setResult(RESULT_OK);
			}

			@Override
			public void onFailure(int code, String msg) {
				// Only the triggering switch is flipped back; userModel keeps the values that were
				// attempted.
				slideSwitch.setState(!slideSwitch.getState(), false);
				DialogWinow.showError(UserSetActivity.this, msg);
			}
		});
	}

	private void removeUser() {
		List<Object> params = new ArrayList<>();
		params.add(userModel.u_id);
		// Once the account is deleted there is nothing left to show, so the screen finishes with
		// RESULT_OK.
		JustRequestUtil.post(UserSetActivity.this, "/app/storefront/user/user.aspx#isAllowReturnValue=true", "RemoveScUser", params, new RequestCallBack() {
			@Override
			public void onSuccess(Object o, String str) {
				showToast("删除成功");
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onFailure(int code, String msg) {
				DialogWinow.showError(UserSetActivity.this, msg);

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any child success marks this screen's result OK so the caller refreshes, even when this
		// screen stays open, as it does for request 1000.
		if (resultCode == RESULT_OK)
			setResult(RESULT_OK);
		// After 修改 this screen's copy of the account is stale; the list reloads the saved one.
		if (resultCode == RESULT_OK && requestCode == 10)
			finish();
	}

	/**
	 * Asks whether account id may see cost prices. A null answer or a failed request turns the
	 * switch on; only a non-null string other than "true" (case-insensitive) turns it off.
	 */
	private void getAllowViewCostPrice(final String id) {
		List<Object> params = new ArrayList<>();
		params.add(id);
		JustRequestUtil.post(UserSetActivity.this, "/app/scm/SC/StoreSc.aspx", "GetAllowViewCostPrice", params, new RequestCallBack() {
			@Override
			public void onSuccess(Object o, String str) {
				if (o != null) {
					if (((String) o).equalsIgnoreCase("true")) {
						switch_enble_cost_price.setState(true, false);
					} else {
						switch_enble_cost_price.setState(false, false);
					}
				} else {
					switch_enble_cost_price.setState(true, false);
				}
				// Keeps the signed-in user's billing flag in step with the value just loaded.
				if (id.equalsIgnoreCase(mSp.getUserID())) {
					BillingDataManager.getInstance().showCostPrice = switch_enble_cost_price.getState();
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				DialogWinow.showError(UserSetActivity.this, msg);
				switch_enble_cost_price.setState(true, false);
			}
		});
	}

	/**
	 * Sends id and isAllow together as one JSON object string, unlike updateUser, which posts u_id
	 * and the full model as separate params; on failure it flips the cost-price switch back.
	 */
	private void setAllowViewCostPrice(final String id, final boolean isAllow) {
		List<Object> params = new ArrayList<>();
		JSONObject object = new JSONObject();
		object.put("id", id);
		object.put("isAllow", isAllow);
		params.add(object.toJSONString());
		JustRequestUtil.post(UserSetActivity.this, "/app/scm/SC/StoreSc.aspx#isAllowReturnValue=true", "SetAllowViewCostPrice", params, new RequestCallBack() {
			@Override
			public void onSuccess(Object o, String str) {
				showToast("设置成功");
				if (id.equalsIgnoreCase(mSp.getUserID())) {
					BillingDataManager.getInstance().showCostPrice = switch_enble_cost_price.getState();
					// For the signed-in user, clearSearchData is set on the billing singleton only
					// while its current order type is PURCHASE_IN_ORDER.
					if (BillingDataManager.getInstance().orderTypeEnum == OrderTypeEnum.PURCHASE_IN_ORDER) {
						BillingDataManager.getInstance().clearSearchData = true;
					}
				}

			}

			@Override
			public void onFailure(int code, String msg) {
				DialogWinow.showError(UserSetActivity.this, msg);
				switch_enble_cost_price.setState(!switch_enble_cost_price.getState(), false);
			}
		});
	}
}
