/*
 * Read-only app settings of the school: PDF viewer, message length cap, fee payment rules and
 * payment gateway ids, filled from JSON since there are no setters.
 */
package com.renrira.ssms.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The school's app settings, sent with the signed-in user.
 */
public class AppSetting {

    private String pdf_viewer;
    private int maxMessageLength;
    private double min_fee_payment;
    private boolean allow_part_fee_payment;
    private boolean send_comm_attachment;
    /**
     * Starts as an empty list, so settings read without gateway ids give an empty list rather than
     * null.
     */
    private List<String> payment_gateways = new ArrayList<>();

    public String getPdf_viewer() {
        return pdf_viewer;
    }

    public int getMaxMessageLength() {
        return maxMessageLength;
    }

    public double getMin_fee_payment() {
        return min_fee_payment;
    }

    public boolean isAllow_part_fee_payment() {
        return allow_part_fee_payment;
    }

    public boolean isSend_comm_attachment() {
        return send_comm_attachment;
    }

    public List<String> getPayment_gateways() {
        return payment_gateways;
    }
}
