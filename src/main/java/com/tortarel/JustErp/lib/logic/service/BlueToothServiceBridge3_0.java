/*
 * Client-side handle for BlueToothService3_0. The constructor starts the service and subscribes
 * this object to EventBus. startDiscover and connect post instruction events (1 and 2) that the
 * service handles, and each BlueToothCallBackModel the service posts is forwarded on the main
 * thread to the registered callback. Call destroy when done; until then EventBus keeps this
 * object, and its context, referenced.
 */
package com.tortarel.JustErp.lib.logic.service;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import com.tortarel.JustErp.lib.utils.model.BlueToothCallBackModel;
import com.tortarel.JustErp.lib.utils.model.BlueToothServiceInstructModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BlueToothServiceBridge3_0 {

    Context context;
    BlueToothServiceCallBack blueToothServiceCallBack;

    public BlueToothServiceBridge3_0(Context context) {
        this.context = context;
        init();
        EventBus.getDefault().register(this);
    }

    /**
     * 启动蓝牙服务
     */
    private void init() {
        Intent intent = new Intent();
        intent.setClass(context, BlueToothService3_0.class);
        // Starting a service that already runs creates no second instance; it only calls
        // onStartCommand again.
        context.startService(intent);
    }

    /**
     * 启动扫描设备
     */
    public void startDiscover() {
        BlueToothServiceInstructModel blueToothServiceInstructModel = new BlueToothServiceInstructModel();
        blueToothServiceInstructModel.instruct = 1;
        // The service must already be created and registered for this post to be handled; a post
        // made before that reaches no subscriber.
        EventBus.getDefault().post(blueToothServiceInstructModel);
    }

    /**
     * 连接设备
     */
    public void connect(BluetoothDevice device) {
        BlueToothServiceInstructModel blueToothServiceInstructModel = new BlueToothServiceInstructModel();
        blueToothServiceInstructModel.instruct = 2;
        blueToothServiceInstructModel.bluetoothDevice = device;
        EventBus.getDefault().post(blueToothServiceInstructModel);
    }

    /**
     * 设置蓝牙服务回调
     */
    public void setBlueToothServiceCallBack(BlueToothServiceCallBack blueToothServiceCallBack) {
        // Passing null clears the callback, after which results are received and dropped.
        this.blueToothServiceCallBack = blueToothServiceCallBack;
    }

    /**
     * 接收蓝牙服务发送的回调结果
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BlueToothCallBackModel blueToothCallBackModel) {
        if (blueToothServiceCallBack!=null){
            blueToothServiceCallBack.onCallBack(blueToothCallBackModel);
        }

    }

    public void destroy() {
        // Only unsubscribes this bridge; the service keeps running.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 蓝牙服务回调的接口
     */
    public interface BlueToothServiceCallBack {
        void onCallBack(BlueToothCallBackModel blueToothCallBackModel);
    }
}
