package com.dalmetra.miguo.model;

/**
 * Apprentice figures of the signed-in user (CashApplication.getDataHelper()): incomes, own invite
 * code, master code and the invite share texts.
 */
public class DataHelper {

    public double commissionIncome;
    public double apprenticeIncome;
    public String myApprenticeCode;
    public String masterCode;

    public String inviteTitle;
    public String inviteContent;
    public String inviteImageUrl;
    public String inviteUrl;
}
