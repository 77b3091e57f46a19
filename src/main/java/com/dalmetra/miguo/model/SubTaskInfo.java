package com.dalmetra.miguo.model;

/**
 * One withdrawal record: name, amount, status (1 withdrawing, 2 done, else failed) and note.
 */
public class SubTaskInfo {

    public long timestamp;
    public String name;
    public double money;
    public int status;
    public String note;
}
