/*
 * Extends BaseModel with an event name, two free-text arguments and the time the event was
 * tracked; every field is a plain string with a getter and setter and no checks.
 */
package com.tortarel.JustErp.lib.logic.model.log;

/**
 * A tracked user event (e.g. a click) with its two arguments.
 */
public class TrackingModel extends BaseModel {
    private String event;
    /**
     * What the two arguments mean depends on event; either may stay null.
     */
    private String event_arg1;
    private String event_arg2;
    /**
     * Holds the time as text in the caller's format, not parsed here.
     */
    private String track_time;

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getEvent_arg1() {
        return event_arg1;
    }

    public void setEvent_arg1(String event_arg1) {
        this.event_arg1 = event_arg1;
    }

    public String getEvent_arg2() {
        return event_arg2;
    }

    public void setEvent_arg2(String event_arg2) {
        this.event_arg2 = event_arg2;
    }

    public String getTrack_time() {
        return track_time;
    }

    public void setTrack_time(String track_time) {
        this.track_time = track_time;
    }
}
