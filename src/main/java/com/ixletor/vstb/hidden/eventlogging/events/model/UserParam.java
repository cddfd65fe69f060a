package com.ixletor.vstb.hidden.eventlogging.events.model;

/**
 * The account of the user an event comes from.
 */
public class UserParam {

    private String accountID;
    private String subAccountID;
    private String accountType;

    public String getAccountID() {
        return accountID;
    }

    public void setAccountID(String accountID) {
        this.accountID = accountID;
    }

    public String getSubAccountID() {
        return subAccountID;
    }

    public void setSubAccountID(String subAccountID) {
        this.subAccountID = subAccountID;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }
}
