package com.tortarel.JustErp.lib.utils;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps at most intLength characters before the decimal point and decimalLength after it; the
 * extra characters typed are removed.
 */
public class FloatTextWatcher implements TextWatcher {

    private final int intLength;
    private final int decimalLength;

    public FloatTextWatcher(int intLength, int decimalLength) {
        this.intLength = intLength;
        this.decimalLength = decimalLength;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String str = s.toString();
        int dot = str.indexOf('.');
        int intEnd = dot < 0 ? str.length() : dot;
        if (intEnd > intLength) {
            s.delete(intLength, intEnd);
        } else if (dot >= 0 && str.length() - dot - 1 > decimalLength) {
            s.delete(dot + 1 + decimalLength, str.length());
        }
    }
}
