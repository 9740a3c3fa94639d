// Stand-in for the posprinter SDK (net.posprinter, a vendor jar no registry serves): text to the printer's GBK bytes.
package net.posprinter.utils;

import java.nio.charset.Charset;

public class StringUtils {
    public static byte[] strTobytes(String str) {
        return str.getBytes(Charset.forName("GBK"));
    }
}
