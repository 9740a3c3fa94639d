/*
 * Sends queued label print commands to a Bluetooth printer and reports the outcome. The startPrint
 * methods check that Bluetooth is on and that a printer address is stored, append the commands to
 * the shared queue and start the service. onHandleIntent then runs on the IntentService worker
 * thread, opens or reuses the connection held by printUtils for the stored address, and sends each
 * command as GBK bytes, removing it from the queue only after a successful send. Outcomes go to
 * the single static OnPrintEndListener and, for errors, out as a PRINT_RESULT broadcast. All state
 * is static and shared by every caller: the queue, printUtils, the listener, and isSkuPrint, which
 * picks the address key.
 */
package com.tortarel.JustErp.lib.logic.service;

import android.app.IntentService;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tortarel.JustErp.lib.logic.model.PrintResult;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.TSCJActivity;
import com.tortarel.JustErp.lib.utils.DebugLog;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.ToastUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * As an IntentService it handles start intents one at a time on a single worker thread and stops
 * itself once none remain.
 */
public class ServicesBlueThPrint extends IntentService {
    //标签堆积起来的打印
    public static List<String> printThList = java.util.Collections.synchronizedList(new java.util.ArrayList<String>());

    //实例化一个打印对象
    public static TSCJActivity printUtils = new TSCJActivity();

    //实体单据打印
    public static byte[] printBytes;

    /**
     * The only action onHandleIntent acts on; every start method sets it.
     */
    public static final String ACTION_PRINT = "print";

    //存储打印机蓝牙地址的配置键
    public static String MAC_ADDRESS = "BLUETH_PRINTER_MAC_ADDRESS";
    /**
     * Read instead of MAC_ADDRESS whenever isSkuPrint is true, both in checkBlueToothUsable and in
     * onHandleIntent.
     */
    public static String MAC_SKU_ADDRESS = "BLUETH_SKU_PRINTER_MAC_ADDRESS";

    /**
     * Static and sticky: once set, it selects the SKU printer address for all later prints until
     * setFinish resets it.
     */
    public static boolean isSkuPrint = false;

    /**
     * One listener for all callers; every callback site checks it for null, and setFinish clears
     * it after reporting the end.
     */
    public static OnPrintEndListener onPrintEndListener;

    /**
     * 打印状态回调
     */
    public interface OnPrintEndListener {
        /**
         * 打印结束
         */
        void onPrintEnd();

        /**
         * 未绑定蓝牙/蓝牙未打开
         *
         * @param reason : 0 : 蓝牙未开启  1 : 未绑定蓝牙
         */
        void onBluethClosedOrNoMacAddress(int reason);

        /**
         * 连接失败
         *
         * @param macAddress
         */
        void onConnectFail(String macAddress);

        /**
         * Called by connectAndPrint just before the port is opened.
         */
        void onStartConect();
    }

    /**
     * Nothing is queued when the check fails, so a rejected command is dropped rather than kept
     * for a later print.
     */
    public static void startPrint(Context context, String code) {
        if (checkBlueToothUsable(context)) {
            Intent intent = new Intent(context, ServicesBlueThPrint.class);
            intent.setAction(ACTION_PRINT);
            printThList.add(code);
            context.startService(intent);
        }
    }

    /**
     * Adds the strings in list order, so they print in that order behind anything already queued.
     */
    public static void startPrint(Context context, ArrayList<String> printStrArray) {
        if (checkBlueToothUsable(context)) {
            Intent intent = new Intent(context, ServicesBlueThPrint.class);
            intent.setAction(ACTION_PRINT);
            printThList.addAll(printStrArray);
            context.startService(intent);
        }
    }

