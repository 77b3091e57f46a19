/*
 * Reads the advert's stored task by package name, sets its state to 6 and passes it to
 * TaskManager.commitTaskAsync. AdTaskLoadCallback receives the result and reaches the activity
 * through this runnable's field.
 */
package com.dalmetra.miguo.activity;

import com.dalmetra.miguo.api.TaskManager;
import com.dalmetra.miguo.database.TaskDatabase;
import com.dalmetra.miguo.model.TaskInfo;

class AdTaskLoadRunnable implements Runnable {

	final AdTaskDetailsActivity activity;

	AdTaskLoadRunnable(AdTaskDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		TaskInfo taskInfo = TaskDatabase.getAdTask(activity.activityContext,
				activity.advertInfo.ad_packname);
		taskInfo.state = 6;
		TaskManager.commitTaskAsync(activity.activityContext, taskInfo, new AdTaskLoadCallback(this));
	}

}
