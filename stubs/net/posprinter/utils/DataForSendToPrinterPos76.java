// Stand-in for the posprinter SDK (net.posprinter, a vendor jar no registry serves): ESC/POS commands of the 76 mm printer.
package net.posprinter.utils;

public class DataForSendToPrinterPos76 {
    /** LF: prints the buffer and feeds one line. */
    public static byte[] printAndFeedLine() {
        return new byte[]{0x0A};
    }
}
