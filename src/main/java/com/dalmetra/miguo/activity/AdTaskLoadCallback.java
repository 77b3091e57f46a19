/*
 * Finishes the commit started by AdTaskLoadRunnable. On success it records state 6 for the
 * advert's package in the local database and then schedules a button refresh; failure is ignored.
 */
package com.dalmetra.miguo.activity;

import com.dalmetra.miguo.api.TaskManager;
import com.dalmetra.miguo.database.TaskDatabase;

class AdTaskLoadCallback implements TaskManager.TaskCallback {

	final AdTaskLoadRunnable runnable;

	AdTaskLoadCallback(AdTaskLoadRunnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public void onSuccess() {
		TaskDatabase.updateStateByPackage(runnable.activity.activityContext,
				runnable.activity.advertInfo.ad_packname, 6);
		// refreshButton changes views, so it goes through runOnUiThread whatever thread delivers
		// this callback.
		runnable.activity.runOnUiThread(new AdTaskRefreshRunnable(this));
	}

	@Override
	public void onFailure() {
	}

}
