package com.renrira.ssms.student.model;

import java.util.List;

/**
 * A student's pending fee for one fee type: the installments, previous years' unpaid fees and the
 * late fee. The payable amount is set by the app from the selection or the amount entered.
 */
public class StudentFeeInstallmentDetail {

    private List<FeeInstallment> installments;
    private List<PreviousFee> previous_fee;
    private double late_fee;
    private double payableAmount;

    public List<FeeInstallment> getInstallments() {
        return installments;
    }

    public List<PreviousFee> getPrevious_fee() {
        return previous_fee;
    }

    public double getLate_fee() {
        return late_fee;
    }

    public double getPayableAmount() {
        return payableAmount;
    }

    public void setPayableAmount(double payableAmount) {
        this.payableAmount = payableAmount;
    }
}
