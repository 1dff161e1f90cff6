package com.renrira.ssms.model;

/**
 * A class section (e.g. "Class 5-A"); as a recipient it stands for all its students.
 */
public class ClassSection {
    private int pk;
    private String name;

    public int getPk() {
        return pk;
    }

    public String getName() {
        return name;
    }
}
