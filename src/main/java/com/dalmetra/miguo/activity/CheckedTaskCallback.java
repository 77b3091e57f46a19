package com.dalmetra.miguo.activity;

import android.os.Message;

import com.dalmetra.miguo.api.TaskManager;
import com.dalmetra.miguo.database.TaskDatabase;
import com.dalmetra.miguo.model.TaskInfo;

/**
 * The task request of AdCheckedTaskDetailsActivity. As in TaskStartCallback,
 * a started task is saved locally with state 7 and its start time, then message 1 goes to the
 * task handler; a refusal sends its text as message 2.
 */
class CheckedTaskCallback implements TaskManager.StringCallback {

	final AdCheckedTaskDetailsActivity activity;

	CheckedTaskCallback(AdCheckedTaskDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess() {
		TaskInfo taskInfo = new TaskInfo();
		taskInfo.id = activity.adTask.ad_id;
		taskInfo.state = 7;
		taskInfo.name = activity.adTask.ad_name;
		taskInfo.packageName = activity.adTask.ad_packname;
		taskInfo.tips = activity.adTask.ad_adwords;
		taskInfo.finishTime = 0;
		taskInfo.taskTime = activity.adTask.ad_task_time;
		taskInfo.adType = activity.adTask.ad_op_type;
		taskInfo.startTime = System.currentTimeMillis();
		if (taskInfo.taskTime == 0) {
			taskInfo.taskTime = 60 * 1000;
		}
		TaskDatabase.saveAdTask(activity.context, taskInfo);
		activity.taskHandler.sendEmptyMessage(1);
	}

	@Override
	public void onFailure(String res) {
		Message message = new Message();
		message.what = 2;
		message.obj = res;
		activity.taskHandler.sendMessage(message);
	}
}
