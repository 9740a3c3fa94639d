/*
 * Serializable holder for one payment record with all fields public; money values such as payment
 * and amount are kept as text, not numbers.
 */
package com.tortarel.JustErp.app.stallssync.huotong.model;

import java.io.Serializable;

public class FlowModel implements Serializable {
    public int pay_id;
    public String so_id;
    public String o_id;
    public String as_id;
    public String outer_pay_id;
    public String status;
    public String payment;
    public int pay_type;
    public String amount;
    public String creator_name;
    public String ds;
    public String pay_date;
    public String remark;
    public Object shop_id;
    public boolean is_order_pay;
}
