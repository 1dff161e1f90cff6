package com.renrira.ssms.student.model;

/**
 * One installment of the current year's fee, as the server's studentFeeDetail lists it.
 */
public class FeeInstallment {

    private String name;
    private double amount;
    private boolean due;

    public String getName() {
        return name;
    }

    public double getAmount() {
        return amount;
    }

    public boolean isDue() {
        return due;
    }
}
