/*
 * Extends the shared BaseModel record with the login time and a device uuid, both stored as the
 * text given.
 */
package com.tortarel.JustErp.lib.logic.model.log;

/**
 * A start (login) of the app.
 */
public class StartModel extends BaseModel {
    private String login_time;
    /**
     * Kept separate from the inherited device_id; both may be set.
     */
    private String device_uuid;

    public String getLogin_time() {
        return login_time;
    }

    public void setLogin_time(String login_time) {
        this.login_time = login_time;
    }

    public String getDevice_uuid() {
        return device_uuid;
    }

    public void setDevice_uuid(String device_uuid) {
        this.device_uuid = device_uuid;
    }
}
