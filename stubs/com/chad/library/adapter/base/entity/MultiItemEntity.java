// Stand-in for BaseRecyclerViewAdapterHelper 2.x as this app used it (not served by any registry): an item that names its view type and carries its data object.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();

    Object getData();

    void setData(Object o);
}
