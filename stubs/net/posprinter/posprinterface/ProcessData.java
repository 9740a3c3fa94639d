// Stand-in for the posprinter SDK (net.posprinter, a vendor jar no registry serves): supplies the byte blocks of one print job.
package net.posprinter.posprinterface;

import java.util.List;

public interface ProcessData {
    List<byte[]> processDataBeforeSend();
}
