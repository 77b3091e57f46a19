package com.dalmetra.miguo.model;

/**
 * The daily sign entry of the signed-in user (CashApplication.getSignInfo()).
 */
public class ConfigItem {

    /** true when today is signed already. */
    public boolean enabled;
    /** points of a sign, shown on the task row. */
    public String tag;
    /** tip of the task row. */
    public String link;
    /** button text arguments for today and the next day. */
    public String title;
    public String subtitle;
}
