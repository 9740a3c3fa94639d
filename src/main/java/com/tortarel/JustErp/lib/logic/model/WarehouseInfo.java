package com.tortarel.JustErp.lib.logic.model;

/**
 * A warehouse from the login reply: name, id and list position.
 */
public class WarehouseInfo {
    public String Name;
    public int Wh_id;
    public int Index;
}
