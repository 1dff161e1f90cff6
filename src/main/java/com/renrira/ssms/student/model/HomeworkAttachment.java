package com.renrira.ssms.student.model;

/**
 * A file attached to homework. attachment is the stored file's JSON text (pk,
 * original_file_name, url, ctype).
 */
public class HomeworkAttachment {
    private String title;
    private String attachment;

    public String getTitle() {
        return title;
    }

    public String getAttachment() {
        return attachment;
    }
}
