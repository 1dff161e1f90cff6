package com.renrira.ssms.model;

/**
 * A student as a contact in the contact book.
 */
public class Student {
    private int pk;
    private String name;

    public int getPk() {
        return pk;
    }

    public String getName() {
        return name;
    }
}
