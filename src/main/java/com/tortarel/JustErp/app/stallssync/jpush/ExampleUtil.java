package com.tortarel.JustErp.app.stallssync.jpush;

/**
 * Small helpers of the push code.
 */
public class ExampleUtil {
    /**
     * True for null, "" and blank text.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
