/*
 * Event carrying an integer index and an untyped payload; two constants name predefined index
 * values.
 */
package com.tortarel.JustErp.app.stallssync.model;

public class MessageEvent {
    public static final int NOTIFY_PEIDAN = 0x03;
    public static final int NOTIFY_PEIHUO = 0x04;
    public int eventIndex;
    public Object object;
}
