package com.renrira.ssms.model;

/**
 * A stored SMS text; picking it fills the subject (name) and the content (template).
 */
public class SmsTemplate {
    private String name;
    private String template;

    public String getName() {
        return name;
    }

    public String getTemplate() {
        return template;
    }
}
