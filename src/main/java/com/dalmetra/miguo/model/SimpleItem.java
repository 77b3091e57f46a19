package com.dalmetra.miguo.model;

/**
 * One withdraw_account entry: type, account and account name.
 */
public class SimpleItem {

    public int type;
    public String account;
    public String accountName;
}
