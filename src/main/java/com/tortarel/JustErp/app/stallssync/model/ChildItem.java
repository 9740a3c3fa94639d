/*
 * Second-level row of an expandable multi-type list. getLevel always reports 1, and the view type
 * comes from the type field. Each row carries an arbitrary payload object plus a second one,
 * separate sale and return selection flags and quantities, and a back-reference to its GroupItem,
 * which is null until setParentItem is called.
 */
package com.tortarel.JustErp.app.stallssync.model;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

public class ChildItem extends AbstractExpandableItem implements MultiItemEntity {
    public String i_id;//商品编码
    public String sku_id;//条码
    public boolean isSelected;
    public boolean isSelected2; //	判断选中
    private Object o; //商品信息对象
    private Object o2;
    /**
     * Returned by getItemType; it defaults to 1, whereas GroupItem's type defaults to 0, so the
     * two row kinds differ unless setType changes them.
     */
    private int type = 1;
    public boolean isChecked = false; //销售选中
    public boolean isReturnChecked = false;//退货选中
    public int checkQty = 0; //销售选中数量
    public int checkReturnQty = 0;//退货选中数量
    public boolean isAll = false;
    private GroupItem parentItem;
    public boolean isBottom;

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getLevel() {
        return 1;
    }

    @Override
    public int getItemType() {
        return type;
    }

    @Override
    public Object getData() {
        return o;
    }

    @Override
    public void setData(Object o) {
        this.o = o;
    }

    public void setO2(Object o2) {
        this.o2 = o2;
    }

    public Object getO2() {
        return o2;
    }

    public void setParentItem(GroupItem parentItem) {
        this.parentItem = parentItem;
    }

    public GroupItem getParentItem() {
        return parentItem;
    }
}
