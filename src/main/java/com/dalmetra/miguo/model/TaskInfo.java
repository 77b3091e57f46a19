package com.dalmetra.miguo.model;

/**
 * A locally stored task: a row of ad_task (id through startTime) or of sign_task (signMaxCount,
 * signCount, signDay). States: 4 failed/cancelled, 5 in progress, 6 done, 7 started, 8 under
 * audit, 9 audit failed. Times are in ms.
 */
public class TaskInfo {

    public String id;
    public String name;
    public String packageName;
    /** run time the task needs. */
    public long taskTime;
    /** run time done so far. */
    public long finishTime;
    public int state;
    public String tips;
    public long installTime;
    public int adType;
    public long startTime;

    public int signMaxCount;
    public int signCount;
    /** day of month of the last sign. */
    public int signDay;
}
