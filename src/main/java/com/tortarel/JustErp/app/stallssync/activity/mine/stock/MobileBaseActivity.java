/*
 * Shared activity base that adds a back-button title bar, a single-shot location lookup reported
 * as a JSON-like string, and printing of text items by Bluetooth or a network printer.
 * setContentView also records the activity in mBaseActivity and applies status-bar and HideUtil
 * setup, so both run for any layout set through it. Location calls must go initLocation, then
 * listenerLocation, then start; startLocation does this in one step, and onPause unregisters and
 * stops the client. printItems chooses its path from the printType setting and ends with a toast
 * and playEnd on success.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine.stock;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.tortarel.JustErp.app.stallssync.R;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.TaskPrint;
import com.tortarel.JustErp.lib.logic.service.ServicesBlueThPrint;
import com.tortarel.JustErp.lib.logic.service.ServicesPrint;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ErrorInfoUtil;
import com.tortarel.JustErp.lib.utils.DebugLog;
import com.tortarel.JustErp.lib.utils.HideUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.LinkedList;
import java.util.List;

public class MobileBaseActivity extends BaseActivity implements AMapLocationListener {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Set in setContentView, so it stays null until a layout is set.
     */
    public MobileBaseActivity mBaseActivity;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        mBaseActivity = this;
        //沉浸式状态栏
        setStatusBar();
        HideUtil.init(this);
    }

    @Override
    public void initTitleLayout(String title) {
        View backView = findViewById(R.id.top_back_btn);
        if (backView != null) {
            // Back closes the screen with a slide-from-left transition; both views are optional
            // and skipped when the layout lacks them.
            backView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                    overridePendingTransition(R.anim.anim_from_left,
                            R.anim.anim_to_right);
                }
            });
        }

        TextView titleText = (TextView) findViewById(R.id.top_title);
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    //GPS
    private AMapLocationClient mLocationClient = null;
    /**
     * This first option object is replaced by initLocation, which builds its own before use.
     */
    private AMapLocationClientOption mLocationOption = new AMapLocationClientOption();


    /**
     * 初始化定位客户端及定位参数
     */
    public void initLocation() {
        //初始化定位
        if (mLocationClient != null) {
            // Any earlier client is destroyed before being replaced, since each startLocation call
            // builds a new one.
            mLocationClient.onDestroy();
        }
        mLocationClient = new AMapLocationClient(this);
        //声明AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置是否返回地址信息（默认返回地址信息）
        mLocationOption.setNeedAddress(true);
        // 设置是否只定位一次,默认为false
        mLocationOption.setOnceLocation(true);
        // 设置是否强制刷新WIFI，默认为强制刷新
        mLocationOption.setWifiActiveScan(true);
        // 设置是否允许模拟位置,默认为false，不允许模拟位置
        mLocationOption.setMockEnable(false);
        // 设置定位间隔,单位毫秒,默认为2000ms
        mLocationOption.setInterval(2000);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
    }

    /**
     * Needs mLocationClient from initLocation; if called before that, the client is null and this
     * call throws.
     */
    public void listenerLocation() {
        //设置定位回调监听
        mLocationClient.setLocationListener(this);
    }

    public void startLocation() {
        initLocation();
        listenerLocation();
        if (mLocationClient.isStarted()) {
            mLocationClient.stopLocation();

            DebugLog.e("do stop");
        }
        mLocationClient.startLocation();

        DebugLog.e("do start");
    }

    public void sendLocation(String result) {
        DebugLog.e(result);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The client exists only once initLocation has run, hence the null check.
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(this);
            mLocationClient.stopLocation();
        }
    }

    /**
     * Sets both focus flags together: true also makes the view focusable by touch, false removes
     * both.
     */
    public void setFocus(View currentEditText, boolean type) {
        if (currentEditText != null) {
            currentEditText.setFocusable(type);
            currentEditText.setFocusableInTouchMode(type);
        }
    }


    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Default reply, used when the callback gets a null location.
        String result = "{err_code:401, err_message:'未知的错误'}";
        if (amapLocation != null) {
            // Error code 0 is success: longitude goes in x, latitude in y, and the province uses
            // %S, so it is upper-cased. Any other code takes the failure branch.
            if (amapLocation.getErrorCode() == 0) {
                //可在其中解析amapLocation获取相应内容。
                result = String.format("{err_code:0, x:%s, y:%s, state:'%S', city:'%s',  district:'%s', address:'%s'}",

                        amapLocation.getLongitude(), amapLocation.getLatitude(),

                        amapLocation.getProvince(),
                        amapLocation.getCity(),
                        amapLocation.getDistrict(),

                        amapLocation.getAddress());
            } else {
                //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息，详见错误码表。
                Log.e("AmapError", "定位失败, 错误信息:" + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
                // Code and info are joined with no separator, so code 12 with info "abc" gives
                // "12abc".
                result = String.format("{err_code:401, err_message:'%s'}",
                        amapLocation.getErrorCode() + amapLocation.getErrorInfo());
            }

        }

        // Every path ends here, including the null case; sendLocation is public and only logs, so
        // a subclass can override it to use the result.
        sendLocation(result);
    }

    public void printItems(JSONArray items) {
        // Only printType "1" selects Bluetooth; any other value uses the network path.
        boolean bluePrint = mSp.getJustSetting("printType").equals("1");
        if (bluePrint) {
            // 蓝牙打印
            String printerMacAddress = mSp.getJustSetting("BLUETH_PRINTER_MAC_ADDRESS");
            if (!StringUtil.isEmpty(printerMacAddress)) {
                // Each item is sent to the Bluetooth service as its own print job.
                for (int i = 0; i < items.size(); i++) {
                    String printData = items.getString(i);
                    //发送打印命令到打印服务
                    ServicesBlueThPrint.startPrint(mBaseContext, printData);
                }
                showToast("发送成功！");
                playEnd();
            } else {
                showToast("使用蓝牙打印请先选择蓝牙打印地址");
            }
        } else {
            // 网络打印
            List<Object> ls = new LinkedList<Object>();
            // An empty parameter list is posted, and the handler reads the printer address from
            // the reply's ip field.
            WMSHttpUtil.postObject("/mobile/service/base/common.aspx", "GetPrintIp", ls, this, new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    try {
                        AjaxInfo jsonObj = (AjaxInfo) msg.obj;
                        if (jsonObj.IsSuccess) {
                            JSONObject obj = (JSONObject) jsonObj.Obj;
                            String ipResult = obj.getString("ip");
                            // Example: "host:9100" splits to ip "host" and port 9100, while a
                            // value with no colon gives one part and stops with a toast.
                            String arr[] = ipResult.split(":");
                            if (arr.length < 2) {
                                showToast("打印ip缺少端口号，请设置后进行打印。");
                                return;
                            }
                            TaskPrint tp = new TaskPrint();
                            tp.ip = arr[0];
                            tp.printCode = "";
                            tp.port = StringUtil.toInt(arr[1]);

                            // Unlike the Bluetooth path, all items go into one TaskPrint sent as a
                            // single job.
                            for (int i = 0; i < items.size(); i++) {
                                String printData = items.getString(i);
                                tp.dataList.add(printData);
                            }

                            // 发送服务打印命令
                            ServicesPrint.startPrint(mBaseContext, tp);
                            showToast("发送成功！");
                            playEnd();

                        } else {
                            DialogJst.showError(MobileBaseActivity.this, jsonObj.ErrorMsg, ErrorInfoUtil.LEVEL_ERROR);
                        }
                    } catch (Exception ex) {
                        DialogJst.showError(MobileBaseActivity.this, ex, ErrorInfoUtil.LEVEL_FATAL);
                    }
                }
            });
        }
    }


}
