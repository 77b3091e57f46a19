package com.dalmetra.miguo.model;

/**
 * One income detail row (item_detail): icon, task name and date.
 */
public class DetailInfo {

    public long timestamp;
    public double price;
    public String iconUrl;
    public String name;
    public String date;
}
