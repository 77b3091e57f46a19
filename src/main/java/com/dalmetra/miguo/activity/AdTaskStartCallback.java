/*
 * Forwards the outcome of starting a task to AdTaskDetailsActivity's startHandler, so the activity
 * reacts on that handler's thread: 1 for success, 2 for failure with text.
 */
package com.dalmetra.miguo.activity;

import android.os.Message;

import com.dalmetra.miguo.api.TaskManager;

class AdTaskStartCallback implements TaskManager.StringCallback {

	final AdTaskDetailsActivity activity;

	AdTaskStartCallback(AdTaskDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess() {
		activity.startHandler.sendEmptyMessage(1);
	}

	@Override
	public void onFailure(String result) {
		Message m = new Message();
		m.what = 2;
		m.obj = result;
		activity.startHandler.sendMessage(m);
	}

}
