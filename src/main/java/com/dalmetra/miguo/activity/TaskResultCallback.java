package com.dalmetra.miguo.activity;

import com.dalmetra.miguo.R;
import com.dalmetra.miguo.api.TaskManager;
import com.dalmetra.miguo.database.TaskDatabase;
import com.dalmetra.miguo.model.TaskInfo;
import com.dalmetra.miguo.util.CheckedTaskStore;
import com.dalmetra.miguo.util.ToastUtil;

/**
 * The result of the cancel button of AdCheckedTaskDetailsActivity. As in
 * TaskCommitCallback, both outcomes run on the UI thread. Success saves the cancelled record
 * (state 4), drops its checked-task entry and refreshes; failure shows the cancel error.
 */
class TaskResultCallback implements TaskManager.TaskCallback, Runnable {

	final AdCheckedTaskDetailsActivity activity;

	private final TaskInfo task;

	private boolean succeeded;

	TaskResultCallback(AdCheckedTaskDetailsActivity activity, TaskInfo info) {
		this.activity = activity;
		this.task = info;
	}

	@Override
	public void onSuccess() {
		succeeded = true;
		activity.runOnUiThread(this);
	}

	@Override
	public void onFailure() {
		succeeded = false;
		activity.runOnUiThread(this);
	}

	@Override
	public void run() {
		activity.progressDialog.dismiss();
		if (succeeded) {
			TaskDatabase.updateAdTaskFinish(activity.context, task);
			CheckedTaskStore.remove(activity.context, task.id);
			activity.refreshTaskState();
		} else {
			ToastUtil.show(activity.context, R.string.checked_task_cancel_error);
		}
	}
}
