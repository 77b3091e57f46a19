package com.dalmetra.miguo.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.dalmetra.miguo.database.TaskDatabase;
import com.dalmetra.miguo.model.TaskInfo;
import com.dalmetra.miguo.util.ToastUtil;

/**
 * AdTaskDetailsActivity.startHandler, which AdTaskStartCallback posts to: 1 the task was
 * started, 2 the start was refused (text in obj).
 * A started task is saved locally with state 7, as TaskStartCallback does; then op 7 opens
 * HtmlQuickTaskActivity, op 8 shows the continue label, and other tasks start the download.
 */
class TaskActionHandler extends Handler {

	final AdTaskDetailsActivity activity;

	TaskActionHandler(AdTaskDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1:
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
			}
			TaskInfo taskInfo = new TaskInfo();
			taskInfo.id = activity.advertInfo.ad_id;
			taskInfo.state = 7;
			taskInfo.name = activity.advertInfo.ad_name;
			taskInfo.packageName = activity.advertInfo.ad_packname;
			taskInfo.tips = activity.advertInfo.ad_adwords;
			taskInfo.finishTime = 0;
			taskInfo.taskTime = activity.advertInfo.ad_task_time;
			taskInfo.adType = activity.advertInfo.ad_op_type;
			taskInfo.startTime = System.currentTimeMillis();
			if (taskInfo.taskTime == 0) {
				taskInfo.taskTime = 60 * 1000;
			}
			TaskDatabase.saveAdTask(activity.mContext, taskInfo);
			if (activity.advertInfo.ad_op_type == 7) {
				Intent intent = new Intent(activity.mContext, HtmlQuickTaskActivity.class);
				intent.putExtra("advertInfo", activity.advertInfo);
				activity.startActivityForResult(intent, 0);
			} else if (activity.advertInfo.ad_op_type == 8) {
				activity.refreshButton();
			} else {
				activity.startDownload();
			}
			break;
		case 2:
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
			}
			ToastUtil.show(activity.mContext, (String) msg.obj);
			break;
		default:
			break;
		}
	}
}
