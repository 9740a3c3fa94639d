// Stand-in for the zpSDK label printer SDK (zpSDK.zpSDK, a vendor jar no registry serves): a Bluetooth printer that keeps the bytes it is sent.
package zpSDK.zpSDK;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class zpBluetoothPrinter {
    /** What each printer (by Bluetooth address) was sent, write by write, in order. */
    public static final Map<String, List<byte[]>> PRINTED = Collections.synchronizedMap(new LinkedHashMap<String, List<byte[]>>());

    private String mConnected;

    public zpBluetoothPrinter(Context context) {
    }

    /** True for a device bonded with this phone's Bluetooth adapter. */
    public boolean connect(String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(address))
            return false;
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            if (device.getAddress().equalsIgnoreCase(address)) {
                mConnected = device.getAddress();
                return true;
            }
        }
        return false;
    }

    public boolean Write(byte[] data) {
        if (mConnected == null)
            return false;
        List<byte[]> sent = PRINTED.get(mConnected);
        if (sent == null) {
            sent = Collections.synchronizedList(new ArrayList<byte[]>());
            PRINTED.put(mConnected, sent);
        }
        sent.add(data.clone());
        return true;
    }

    public void disconnect() {
        mConnected = null;
    }
}
