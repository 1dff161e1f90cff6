package com.renrira.ssms.student.model;

/**
 * The homework given in one subject; the text may hold links.
 */
public class SubjectHomework {
    private String subject;
    private String homework;

    public String getSubject() {
        return subject;
    }

    public String getHomework() {
        return homework;
    }
}
