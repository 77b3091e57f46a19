/*
 * Runs TaskManager.commitTaskState for one TaskInfo on whatever thread executes it and turns its
 * boolean into onSuccess or onFailure of an optional callback.
 */
package com.dalmetra.miguo.api;

import android.content.Context;

import com.dalmetra.miguo.model.TaskInfo;

/**
 * Sends the task's state with
 * commitTaskState (apiTask/status) on a worker thread. The callback may be null.
 */
class CommitTaskStateRunnable implements Runnable {
    private final Context context;
    private final TaskInfo taskInfo;
    private final TaskManager.TaskCallback callback;

    CommitTaskStateRunnable(Context context, TaskInfo taskInfo, TaskManager.TaskCallback callback) {
        this.context = context;
        this.taskInfo = taskInfo;
        this.callback = callback;
    }

    @Override
    public void run() {
        boolean isSuccess = TaskManager.commitTaskState(context, taskInfo);
        // With a null callback the commit still happens; only the outcome is dropped.
        if (callback != null) {
            if (isSuccess) {
                callback.onSuccess();
            } else {
                callback.onFailure();
            }
        }
    }
}
