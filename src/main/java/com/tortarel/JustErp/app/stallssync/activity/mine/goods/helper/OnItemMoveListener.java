package com.tortarel.JustErp.app.stallssync.activity.mine.goods.helper;

/**
 * Implemented by adapters that reorder their data when a dragged item crosses another.
 */
public interface OnItemMoveListener {
    /**
     * Item切换时触发
     *
     * @param fromPosition 来时位置
     * @param toPosition 去时位置
     */
    void onItemMove(int fromPosition, int toPosition);
}
