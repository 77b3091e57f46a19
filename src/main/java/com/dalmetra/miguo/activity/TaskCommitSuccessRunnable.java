/*
 * Runs on the UI thread after a successful commit. It dismisses the progress dialog, deletes the
 * stored task for the committed package and marks the advert's package as checked.
 */
package com.dalmetra.miguo.activity;

import com.dalmetra.miguo.database.TaskDatabase;
import com.dalmetra.miguo.model.TaskInfo;
import com.dalmetra.miguo.util.CheckedTaskStore;

class TaskCommitSuccessRunnable implements Runnable {

    final TaskCommitCallback parent;

    private final TaskInfo task;

    TaskCommitSuccessRunnable(TaskCommitCallback callback, final TaskInfo info) {
        this.parent = callback;
        this.task = info;
    }

    @Override
    public void run() {
        this.parent.activity.progressDialog.dismiss();
        TaskDatabase.deleteAdTask(this.parent.activity.context, this.task.packageName);
        CheckedTaskStore.markChecked(this.parent.activity.context, this.parent.activity.advertInfo.ad_packname);
        // Called last, after the database row and checked mark are updated.
        this.parent.activity.refreshTaskStatus();
    }
}
