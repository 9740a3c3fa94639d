package com.tortarel.JustErp.lib.logic.model;

/**
 * EventBus event for the debug overlay (AppConfig.SHOW_DEBUG): a request as sent (empty response)
 * or a response as received.
 */
public class NetWorkEvent {
    private String url;
    private String method;
    private String args;
    private String response;

    public NetWorkEvent(String url, String method, String args, String response) {
        this.url = url;
        this.method = method;
        this.args = args;
        this.response = response;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public String getArgs() {
        return args;
    }

    public String getResponse() {
        return response;
    }
}
