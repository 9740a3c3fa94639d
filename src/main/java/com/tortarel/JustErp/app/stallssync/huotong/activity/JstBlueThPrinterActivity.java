/*
 * Lets the user pick the Bluetooth printer from the paired devices and saves the choice in app
 * settings. Each time the screen resumes it checks that Bluetooth is on. If it is, it lists the
 * bonded devices after a short delay, marks the one whose address matches the saved printer
 * address, and starts discovery, which onDestroy cancels. Tapping a row saves that device's MAC
 * address. The checkbox stores a one-to-one printing flag, and the title-bar text opens print
 * template setup.
 */
package com.tortarel.JustErp.app.stallssync.huotong.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.app.stallssync.huotong.adapter.ErpSettingAdapter;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.model.NavInfo;
import com.tortarel.JustErp.lib.utils.ActivityManagerTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JstBlueThPrinterActivity extends BaseActivity {

	private BluetoothAdapter mBluetoothAdapter;
	private ListView mListView;// 列表
	private List<NavInfo> menuList = new ArrayList<NavInfo>();// 列表数据集
	private TextView titleTxt;// 标题
	private ErpSettingAdapter menuAdapter;
	private String printerMacAddress;
	/**
	 * Maps MAC address to device name for devices already added to menuList, so repeated onResume
	 * runs don't add the same paired printer twice.
	 */
	private Map<String, String> data = new HashMap<String, String>();
	private CheckBox mCheckBox;
	private TextView rightText;
	private View backBtn;// 返回按钮
	/**
	 * Set once the enable prompt is launched, so returning with Bluetooth still off does not open
	 * the prompt again.
	 */
	private boolean mEnableRequested;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blueth_result_list);
		ActivityManagerTool.getActivityManager().add(this);
		initComponse();
		initValue();
	}

	/** 初始化组件 */
	private void initComponse() {
		mListView = (ListView) findViewById(R.id.phone_menu_list);
		backBtn = findViewById(R.id.top_back_btn);
		titleTxt = (TextView) findViewById(R.id.top_title);
		mCheckBox = (CheckBox) findViewById(R.id.phone_blueth_checkBox);
		backBtn.setOnClickListener(btnClick);
		mListView.setOnItemClickListener(itemClick);
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// Stored as the string "true" or "false"; initValue compares the stored value
					// against "true" when the screen opens.
					mSp.addJustSetting("BLUETH_PRINTER_ONE_TO_ONE", "true");
				} else {
					mSp.addJustSetting("BLUETH_PRINTER_ONE_TO_ONE", "false");
				}
			}
		});
		rightText = (TextView) findViewById(R.id.right_title_text_view);
		rightText.setText("模板配置");
	}

	/** 初始化值 */
	private void initValue() {
		menuAdapter = new ErpSettingAdapter(mBaseContext,
				menuList);
		mListView.setAdapter(menuAdapter);
		titleTxt.setText("选择蓝牙打印机");
		menuAdapter = new ErpSettingAdapter(mBaseContext,
				menuList);
		mListView.setAdapter(menuAdapter);
		printerMacAddress = mSp.getJustSetting("BLUETH_PRINTER_MAC_ADDRESS");
		// The listener is already attached, so setChecked writes the flag back whenever it changes
		// the box state; a stored "true" is saved again as "true".
		if (mSp.getJustSetting("BLUETH_PRINTER_ONE_TO_ONE").equals("true")) {
			mCheckBox.setChecked(true);
		} else {
			mCheckBox.setChecked(false);
		}
		rightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(JstBlueThPrinterActivity.this,
						PrintModelSetActivity.class);
				startActivityAni(intent);
			}
		});
	}

	/**
	 * Starts a scan for nearby devices; onDestroy cancels it if it is still running.
	 */
	private void searchBth() {
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		mBluetoothAdapter.startDiscovery();
	}

	private void initBlueTh() {
		Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
		Iterator<BluetoothDevice> it;
		// With no bonded devices the list stays empty and no discovery is started.
		if (devices.size() > 0) {
			for (it = devices.iterator(); it.hasNext();) {
				BluetoothDevice device = (BluetoothDevice) it.next();
				String mac = device.getAddress();
				if (!data.containsKey(mac)) {
					NavInfo nav = new NavInfo();
					nav.setText(device.getName());
					nav.setValue(device.getAddress());
					// Preselects the printer saved by an earlier item click, matched by MAC
					// address.
					if (device.getAddress().equals(printerMacAddress)) {
						nav.setSelected(true);
					}
					data.put(mac, device.getName());
					menuList.add(nav);
				}
			}
			menuAdapter.changeListData(menuList);
			searchBth();
		}

	}

	public BluetoothAdapter getmBluetoothAdapter() {
		return mBluetoothAdapter;
	}

	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> groupView, View view, int postion,
				long id) {
			// 取消所有选中项
			for (Iterator<NavInfo> iterator = menuList.iterator(); iterator
					.hasNext();) {
				NavInfo info = (NavInfo) iterator.next();
				info.setSelected(false);
			}
			// Only one row stays selected: the loop above clears every flag, then the tapped row's
			// value (its MAC) is saved as the printer address and marked.
			NavInfo info = menuList.get(postion);
			mSp.addJustSetting("BLUETH_PRINTER_MAC_ADDRESS", info.getValue());
			info.setSelected(true);
			menuAdapter.changeListData(menuList);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBluetoothAdapter != null) {
			boolean isDis = mBluetoothAdapter.isDiscovering();
			if (isDis) {
				mBluetoothAdapter.cancelDiscovery();
			}
		}
	}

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
	protected void onResume() {
		super.onResume();
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// While Bluetooth is off, the system enable prompt is shown once. When the user returns,
		// onResume runs again and builds the list if Bluetooth is now on.
		if (!mBluetoothAdapter.isEnabled()) {
			if (!mEnableRequested) {
				mEnableRequested = true;
				// 请求激活蓝牙
				Intent enabler = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivity(enabler);
			}
		} else {
			// Cleared so that if Bluetooth is switched off again later, the next resume prompts
			// once more.
			mEnableRequested = false;
			showToastNoSound("蓝牙正在检测已配对的设备，请确保您的打印是否配对！");
			// Bonded devices are read 500 ms after the toast, on the main thread, through
			// initBlueTh.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					initBlueTh();
				}
			}, 500);

		}
	}

}
