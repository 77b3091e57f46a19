/*
 * Runs on the UI thread after a successful commit and refreshes the details button, following the
 * callback chain back to the activity.
 */
package com.dalmetra.miguo.activity;

class AdTaskRefreshRunnable implements Runnable {

	final AdTaskLoadCallback callback;

	AdTaskRefreshRunnable(AdTaskLoadCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.runnable.activity.refreshButton();
	}

}
