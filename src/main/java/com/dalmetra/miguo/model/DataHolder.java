package com.dalmetra.miguo.model;

/**
 * One value of the settings: the account of withdraw_account type 1.
 */
public class DataHolder {

    public String value;
}
