package com.dalmetra.miguo.model;

/**
 * One income detail row (item_detail): url holds the icon, name the task name, desc the date.
 */
public class DetailInfo {

    public long timestamp;
    public double price;
    public String url;
    public String name;
    public String desc;
}
