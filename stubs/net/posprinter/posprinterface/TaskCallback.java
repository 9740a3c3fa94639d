// Stand-in for the posprinter SDK (net.posprinter, a vendor jar no registry serves): the answer to a printer task.
package net.posprinter.posprinterface;

public interface TaskCallback {
    void OnSucceed();

    void OnFailed();
}
