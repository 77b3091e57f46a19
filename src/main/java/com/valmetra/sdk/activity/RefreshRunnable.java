package com.valmetra.sdk.activity;

/**
 * The page's wst.refresh(): reloads the wall.
 */
class RefreshRunnable implements Runnable {

	final TaskWallActivity activity;

	RefreshRunnable(TaskWallActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.webView.reload();
	}
}
