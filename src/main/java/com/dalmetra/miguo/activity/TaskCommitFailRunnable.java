/*
 * Runs on the UI thread after a failed commit: it dismisses the activity's progress dialog and
 * shows a cancel-error toast.
 */
package com.dalmetra.miguo.activity;

import com.dalmetra.miguo.R;
import com.dalmetra.miguo.util.ToastUtil;

class TaskCommitFailRunnable implements Runnable {

    final TaskCommitCallback parent;

    TaskCommitFailRunnable(TaskCommitCallback callback) {
        this.parent = callback;
    }

    @Override
    public void run() {
        this.parent.activity.progressDialog.dismiss();
        ToastUtil.show(this.parent.activity.context, R.string.checked_task_cancel_error);
    }
}
