package com.dalmetra.miguo.model;

/**
 * One commission row: title, price and icon URL.
 */
public class InfoEntry {

    public long timestamp;
    public String title;
    public double price;
    public String iconUrl;
}
