/*
 * Sends tracking events tagged with the page name fixed at construction. Each click call builds a
 * TrackingModel with the click event key, the page name as its first argument and the click name
 * as its second, then hands it to AsyncLogUtil.tracking.
 */
package com.tortarel.JustErp.lib.logic.model.log;

import com.tortarel.JustErp.lib.logic.util.AsyncLogUtil;
import com.tortarel.JustErp.lib.logic.util.JustTrackingKey;

/**
 * 埋点日志工具, 持有模块名
 */

public class TrackingDispatcher {


    private String pageName;

    public TrackingDispatcher(String pageName) {
        this.pageName = pageName;
    }

    /**
     * 点击事件埋点
     */
    public void addClickEvent(String clickName) {
        TrackingModel model = new TrackingModel();
        model.setEvent(JustTrackingKey.event_click);
        model.setEvent_arg1(pageName);
        model.setEvent_arg2(clickName);
        AsyncLogUtil.tracking(model);
    }


}
