/*
 * Callback interface through which an untyped object is handed to a listener.
 */
package com.tortarel.JustErp.app.stallssync.model;

public interface OnNotifyObjectListener {

    void onNotifyObject(Object object);

}
