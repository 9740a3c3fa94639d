/*
 * Plain holder of four log lists, one per kind. Each list has a getter and a setter, so a
 * bean-based JSON writer sees them as the properties loginLogs, crashLogs, requestLogs and
 * trackingLogs.
 */
package com.tortarel.JustErp.lib.logic.model;

import com.tortarel.JustErp.lib.logic.model.log.ApiRequestModel;
import com.tortarel.JustErp.lib.logic.model.log.CrashModel;
import com.tortarel.JustErp.lib.logic.model.log.StartModel;
import com.tortarel.JustErp.lib.logic.model.log.TrackingModel;

import java.util.List;

/**
 * One upload of stored logs (addAppLogs), grouped by kind; sent as JSON.
 */
public class LogArg {
    /**
     * A list that is never set stays null; nothing here defaults it to an empty list.
     */
    private List<StartModel> loginLogs;
    private List<CrashModel> crashLogs;
    private List<ApiRequestModel> requestLogs;
    private List<TrackingModel> trackingLogs;

    public List<StartModel> getLoginLogs() {
        return loginLogs;
    }

    public void setLoginLogs(List<StartModel> loginLogs) {
        this.loginLogs = loginLogs;
    }

    public List<CrashModel> getCrashLogs() {
        return crashLogs;
    }

    public void setCrashLogs(List<CrashModel> crashLogs) {
        this.crashLogs = crashLogs;
    }

    public List<ApiRequestModel> getRequestLogs() {
        return requestLogs;
    }

    public void setRequestLogs(List<ApiRequestModel> requestLogs) {
        this.requestLogs = requestLogs;
    }

    public List<TrackingModel> getTrackingLogs() {
        return trackingLogs;
    }

    public void setTrackingLogs(List<TrackingModel> trackingLogs) {
        this.trackingLogs = trackingLogs;
    }
}
