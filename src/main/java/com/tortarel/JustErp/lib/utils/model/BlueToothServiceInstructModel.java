package com.tortarel.JustErp.lib.utils.model;

import android.bluetooth.BluetoothDevice;

/**
 * Instruction the bridge posts to the Bluetooth service (1 scan, 2 connect bluetoothDevice).
 */
public class BlueToothServiceInstructModel {
    public int instruct;
    public BluetoothDevice bluetoothDevice;
}
