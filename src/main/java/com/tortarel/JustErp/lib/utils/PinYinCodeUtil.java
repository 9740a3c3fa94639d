package com.tortarel.JustErp.lib.utils;

import java.nio.charset.Charset;

/**
 * Pinyin initials of Chinese text, found from the GB2312 position of each character (the 3755
 * common characters of GB2312 level 1 are sorted by pinyin).
 */
public class PinYinCodeUtil {

    private static final Charset GB2312 = Charset.forName("GB2312");
    /** First GB2312 area-position code of each initial, and the end of level 1. */
    private static final int[] SEC_POS = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
            3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    private static final char[] LETTERS = "abcdefghjklmnopqrstwxyz".toCharArray();

    /**
     * The lower-case pinyin initial of each Chinese character; other characters are kept.
     * For example "张三abc" gives "zsabc".
     */
    public static String getPinYinHeadChar(String str) {
        if (str == null) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            char initial = initialOf(c);
            sb.append(initial != 0 ? initial : c);
        }
        return sb.toString();
    }

    /**
     * Mnemonic code: the upper-case initials of the Chinese characters plus the letters and digits,
     * at most maxLength characters. For example "广州服装2店" gives "GZFZ2D".
     */
    public static String getConvertCode(String str, int maxLength) {
        if (str == null) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length() && sb.length() < maxLength; i++) {
            char c = str.charAt(i);
            char initial = initialOf(c);
            if (initial != 0) {
                sb.append(initial);
            } else if (c < 128 && Character.isLetterOrDigit(c)) {
                sb.append(c);
            }
        }
        return sb.toString().toUpperCase();
    }

    private static char initialOf(char c) {
        if (c < 128) return 0;
        byte[] bytes = String.valueOf(c).getBytes(GB2312);
        if (bytes.length != 2) return 0;
        int code = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
        for (int i = 0; i < LETTERS.length; i++) {
            if (code >= SEC_POS[i] && code < SEC_POS[i + 1]) {
                return LETTERS[i];
            }
        }
        return 0;
    }
}
