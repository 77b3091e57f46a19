/*
 * Moves TaskManager's commit result onto the UI thread. Success posts TaskCommitSuccessRunnable
 * with the committed task, and failure posts TaskCommitFailRunnable. Both go through
 * runOnUiThread, so they can touch the activity's dialog and views.
 */
package com.dalmetra.miguo.activity;

import com.dalmetra.miguo.api.TaskManager;
import com.dalmetra.miguo.model.TaskInfo;

class TaskCommitCallback implements TaskManager.TaskCallback {

    private final TaskInfo task;

    final HtmlTaskDetailsActivity activity;

    TaskCommitCallback(HtmlTaskDetailsActivity activity, final TaskInfo info) {
        this.activity = activity;
        this.task = info;
    }

    @Override
    public void onSuccess() {
        this.activity.runOnUiThread(new TaskCommitSuccessRunnable(this, this.task));
    }

    @Override
    public void onFailure() {
        this.activity.runOnUiThread(new TaskCommitFailRunnable(this));
    }
}
