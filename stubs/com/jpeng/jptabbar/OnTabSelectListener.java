// Stand-in for JPTabBar (not served by any registry): told of tab selection and long presses; onInterruptSelect returning true stops the selection.
package com.jpeng.jptabbar;

public interface OnTabSelectListener {
    void onTabSelect(int index);

    boolean onInterruptSelect(int index);

    void onTabLongSelect(int index);
}
