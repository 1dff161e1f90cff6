package com.renrira.ssms.model;

/**
 * One expense voucher: the expense account debited, the accounts it was paid from, and its amount.
 */
public class ExpenseDetail {

    private long pk;
    private String account;
    private String effected_accounts;
    private String narration;
    private String amount;
    private String date;

    public long getPk() {
        return pk;
    }

    public String getAccount() {
        return account;
    }

    public String getEffected_accounts() {
        return effected_accounts;
    }

    public String getNarration() {
        return narration;
    }

    public String getAmount() {
        return amount;
    }

    public String getDate() {
        return date;
    }
}
