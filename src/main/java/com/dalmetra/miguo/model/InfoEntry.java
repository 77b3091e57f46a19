package com.dalmetra.miguo.model;

/**
 * One commission row: title, amount and icon URL.
 */
public class InfoEntry {

    public long timestamp;
    public String title;
    public double weight;
    public String extra;
}
