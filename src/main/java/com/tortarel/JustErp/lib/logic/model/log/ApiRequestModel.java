/*
 * Holds one logged server call as a BaseModel record: the URL, its method names, the request and
 * response text, a success flag, and start and end times from the client plus start, end and
 * processing values from the server. Every value is a plain string or flag, filled either through
 * the full constructor or through the setters, with no parsing or checks.
 */
package com.tortarel.JustErp.lib.logic.model.log;

/**
 * One server request: what was sent and received, whether it succeeded, and the client and server times.
 */
public class ApiRequestModel extends BaseModel {
    private String url;
    private String url_method;
    private String method;
    private String request_data;
    private String response_data;
    private boolean success;
    /**
     * start_time and end_time hold whatever text the caller formatted; they are not parsed or
     * compared here.
     */
    private String start_time;
    private String end_time;
    /**
     * The three server_ values come from the caller; nothing here checks that server_end follows
     * server_start.
     */
    private String server_start;
    private String server_end;
    private String server_process;

    /**
     * Leaves every field null or false, for filling through the setters.
     */
    public ApiRequestModel() {
    }

    /**
     * success is a Boolean so a caller may pass null; urlMethod is stored as url_method and start
     * and end as start_time and end_time.
     */
    public ApiRequestModel(String url, String urlMethod, String method, String requestData, String responseData,
                           Boolean success, String start, String end, String server_start, String server_end,
                           String server_process) {
        this.url = url;
        this.url_method = urlMethod;
        this.method = method;
        this.request_data = requestData;
        this.response_data = responseData;
        // A null success counts as a failed call, and the null check means unboxing can never
        // throw here.
        this.success = success != null && success;
        this.start_time = start;
        this.end_time = end;
        this.server_start = server_start;
        this.server_end = server_end;
        this.server_process = server_process;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl_method() {
        return url_method;
    }

    public void setUrl_method(String url_method) {
        this.url_method = url_method;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getRequest_data() {
        return request_data;
    }

    public void setRequest_data(String request_data) {
        this.request_data = request_data;
    }

    public String getResponse_data() {
        return response_data;
    }

    public void setResponse_data(String response_data) {
        this.response_data = response_data;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getServer_start() {
        return server_start;
    }

    public void setServer_start(String server_start) {
        this.server_start = server_start;
    }

    public String getServer_end() {
        return server_end;
    }

    public void setServer_end(String server_end) {
        this.server_end = server_end;
    }

    public String getServer_process() {
        return server_process;
    }

    public void setServer_process(String server_process) {
        this.server_process = server_process;
    }
}
