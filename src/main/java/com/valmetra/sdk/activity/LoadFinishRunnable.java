package com.valmetra.sdk.activity;

import android.view.View;

/**
 * The page finished loading; a page that reported no task
 * (checkCpi) shows no task button.
 */
class LoadFinishRunnable implements Runnable {

	final TaskDetailsActivity activity;

	LoadFinishRunnable(TaskDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.taskId == null) {
			activity.cpiView.setVisibility(View.GONE);
			activity.downloadProgressView.setVisibility(View.GONE);
		}
	}
}
