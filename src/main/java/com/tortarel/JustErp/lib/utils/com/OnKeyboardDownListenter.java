package com.tortarel.JustErp.lib.utils.com;

/**
 * Keys pressed on the web page's number keyboard.
 */
public interface OnKeyboardDownListenter {
    /**
     * A character key, "enter", or "sys_imm" (switch to the system keyboard).
     */
    void onKeyValue(String val);

    /**
     * The delete key.
     */
    void onKeyBack();
}
