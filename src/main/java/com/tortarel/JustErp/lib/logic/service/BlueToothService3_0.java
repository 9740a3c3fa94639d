/*
 * Background service that scans for classic Bluetooth devices and opens an RFCOMM socket to one,
 * driven entirely through EventBus. Instructions arrive as BlueToothServiceInstructModel events on
 * the main thread (1 scan, 2 connect). Progress goes back as the single shared
 * BlueToothCallBackModel, whose state goes 1 scanning, 2 scan done with the device list, 3
 * connecting, 4 connected with the socket, 6 connect failed. Found devices collect in deviceList
 * through a receiver registered on the first scan, and connecting runs on a ClientThread, so
 * states 3, 4 and 6 are posted from that worker.
 */
package com.tortarel.JustErp.lib.logic.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

import com.tortarel.JustErp.lib.utils.com.ToastUtil;
import com.tortarel.JustErp.lib.utils.model.BlueToothCallBackModel;
import com.tortarel.JustErp.lib.utils.model.BlueToothServiceInstructModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BlueToothService3_0 extends Service {

    /**
     * Created once and reused for every post, so subscribers receive the same object each time and
     * see its fields overwritten by later states.
     */
    private BlueToothCallBackModel blueToothCallBackModel;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Devices from all scans, kept once per address by BluetoothReceiver; nothing here clears it,
     * so a later scan also reports devices found earlier.
     */
    private List<BluetoothDevice> deviceList = new ArrayList<>();
    private BluetoothDevice mDevice;
    /**
     * Created in onCreate and replaced in connectDevice after it has run, since a Thread can be
     * started only once.
     */
    private ClientThread clientThread;
    /**
     * Written by ClientThread; set back to null after a failed connect.
     */
    private BluetoothSocket socket = null;
    /**
     * Registered on the first scan only and unregistered in onDestroy.
     */
    private BluetoothReceiver br2;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (blueToothCallBackModel == null) {
            blueToothCallBackModel = new BlueToothCallBackModel();
        }
        if (clientThread == null){
            clientThread = new ClientThread();
        }
        // Registration is what lets onMessageEvent receive the bridge's instructions; onDestroy
        // undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent
        // itself carries nothing used here.
        return START_STICKY;
    }

    private void initBluetoothAdapter() {
        bluetoothAdapter = getBluetoothAdapter();
    }

    /**
     * Return a Bluetooth adapter instance.
     */
    @SuppressLint("NewApi")
    private BluetoothAdapter getBluetoothAdapter() {
        // 检查是否支持BLE协议
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            ToastUtil.getInstance().showToast("当前设备不支持BLE协议");
            // A null return makes initBluetoothAdapter store null, so startDiscover stops after
            // the toast.
            return null;
        }
        // 获取 BluetoothAdapter.
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            ToastUtil.getInstance().showToast("蓝牙服务无法开启！");
            return null;
        }
        // Assigns the field here as well; initBluetoothAdapter then stores the same return value.
        bluetoothAdapter = bluetoothManager.getAdapter();
        // 检查是否支持蓝牙
        if (bluetoothAdapter == null) {
            ToastUtil.getInstance().showToast("手机不支持蓝牙！");
            return null;
        }
        return bluetoothAdapter;
    }

    /**
     * 开启扫描设备
     */
    public void startDiscover() {
        // The adapter is fetched again on every scan, so an unsupported device shows its toast
        // each time.
        initBluetoothAdapter();
        if (bluetoothAdapter != null) {
            // The first scan registers the receiver; onDestroy unregisters it.
            bluetoothAdapter.startDiscovery();
            // 注册广播
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            if (br2 == null) {
                br2 = new BluetoothReceiver();
                registerReceiver(br2, filter);
            }
            // State 1 tells subscribers the scan has begun.
            blueToothCallBackModel.state = 1;
            postBlueToothCallBackModel();
            //设置10秒超时
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 10000 ms after each scan start, so two scans started close together
                    // each post their own state 2; the Handler uses the calling thread's Looper,
                    // the main one when called from onMessageEvent, and a thread without a Looper
                    // would fail at new Handler().
                    bluetoothAdapter.cancelDiscovery();
                    blueToothCallBackModel.state = 2;
                    // Hands over the live list rather than a copy, so devices the receiver adds
                    // later show up in the list subscribers already hold.
                    blueToothCallBackModel.deviceList = deviceList;
                    postBlueToothCallBackModel();
                }
            }, 10000);

        }
    }

    /**
     * 连接指定设备
     */
    public void connectDevice(BluetoothDevice device) {
        // Keeps the last requested device; a null device is not checked before the worker uses it.
        this.mDevice = device;
        //1.连接建立前的准备工作
        blueToothCallBackModel.state = 3;
        postBlueToothCallBackModel();
        //2.连接蓝牙
        // 线程只能启动一次，已启动过则换新线程
        if (clientThread.getState() != Thread.State.NEW) {
            clientThread = new ClientThread();
        }
        clientThread.setDevice(mDevice);
        // Returns at once; state 4 or 6 follows later from the worker thread.
        clientThread.start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BlueToothServiceInstructModel instructModel) {
        // Instruct values other than 1 and 2 are ignored.
        switch (instructModel.instruct) {
            case 1:
                //开启扫描
                startDiscover();
                break;
            case 2:
                //连接设备
                connectDevice(instructModel.bluetoothDevice);
                break;
        }
    }


    /**
     * 发送数据回调结果
     */
    public void postBlueToothCallBackModel() {
        // Posts on the caller's thread; EventBus delivers to MAIN-mode subscribers such as the
        // bridge on the main thread, so posts from ClientThread still reach them there.
        EventBus.getDefault().post(blueToothCallBackModel);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops further instructions; a running ClientThread or a pending scan timeout is not
        // cancelled here and may still post.
        EventBus.getDefault().unregister(this);
        if (br2 != null) {
            unregisterReceiver(br2);
        }
    }

    // 广播接收器
    private class BluetoothReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            //获取蓝牙设备
            //判断是否搜寻到了新设备，如果是则将设备添加到列表中
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Linear match on MAC address keeps each device once; a device reported twice in
                // one scan is added only the first time.
                for (int i = 0; i < deviceList.size(); i++) {
                    //遍历查询是否已经存在相同的蓝牙设备，存在则直接返回
                    if (deviceList.get(i).getAddress().equals(device.getAddress())) {
                        return;
                    }
                }
                deviceList.add(device);
            }
        }
    }

    /**
     * One-shot worker that connects to the device given through setDevice, which must be set
     * before start because run dereferences it.
     */
    class ClientThread extends Thread {
        BluetoothDevice device;

        public void setDevice(BluetoothDevice device) {
            this.device = device;
        }

        @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        @Override
        public void run() {
            super.run();
            try {
                // Uses the standard Serial Port Profile UUID, so the target has to offer that
                // service; the socket goes into the service's field, not a local.
                socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                /*建立正在建立蓝牙连接*/
                blueToothCallBackModel.state = 3;
                postBlueToothCallBackModel();
                // Blocks until the link is up or IOException is thrown; running on ClientThread
                // keeps the main thread free meanwhile.
                socket.connect();
                // If connect returns without a connected socket, no further state is posted.
                if (socket.isConnected()){
                    blueToothCallBackModel.state = 4;
                    // Subscribers receive the open socket; this service does not close it on
                    // success or in onDestroy.
                    blueToothCallBackModel.socket = socket;
                    postBlueToothCallBackModel();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // State 6 reports the failure, then the socket is closed and the field cleared so
                // no half-open socket is kept.
                blueToothCallBackModel.state = 6;
                postBlueToothCallBackModel();
                try {
                    if (socket != null) {
                        socket.close();
                    }
                    socket = null;
                } catch (IOException e1) {
                    // A failure while closing is only printed; the field is left as it was.
                    e1.printStackTrace();
                }
            }
        }
    }
}