    /**
     * Reason 0 covers both a device with no Bluetooth adapter (getDefaultAdapter returns null) and
     * a disabled adapter; reason 1 means the address under the current isSkuPrint key is empty.
     */
    public static boolean checkBlueToothUsable(Context context) {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            ToastUtil.getInstance().showToast("蓝牙没有开启，不能打印");
            if (onPrintEndListener != null)
                onPrintEndListener.onBluethClosedOrNoMacAddress(0);
            return false;
        } else {
            JustSP mSp = new JustSP(context);
            String macAddress = mSp.getJustSetting(isSkuPrint ? MAC_SKU_ADDRESS : MAC_ADDRESS);

            if (StringUtil.isEmpty(macAddress)) {
                ToastUtil.getInstance().showToast("没有绑定蓝牙打印机，不能打印");
                if (onPrintEndListener != null)
                    onPrintEndListener.onBluethClosedOrNoMacAddress(1);
                return false;
            }
        }
        return true;
    }

    /**
     * Skips the Bluetooth check and stores the bytes in printBytes; onHandleIntent only does work
     * when printThList has entries.
     */
    public static void startPrintByte(Context context, byte[] b) {
        Intent intent = new Intent(context, ServicesBlueThPrint.class);
        intent.setAction(ACTION_PRINT);
        printBytes = b;
        context.startService(intent);
    }

    /**
     * 检查打印机是否已连接
     *
     * @return 是否已连接
     */
    public static boolean connectionPrint(String macAddress) {
        // Reports only whether printUtils holds an open connection; macAddress is not compared
        // with the connected device.
        return printUtils.isConnected();
    }

    /**
     * 关闭连接
     */
    public static void closeport() {
        if (printUtils.isConnected()) {
            printUtils.closeport();
        }
    }

    public ServicesBlueThPrint() {
        // The name is given to the IntentService worker thread.
        super("ServicesPrint");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.e("onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.e("onDestroy");
    }

    @Override
    protected void onHandleIntent(Intent i) {
        DebugLog.e("onHandleIntent");
        JustSP mSp = new JustSP(getApplicationContext());
        // An empty queue makes the intent do nothing, for instance when an earlier intent already
        // printed everything queued before it.
        if (i != null && printThList.size() > 0) {
            String action = i.getAction();

            if (ACTION_PRINT.equals(action)) {

                // The key is read here on the worker thread, so a change to isSkuPrint after
                // startPrint affects which printer this intent uses.
                String macAddress = mSp.getJustSetting(isSkuPrint ? MAC_SKU_ADDRESS : MAC_ADDRESS);

                if (!StringUtil.isEmpty(macAddress)) {

                    if (printUtils.isConnected() || !StringUtil.isEmpty(macAddress)) {
                        int reCount = 0;
                        while (reCount < 3) {
                            try {
                                // With no open connection, connectAndPrint opens one and prints
                                // from its callback, so this intent ends here.
                                if (!printUtils.isConnected()) {
                                    connectAndPrint(macAddress);
                                    return;
                                }
                                if (printUtils.isConnected()) {
                                    // If the port is open to a different printer, e.g. the label
                                    // printer while isSkuPrint now selects the SKU key, it is
                                    // closed and reopened to the configured address.
                                    if (!printUtils.getDeviceAddress().equals(macAddress)) {
                                        printUtils.closeport();
                                        connectAndPrint(macAddress);
                                        return;
                                    } else {
                                        //正常打印
                                        while (printThList.size() > 0) {
                                            String printThCode = printThList.get(0);
                                            boolean success = printUtils.sendcommand(printThCode.getBytes("GBK"));
                                            if (!success) {
                                                reConnect(macAddress);
                                                return;
                                            } else {
                                                printThList.remove(0);
                                                printUtils.clearbuffer();
                                            }
                                            reCount = 0;
                                        }
                                        if (onPrintEndListener != null)
                                            onPrintEndListener.onPrintEnd();
                                        break;
                                    }
                                } else {
                                    reCount++;
                                    Thread.sleep(500);
                                    continue;
                                }
                            } catch (Exception e) {
                                // Any exception, including an unsupported GBK charset, is reported
                                // with its full stack trace as the broadcast message and status 0;
                                // the items not yet sent stay queued.
                                e.printStackTrace();
                                StringWriter info = new StringWriter();
                                PrintWriter printWriter = new PrintWriter(info, true);
                                e.printStackTrace(printWriter);

                                PrintResult pr = new PrintResult();
                                pr.setStatus(0);
                                pr.setMessage("蓝牙打印机连接错误：" + info.toString());
                                SendMsg(pr);
                                if (onPrintEndListener != null) {
                                    onPrintEndListener.onConnectFail(macAddress);
                                }
                                return;
                            }
                        }
                        if (reCount == 3) {
                            DebugLog.e("无法连接到打印机");
                            PrintResult pr = new PrintResult();
                            pr.setStatus(0);
                            pr.setMessage("无法连接到蓝牙打印机");
                            SendMsg(pr);

                            if (onPrintEndListener != null) {
                                onPrintEndListener.onConnectFail(macAddress);
                            }
                        }

                    } else {
                        PrintResult pr = new PrintResult();
                        pr.setStatus(0);
                        pr.setMessage("蓝牙打印机尚未设置，请到设置中去选择蓝牙打印机，或者先去配对。");
                        SendMsg(pr);
                        if (onPrintEndListener != null)
                            onPrintEndListener.onBluethClosedOrNoMacAddress(1);
                    }
                }
            }
        }
    }

    /**
     * 通知打印结束并重置打印状态
     */
    public static void setFinish() {
        if (onPrintEndListener != null) {
            onPrintEndListener.onPrintEnd();
            // Cleared after the call, so later prints report to no listener until a new one is
            // assigned.
            onPrintEndListener = null;
        }
        isSkuPrint = false;
    }

    /**
     * closeport normally leaves the printer disconnected, so the loop usually makes one pass.
     * count caps it at three. Each pass schedules connectAndPrint 200 ms later on a Timer thread.
     * A link that has already dropped makes no pass and is reopened at once.
     */
    public static void reConnect(final String macAddress) {
        int count = 0;
        while (printUtils.isConnected() && count < 3) {
            System.out.println("---------------" + count + "-------------");
            Log.d("count", "---------------" + count + "-------------");
            count++;
            printUtils.closeport();
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    connectAndPrint(macAddress);
                    this.cancel();
                }
            }, 200);
        }
        if (count == 0) {
            connectAndPrint(macAddress);
        }
    }

    /**
     * Opening is asynchronous. onConnect sends and removes queued items in order until the queue
     * is empty, then reports the end of printing. A failed send keeps its item first in the queue
     * and reports the connection failure.
     */
    public static void connectAndPrint(final String macAddress) {
        if (onPrintEndListener != null)
            onPrintEndListener.onStartConect();
        // After a fresh connection, printing happens only inside this callback.
        printUtils.openport(macAddress, new TSCJActivity.OnConnectedListener() {

            @Override
            public void onConnect() {
                while (printThList.size() > 0) {
                    String printThCode = printThList.get(0);
                    try {
                        if (!printUtils.sendcommand(printThCode.getBytes("GBK"))) {
                            if (onPrintEndListener != null)
                                onPrintEndListener.onConnectFail(macAddress);
                            return;
                        }
                        printThList.remove(0);
                        printUtils.clearbuffer();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                if (onPrintEndListener != null)
                    onPrintEndListener.onPrintEnd();
            }

            @Override
            public void connectFail() {
                if (onPrintEndListener != null)
                    onPrintEndListener.onConnectFail(macAddress);
                // showToast posts the toast to the main thread, so this thread ends here.
                ToastUtil.getInstance().showToast("蓝牙连接失败，请检查蓝牙设置是否正确");
            }
        });
    }

    public static void close() {
        // Unlike closeport, this also tolerates printUtils being null.
        if (printUtils != null) {
            if (printUtils.isConnected()) {
                printUtils.closeport();
            }
        }
    }

    public void SendMsg(PrintResult pr) {
        // Receivers read the message from the extra "result" and the status from the extra
        // "status"; every call in this class reports a failure with status 0.
        Intent it = new Intent("PRINT_RESULT");
        it.putExtra("result", pr.getMessage());
        it.putExtra("status", pr.getStatus());
        sendBroadcast(it);
    }

}
