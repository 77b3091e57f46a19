/*
 * Runs on the activity's handler thread and turns each code into dialog, toast and status updates.
 * Codes 1 and 4 both end in refreshTaskStatus, and code 3 reschedules itself each second until the
 * hour from startTime runs out.
 */
package com.dalmetra.miguo.activity;

import android.os.Handler;
import android.os.Message;

import com.dalmetra.miguo.R;
import com.dalmetra.miguo.api.TaskManager;
import com.dalmetra.miguo.database.TaskDatabase;
import com.dalmetra.miguo.model.TaskInfo;
import com.dalmetra.miguo.util.TimeUtils;
import com.dalmetra.miguo.util.ToastUtil;

/**
 * HtmlTaskDetailsActivity's handler, for TaskStartCallback, CommitTaskRunnable and
 * refreshTaskStatus, with the codes of AdCheckedTaskHandler: 1 task started, 2 error text,
 * 3 countdown tick, 4 commit succeeded, 5 commit error text, 6 network error.
 */
class HtmlTaskDetailsHandler extends Handler {

	final HtmlTaskDetailsActivity activity;

	HtmlTaskDetailsHandler(HtmlTaskDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1:
			// Checked for null here, while cases 4 to 6 dismiss it directly, so a dialog must
			// exist whenever a commit reports back.
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
			}
			activity.refreshTaskStatus();
			break;
		case 2:
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
			}
			ToastUtil.show(activity.context, (String) msg.obj);
			break;
		case 3:
			// One-hour countdown from the task start, one tick a second.
			long differ = 3600000 - (System.currentTimeMillis() - activity.startTime);
			if (differ > 0) {
				activity.timeTextView.setText(TimeUtils.formatDuration(differ));
				// Removing first keeps at most one tick pending, even if refreshTaskStatus or
				// another path also posts 3.
				activity.handler.removeMessages(3);
				activity.handler.sendEmptyMessageDelayed(3, 1000);
			} else {
				activity.handler.removeMessages(3);
				activity.timeTextView.setText(TimeUtils.formatDuration(0));
				// Once the hour is over, the stored task gets state 4, is saved as finished and
				// committed with no callback; a task missing from the database leaves the screen
				// unrefreshed.
				TaskInfo task = TaskDatabase.getAdTask(activity.context, activity.advertInfo.ad_packname);
				if (task != null) {
					task.state = 4;
					TaskDatabase.updateAdTaskFinish(activity.context, task);
					TaskManager.commitTaskAsync(activity.context, task, null);
					activity.refreshTaskStatus();
				}
			}
			break;
		case 4:
			activity.progressDialog.dismiss();
			ToastUtil.show(activity.context, R.string.checked_task_commit_succeed);
			activity.refreshTaskStatus();
			break;
		case 5:
			activity.progressDialog.dismiss();
			ToastUtil.show(activity.context, (String) msg.obj);
			break;
		case 6:
			activity.progressDialog.dismiss();
			ToastUtil.show(activity.context, R.string.network_error);
			break;
		default:
			break;
		}
	}
}
