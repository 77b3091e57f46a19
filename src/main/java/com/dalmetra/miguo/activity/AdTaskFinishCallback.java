/*
 * Reacts to a download check result for the task details screen by refreshing its button, both on
 * success and on failure. The start event is ignored.
 */
package com.dalmetra.miguo.activity;

import com.dalmetra.miguo.util.DownloadChecker;

class AdTaskFinishCallback implements DownloadChecker.ResultCallback {

	final AdTaskDetailsActivity activity;

	AdTaskFinishCallback(AdTaskDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onSuccess(String packName) {
		activity.refreshButton();
	}

	@Override
	public void onFailure(String packName) {
		activity.refreshButton();
	}

}
