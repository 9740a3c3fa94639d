package com.tortarel.JustErp.lib.logic.model;

/**
 * A network printer from the PrinterSetting config: its type key, address and service id.
 */
public class PrintInfo {
    public String PrintType;
    public String Text;
    public String Ip;
    public int Port;
    public int ServiseKey;
}
