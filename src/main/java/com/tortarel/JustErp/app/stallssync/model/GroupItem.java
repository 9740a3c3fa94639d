/*
 * Top-level row of an expandable multi-type list whose children are ChildItem rows. getLevel
 * always reports 0, and the view type comes from the type field, which defaults to 0. Each row
 * also carries a payload object and a second one, sale and return selection totals, and
 * isTop/isBottom flags.
 */
package com.tortarel.JustErp.app.stallssync.model;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class GroupItem extends AbstractExpandableItem<ChildItem> implements MultiItemEntity {
    public int checkQty = 0; //销售选中总数量
    public int checkReturnQty = 0;//退货选中数量
    public boolean isSelected; //判断选中
    private Object o; //商品信息对象
    private Object o2;
    private int type = 0;
    public boolean isTop = false;
    public boolean isBottom = false;


    @Override
    public int getLevel() {
        return 0;
    }

    public void setType(int type) {
        this.type = type;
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

    /**
     * Only passes the list to the superclass and adds nothing of its own.
     */
    @Override
    public void setSubItems(List<ChildItem> subItems) {
        super.setSubItems(subItems);

    }
}
