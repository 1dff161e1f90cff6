/*
 * Holds a past session's label and its unpaid amount for the previous-year fee list.
 */
package com.renrira.ssms.student.model;

/**
 * A previous year's unpaid fee.
 */
public class PreviousFee {

    private String session;
    private double amount;

    public String getSession() {
        return session;
    }

    public double getAmount() {
        return amount;
    }
}
