package com.tortarel.JustErp.lib.logic.model;

/**
 * Outcome of a print job, broadcast as PRINT_RESULT (status and message).
 */
public class PrintResult {
    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
