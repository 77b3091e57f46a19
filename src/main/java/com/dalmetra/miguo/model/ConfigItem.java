package com.dalmetra.miguo.model;

/**
 * The daily sign entry of the signed-in user (CashApplication.getSignInfo()).
 */
public class ConfigItem {

    /** true when today is signed already. */
    public boolean signed;
    /** points of a sign, shown on the task row. */
    public String signPrice;
    /** tip of the task row. */
    public String signTip;
    /** button text arguments for today and the next day. */
    public String todayPrice;
    public String tomorrowPrice;
}
