/*
 * Declares a class with no fields or methods, so it holds no data.
 */
package com.tortarel.JustErp.app.stallssync.model;

public class BillItemBean {
}
