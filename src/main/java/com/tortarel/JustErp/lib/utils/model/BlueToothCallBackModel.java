package com.tortarel.JustErp.lib.utils.model;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.util.List;

/**
 * State the Bluetooth service posts to its bridge: the step reached, the devices found and the
 * connected socket.
 */
public class BlueToothCallBackModel {
    public int state;
    public List<BluetoothDevice> deviceList;
    public BluetoothSocket socket;
}
