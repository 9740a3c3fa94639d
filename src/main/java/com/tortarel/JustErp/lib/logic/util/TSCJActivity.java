/*
 * Keeps one Bluetooth RFCOMM link to a label printer. openport connects on a new thread, and only
 * after connect returns does it store the socket, its output stream and the address. Until a
 * connect succeeds, sendcommand and clearbuffer return false. A failed connect runs closeport to
 * clear both fields and then calls the listener's connectFail. closeport may be called at any
 * time, even with nothing open.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Link to a TSC Bluetooth label printer over the serial port profile (SPP): open a port to a MAC
 * address, send TSPL command bytes, close.
 */
public class TSCJActivity {

    /**
     * Service UUID passed to createRfcommSocketToServiceRecord; the printer must offer a service
     * under it.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private BluetoothSocket socket;
    private OutputStream outputStream;
    private String deviceAddress = "";

    public interface OnConnectedListener {
        void onConnect();

        void connectFail();
    }

    /**
     * Connects on a background thread (connect blocks); the listener is called on that thread.
     */
    public void openport(final String macAddress, final OnConnectedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // getDefaultAdapter returns null on a device without Bluetooth; the
                    // NullPointerException from the next line then ends in the catch like any
                    // other failure.
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    // An address that is not a valid MAC string makes getRemoteDevice throw, which
                    // also lands in the catch.
                    BluetoothDevice device = adapter.getRemoteDevice(macAddress);
                    // Discovery is cancelled before connecting because a running scan slows down
                    // the connect.
                    adapter.cancelDiscovery();
                    BluetoothSocket s = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    s.connect();
                    // Fields are assigned only after connect returns, so a socket that failed to
                    // connect is never stored.
                    socket = s;
                    outputStream = s.getOutputStream();
                    deviceAddress = macAddress;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Also closes and clears any socket left from an earlier successful openport,
                    // so a failed reconnect leaves the object disconnected.
                    closeport();
                    if (listener != null) {
                        listener.connectFail();
                    }
                    return;
                }
                if (listener != null) {
                    listener.onConnect();
                }
            }
        }).start();
    }

    public boolean isConnected() {
        // True only while a socket is stored and reports itself connected.
        return socket != null && socket.isConnected();
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    /**
     * Writes the bytes as given and flushes. Returns false when no port is open or the write
     * throws; the port is left open in both cases.
     */
    public boolean sendcommand(byte[] command) {
        if (outputStream == null) {
            return false;
        }
        try {
            outputStream.write(command);
            outputStream.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * TSPL CLS: clears the printer's image buffer before the next label.
     */
    public boolean clearbuffer() {
        // getBytes uses the default charset, and for this ASCII-only command that gives the ASCII
        // bytes.
        return sendcommand("CLS\r\n".getBytes());
    }

    public void closeport() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Fields are cleared even when close throws, so a later sendcommand returns false.
        socket = null;
        outputStream = null;
    }
}
