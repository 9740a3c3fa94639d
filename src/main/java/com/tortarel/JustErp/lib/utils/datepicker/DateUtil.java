package com.tortarel.JustErp.lib.utils.datepicker;

/**
 * Date helpers of the date picker.
 */
public class DateUtil {

    /**
     * The current time in milliseconds, as text; used as a unique file key.
     */
    public static String timeStamp() {
        return String.valueOf(System.currentTimeMillis());
    }
}
