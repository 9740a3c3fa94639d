/*
 * Adds three crash fields to the shared BaseModel record, all plain strings passed through getters
 * and setters with no parsing or checks.
 */
package com.tortarel.JustErp.lib.logic.model.log;

/**
 * A crash or caught exception: time, message and stack trace.
 */
public class CrashModel extends BaseModel {
    /**
     * Holds the time as text in whatever format the caller chose.
     */
    private String crash_time;
    private String crash_message;
    private String crash_detail;

    public String getCrash_time() {
        return crash_time;
    }

    public void setCrash_time(String crash_time) {
        this.crash_time = crash_time;
    }

    public String getCrash_message() {
        return crash_message;
    }

    public void setCrash_message(String crash_message) {
        this.crash_message = crash_message;
    }

    public String getCrash_detail() {
        return crash_detail;
    }

    public void setCrash_detail(String crash_detail) {
        this.crash_detail = crash_detail;
    }
}
