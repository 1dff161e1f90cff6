package com.renrira.ssms.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A weekly test of one subject and the student's result in it, if declared.
 */
public class WeeklyTest implements Serializable {

    private long pk;
    private String topic;
    private Date test_date;
    private String max_marks;
    private String marks_obtained;
    private String status;

    public long getPk() {
        return pk;
    }

    public String getTopic() {
        return topic;
    }

    public Date getTest_date() {
        return test_date;
    }

    public String getMax_marks() {
        return max_marks;
    }

    public String getMarks_obtained() {
        return marks_obtained;
    }

    public String getStatus() {
        return status;
    }
}
