/*
 * Serializable printer entry; text fields default to empty strings, type to "order_order" and
 * sub_type to "bill", while id and ptid start at 0.
 */
package com.tortarel.JustErp.app.stallssync.model;

import java.io.Serializable;

public class PrintMachineModel implements Serializable {
    public int id;
    public int ptid;
    public String name = "";
    public String ip = "";
    public String printer = ""; //手机打印机名称
    public String type = "order_order";//默认销售单打印机
    public String sub_type = "bill";//固定值
    public String jht_custom_info = "";//手机打印机对象
}
