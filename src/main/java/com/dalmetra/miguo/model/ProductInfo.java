package com.dalmetra.miguo.model;

/**
 * One task record row (api2/task_list): task name, icon, detail and date.
 */
public class ProductInfo {

    public long timestamp;
    public double price;
    public String taskName;
    public String iconUrl;
    public String detail;
    public String date;
}
