// Stand-in for the posprinter SDK (net.posprinter, a vendor jar no registry serves): a bound service whose printer keeps the bytes it is sent.
package net.posprinter.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import net.posprinter.posprinterface.IMyBinder;
import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.TaskCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Connecting only checks the address against the adapter's bonded devices and opens no socket;
 * each write appends the job's blocks to the static PRINTED under the connected address, and every
 * callback runs synchronously on the calling thread.
 */
public class PosprinterService extends Service {
    /** What each printer (by Bluetooth address) was sent, block by block, in order. */
    public static final Map<String, List<byte[]>> PRINTED = Collections.synchronizedMap(new LinkedHashMap<String, List<byte[]>>());

    private final PrinterBinder mBinder = new PrinterBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public static class PrinterBinder extends Binder implements IMyBinder {
        private String mConnected;

        /** Succeeds for a device bonded with this phone's Bluetooth adapter. */
        @Override
        public void ConnectBtPort(String bluetoothAddress, TaskCallback callback) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null && adapter.isEnabled() && BluetoothAdapter.checkBluetoothAddress(bluetoothAddress)) {
                for (BluetoothDevice device : adapter.getBondedDevices()) {
                    if (device.getAddress().equalsIgnoreCase(bluetoothAddress)) {
                        mConnected = device.getAddress();
                        callback.OnSucceed();
                        return;
                    }
                }
            }
            callback.OnFailed();
        }

        @Override
        public void DisconnectCurrentPort(TaskCallback callback) {
            if (mConnected == null) {
                callback.OnFailed();
                return;
            }
            mConnected = null;
            callback.OnSucceed();
        }

        @Override
        public void WriteSendData(TaskCallback callback, ProcessData processData) {
            if (mConnected == null) {
                callback.OnFailed();
                return;
            }
            List<byte[]> sent = PRINTED.get(mConnected);
            if (sent == null) {
                sent = Collections.synchronizedList(new ArrayList<byte[]>());
                PRINTED.put(mConnected, sent);
            }
            sent.addAll(processData.processDataBeforeSend());
            callback.OnSucceed();
        }
    }
}
