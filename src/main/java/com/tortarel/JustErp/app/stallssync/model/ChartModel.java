/*
 * Holds chart series split into a daily list and a monthly list of ChartData. Each entry is keyed
 * by its dt value and keeps its purchase, sale and return figures as strings.
 */
package com.tortarel.JustErp.app.stallssync.model;

import java.util.ArrayList;

public class ChartModel {

    public ArrayList<ChartData> days_data;
    public ArrayList<ChartData> months_data;

    /**
     * A non-static inner class, so creating one with new needs an enclosing ChartModel instance.
     */
    public class ChartData {
        public String dt;
        public String purchase_amount;
        public String purchase_qty;
        public String purchase_num;
        public String sale_cnt;
        public String sale_qty;
        public String sale_amount;
        public String return_amount;
        public String return_qty;
        public String return_num;
        public String return_cnt;
    }
}
