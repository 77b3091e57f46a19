package com.dalmetra.miguo.model;

/**
 * One apprentice row: packName holds the state text, downloadUrl the icon, desc the client icon
 * and count the state (3 is selected).
 */
public class ItemInfo {

    public long timestamp;
    public String title;
    public double price;
    public String packName;
    public String downloadUrl;
    public String desc;
    public int count;
}
