package com.renrira.ssms.student.model;

import java.util.List;

/**
 * One day's homework as the server sends it: the day's label, a row per subject and the files
 * attached to that day's homework.
 */
public class Homework {
    private String date;
    private List<SubjectHomework> homework_subjects;
    private List<HomeworkAttachment> attachments;

    public String getDate() {
        return date;
    }

    public List<SubjectHomework> getHomework_subjects() {
        return homework_subjects;
    }

    public List<HomeworkAttachment> getAttachments() {
        return attachments;
    }
}
