package com.dalmetra.miguo.activity;

import android.os.Handler;
import android.os.Message;

import com.dalmetra.miguo.api.TaskManager;
import com.dalmetra.miguo.database.TaskDatabase;
import com.dalmetra.miguo.model.TaskInfo;

/**
 * HtmlQuickTaskActivity.handler: the delayed message comes once the
 * page with ad_searchword has been shown. The quick task is then done: timerDone is set, the
 * stored task gets state 6 and the state is sent to the server.
 */
class HtmlQuickTaskHandler extends Handler {

	final HtmlQuickTaskActivity activity;

	HtmlQuickTaskHandler(HtmlQuickTaskActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		activity.timerDone = true;
		TaskInfo taskInfo = TaskDatabase.getAdTask(activity.context, activity.advertInfo.ad_packname);
		if (taskInfo != null) {
			taskInfo.state = 6;
			TaskDatabase.updateStateByPackage(activity.context, activity.advertInfo.ad_packname, 6);
			TaskManager.commitTaskAsync(activity.context, taskInfo, null);
		}
	}
}
