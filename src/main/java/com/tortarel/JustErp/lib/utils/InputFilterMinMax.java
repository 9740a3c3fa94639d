package com.tortarel.JustErp.lib.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Accepts an edit only when the resulting text is a whole number between min and max,
 * or one that further digits can still turn into such a number.
 */
public class InputFilterMinMax implements InputFilter {

    private final int min;
    private final int max;

    public InputFilterMinMax(String min, String max) {
        this.min = StringUtil.toInt(min);
        this.max = StringUtil.toInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        if (result.length() == 0) return null;
        try {
            int value = Integer.parseInt(result);
            if (canReach(value)) return null;
        } catch (NumberFormatException ignored) {
        }
        return "";
    }

    private boolean canReach(int value) {
        long low = value, high = value;
        if (value >= 0) {
            while (high < min) { low = low * 10; high = high * 10 + 9; }
            return low <= max;
        }
        while (low > max) { low = low * 10 - 9; high = high * 10; }
        return high >= min;
    }
}
