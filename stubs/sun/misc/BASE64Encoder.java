// Stand-in for the JDK's old sun.misc.BASE64Encoder (gone from the class path of Java 9+; compiles only at -source 8, and nothing calls it).
package sun.misc;

import java.util.Base64;

public class BASE64Encoder {
    public String encode(byte[] data) {
        return Base64.getMimeEncoder().encodeToString(data);
    }
}
