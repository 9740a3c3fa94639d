// Stand-in for the JDK's old sun.misc.BASE64Decoder (gone from the class path of Java 9+; compiles only at -source 8, and nothing calls it).
package sun.misc;

import java.io.IOException;
import java.util.Base64;

public class BASE64Decoder {
    public byte[] decodeBuffer(String data) throws IOException {
        try {
            return Base64.getMimeDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
