package com.dalmetra.miguo.activity;

import android.os.Handler;
import android.os.Message;

import com.dalmetra.miguo.R;
import com.dalmetra.miguo.util.ToastUtil;

/**
 * After a task download in AdDianLePointsActivity, what 1 (points added)
 * reloads the task list and what 2 (failed) tells the user.
 */
class AddPointsHandler extends Handler {

	final AdDianLePointsActivity activity;

	AddPointsHandler(AdDianLePointsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1:
			activity.refreshTasks();
			break;
		case 2:
			ToastUtil.show(activity.context, R.string.network_error);
			break;
		default:
			break;
		}
	}
}
