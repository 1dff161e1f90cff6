/*
 * An event type as the server lists it: a pk and a display name.
 */
package com.renrira.ssms.model;

public class EventTypes {

    private long pk;
    private String name;

    public long getPk() {
        return pk;
    }

    public String getName() {
        return name;
    }
}
