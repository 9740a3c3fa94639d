/*
 * Callbacks a view holder receives when a drag of its item starts and ends.
 */
package com.tortarel.JustErp.app.stallssync.activity.mine.goods.helper;

public interface OnDragVHListener {
    /**
     * Item被选中时触发
     */
    void onItemSelected();

    /**
     * Item手指松开，动画结束后触发
     */
    void onItemFinish();
}
