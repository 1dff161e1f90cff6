package com.renrira.ssms.model;

import java.io.Serializable;

/**
 * An item of the downloads list. source is youtube, vimeo, link or attachment; link holds the
 * video id or the URL; attachment is the stored file's JSON text; created_on is epoch ms.
 */
public class Download implements Serializable {
    private long pk;
    private String title;
    private long created_on;
    private String source;
    private String link;
    private String attachment;
    private String file_pk;

    public long getPk() {
        return pk;
    }

    public String getTitle() {
        return title;
    }

    public long getCreated_on() {
        return created_on;
    }

    public String getSource() {
        return source;
    }

    public String getLink() {
        return link;
    }

    public String getAttachment() {
        return attachment;
    }

    public String getFile_pk() {
        return file_pk;
    }
}
