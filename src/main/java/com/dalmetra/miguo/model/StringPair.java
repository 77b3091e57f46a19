package com.dalmetra.miguo.model;

/**
 * Two strings of the settings: account and account name of withdraw_account type 2.
 */
public class StringPair {

    public String first;
    public String second;
}
