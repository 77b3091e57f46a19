package com.dalmetra.miguo.model;

/**
 * One dianle task of AdDianLePointsActivity (type 0 sign, 1 time, 2 install task).
 */
public class TaskItem {

    private String taskId;
    private int taskType;
    private String name;
    private String number;
    private String text;
    private String icon;

    public boolean hide;
    public String state;

    public TaskItem(String taskId, int taskType, String name, String number, String text, String icon) {
        this.taskId = taskId;
        this.taskType = taskType;
        this.name = name;
        this.number = number;
        this.text = text;
        this.icon = icon;
    }

    public String getTaskId() {
        return taskId;
    }

    public int getTaskType() {
        return taskType;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getText() {
        return text;
    }

    public String getIcon() {
        return icon;
    }
}
