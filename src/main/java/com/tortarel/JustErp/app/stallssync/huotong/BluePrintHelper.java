/*
 * Fetches a printer command string from the server for one or more orders and sends it,
 * GBK-encoded, to a Bluetooth printer. printOrder picks the server method, posts the request, and
 * hands the reply's "printCode" field to print on a new thread. print reads the printer's MAC
 * address from the activity settings, connects, writes the bytes and disconnects. The context is
 * cast to Activity and BaseActivity, so it must be a BaseActivity.
 */
package com.tortarel.JustErp.app.stallssync.huotong;

import android.app.Activity;
import android.content.Context;

import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.style.view.DialogWinow;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import zpSDK.zpSDK.zpBluetoothPrinter;

public class BluePrintHelper {
    private Context context;

    public BluePrintHelper(Context context) {
        this.context = context;
    }

    public void printOrder(String ioId, boolean isSale) {
        List<Object> parameters = new ArrayList<>();
        parameters.add(ioId);
        // The ioId goes to the server unchanged as the only parameter. For example, "1001" with
        // isSale true uses getPrintCode, and with isSale false uses getPrintCodeReturn.
        String method = isSale ? "getPrintCode" : "getPrintCodeReturn";
        //多个订单合并打印使用getPrintCodes
        method = ioId.contains(",") ? "getPrintCodes" : method;
        JustRequestUtil.post((Activity) context, "/app/storefront/bill/sale_new.aspx", method, parameters, new RequestCallBack<com.alibaba.fastjson.JSONObject>() {
            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject jsonObject, String encrypt) {
                if (jsonObject != null) {
                    final String printCode = jsonObject.getString("printCode");
                    // The connect and write run on their own thread, off the thread that runs this
                    // callback, so the failure toast in print is posted back with runOnUiThread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            print(printCode);
                        }
                    }).start();
                } else {
                    DialogWinow.showError((Activity) context, "打印指令为空");
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                DialogWinow.showError((Activity) context, msg);
            }
        });
    }

    private void print(String printCode) {
        BaseActivity baseActivity = (BaseActivity) context;
        // The stored setting is passed to connect as is.
        String mAdress = baseActivity.mSp.getJustSetting("BLUETH_PRINTER_MAC_ADDRESS");

        zpBluetoothPrinter printer = new zpBluetoothPrinter(context);
        boolean isConnected = printer.connect(mAdress);
        if (!isConnected) {
            ((BaseActivity) context).runOnUiThread(new Runnable() {
                public void run() {
                    ((BaseActivity) context).showToast("蓝牙连接失败");
                }
            });
        } else {
            try {
                // On an UnsupportedEncodingException the trace is printed, nothing is written, and
                // the disconnect below still runs.
                printer.Write(printCode.getBytes("GBK"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            printer.disconnect();
        }
    }
}
