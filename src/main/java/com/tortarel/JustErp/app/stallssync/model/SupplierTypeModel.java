/*
 * Holds a selectable supplier type name, with isSelected starting false.
 */
package com.tortarel.JustErp.app.stallssync.model;

/**
 * 供应商类型
 */
public class SupplierTypeModel {

    public boolean isSelected;
    public String name;

}
