/*
 * Holds a supplier entry. name starts empty rather than null, and isSelected starts false.
 */
package com.tortarel.JustErp.app.stallssync.model;

import java.io.Serializable;

/**
 * 供应商类
 *
 */
public class SupplierModel implements Serializable{

    public String id;
    public String supplier_id;
    public String name ="";
    public boolean isSelected;
    public String group;


}
