// Stand-in for the posprinter SDK (net.posprinter, a vendor jar no registry serves): what PosprinterService's binder offers.
package net.posprinter.posprinterface;

public interface IMyBinder {
    void ConnectBtPort(String bluetoothAddress, TaskCallback callback);

    void DisconnectCurrentPort(TaskCallback callback);

    void WriteSendData(TaskCallback callback, ProcessData processData);
}
