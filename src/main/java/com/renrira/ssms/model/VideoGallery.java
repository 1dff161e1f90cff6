package com.renrira.ssms.model;

import java.util.Date;

/**
 * A video gallery: id is the YouTube id of its cover video, count the number of its videos.
 */
public class VideoGallery {
    private long pk;
    private String id;
    private String title;
    private Date date;
    private int count;

    public long getPk() {
        return pk;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Date getDate() {
        return date;
    }

    public int getCount() {
        return count;
    }
}
