/*
 * Commit callback that, on success, updates the locally stored sign record for the advert's
 * package. It loads the record, increments signCount, stamps signDay with today's day of month and
 * writes the record back; failure does nothing.
 */
package com.dalmetra.miguo.activity;

import com.dalmetra.miguo.api.TaskManager;
import com.dalmetra.miguo.database.TaskDatabase;
import com.dalmetra.miguo.model.TaskInfo;

import java.util.Calendar;

class AdTaskCountCallback implements TaskManager.TaskCallback {

	final AdTaskDetailsActivity activity;

	AdTaskCountCallback(AdTaskDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess() {
		TaskInfo taskInfo = TaskDatabase.getSignTask(activity.activityContext,
				activity.advertInfo.ad_packname);
		taskInfo.signCount++;
		// Calendar.DATE is the day of the month only, so the 5th of one month and the 5th of the
		// next store the same value.
		taskInfo.signDay = Calendar.getInstance().get(Calendar.DATE);
		TaskDatabase.updateSignTask(activity.activityContext, taskInfo);
	}

	@Override
	public void onFailure() {

	}

}
