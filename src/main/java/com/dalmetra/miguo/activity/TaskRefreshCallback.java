package com.dalmetra.miguo.activity;

import com.dalmetra.miguo.util.DownloadChecker;

/**
 * Download callback of AdCheckedTaskDetailsActivity.startTask: as in AdTaskFinishCallback,
 * the screen's state is rebuilt when the download ends either way.
 */
class TaskRefreshCallback implements DownloadChecker.ResultCallback {

	final AdCheckedTaskDetailsActivity activity;

	TaskRefreshCallback(AdCheckedTaskDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onSuccess(String packName) {
		activity.refreshTaskState();
	}

	@Override
	public void onFailure(String packName) {
		activity.refreshTaskState();
	}
}
