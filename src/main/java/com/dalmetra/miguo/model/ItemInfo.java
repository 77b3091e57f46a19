package com.dalmetra.miguo.model;

/**
 * One apprentice row: name, price, state text, status (3 is selected), avatar and client icon.
 */
public class ItemInfo {

    public long timestamp;
    public String title;
    public double price;
    public String stateText;
    public String avatarUrl;
    public String clientIconUrl;
    public int status;
}
