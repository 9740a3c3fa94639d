/*
 * An enum with three constants, each carrying an int: None=0, Compact=1, Paper=2.
 */
package com.tortarel.JustErp.lib.logic.model;

public enum  PickType {
    /// <summary>
    /// 紧凑型(大箱),不打单拣货
    /// </summary>
    Compact(1),
    /// <summary>
    /// 长纸型(小箱套红)
    /// </summary>
    Paper(2),

    /// <summary>
    /// 未定义
    /// </summary>
    None(0);

    private int value = 0;

    private PickType(int value) {
        this.value = value;
    }

    /**
     * Overloads the built-in valueOf(String). Any int other than 1 or 2 maps to None.
     */
    public static PickType valueOf(int value) {
        switch (value) {
            case 0:
                return None;
            case 1:
                return Compact;
            case 2:
                return Paper;
            default:
                return None;
        }
    }

    public int getValue() {
        return value;
    }

    /**
     * This changes the value held by a shared enum constant for every user of it. valueOf(int)
     * still matches the original fixed numbers.
     */
    public void setValue(int value) {
        this.value = value;
    }


}
