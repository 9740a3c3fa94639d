/*
 * Name and pt_id pair, both defaulting to empty strings.
 */
package com.tortarel.JustErp.app.stallssync.model;

public class PrintModel {
    public String name = "";
    public String pt_id = "";
}
