package com.dalmetra.miguo.model;

/**
 * One task record row (api2/task_list): url holds the task name, name the icon, extra the detail
 * and desc the date.
 */
public class ProductInfo {

    public long timestamp;
    public double price;
    public String url;
    public String name;
    public String extra;
    public String desc;
}
