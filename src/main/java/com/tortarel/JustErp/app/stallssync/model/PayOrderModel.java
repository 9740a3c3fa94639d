/*
 * Holds returned ids, a message text, print template settings, a copy count and a list of outstock
 * strings.
 */
package com.tortarel.JustErp.app.stallssync.model;

import java.util.ArrayList;

public class PayOrderModel {
    public String as_id; //退货id
    public String io_id; //转单号
    public String order_id; //转单号
    public String err_msg; //返回信息
    public int printTemplate;
    public int printAfterTemplate;
    public int copies;
    public ArrayList<String> outstock;
}
