package com.renrira.ssms.student.model;

/**
 * Lectures attended out of delivered: for a subject when date is null, else for that date.
 */
public class Lecture {

    private long subject_pk;
    private String subject_name;
    private String date;
    private int lecture_attended;
    private int lecture_delivered;

    public long getSubject_pk() {
        return subject_pk;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public String getDate() {
        return date;
    }

    public int getLecture_attended() {
        return lecture_attended;
    }

    public int getLecture_delivered() {
        return lecture_delivered;
    }
}
