package com.renrira.ssms.model;

import com.google.gson.JsonElement;

/**
 * The server's answer envelope: status, a message for the user and the call's data.
 */
public class ZResponse {

    private boolean status;
    private String message;
    private JsonElement data;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public JsonElement getData() {
        return data;
    }
}
