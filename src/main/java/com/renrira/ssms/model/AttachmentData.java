package com.renrira.ssms.model;

/**
 * A stored file as the server describes it (a homework attachment's "attachment" JSON).
 */
public class AttachmentData {
    private long pk;
    private String original_file_name;
    private String url;
    private String ctype;

    public long getPk() {
        return pk;
    }

    public String getOriginal_file_name() {
        return original_file_name;
    }

    public String getUrl() {
        return url;
    }

    public String getCtype() {
        return ctype;
    }
}
