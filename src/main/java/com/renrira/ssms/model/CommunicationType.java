package com.renrira.ssms.model;

/**
 * A kind of communication (notice, complaint...) offered in the compose screen's spinner.
 */
public class CommunicationType {
    private long pk;
    private String name;

    public long getPk() {
        return pk;
    }

    /**
     * The spinner's ArrayAdapter shows this text.
     */
    @Override
    public String toString() {
        return name;
    }
}
