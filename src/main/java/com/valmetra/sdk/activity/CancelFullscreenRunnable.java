package com.valmetra.sdk.activity;

import android.content.pm.ActivityInfo;

/**
 * The page left full screen: back to portrait.
 */
class CancelFullscreenRunnable implements Runnable {

	final TaskDetailsActivity activity;

	CancelFullscreenRunnable(TaskDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
}
