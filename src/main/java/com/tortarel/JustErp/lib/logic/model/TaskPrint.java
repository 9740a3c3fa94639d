package com.tortarel.JustErp.lib.logic.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A job for a network printer at ip:port: one printCode, or the parts in dataList sent together,
 * fillQty copies (one unless the caller sets it).
 */
public class TaskPrint {
    public String ip;
    public int port;
    public String printCode;
    public int fillQty = 1;
    public List<String> dataList = new ArrayList<>();
}
