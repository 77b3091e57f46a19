package com.valmetra.sdk.activity;

import com.valmetra.sdk.a.ResponseListener;
import com.valmetra.sdk.util.Logger;
import com.valmetra.sdk.util.ToastUtils;

/**
 * Answer of the start-task request sent with the first download;
 * once recorded the task counts as started.
 */
class StartDownloadCallback extends ResponseListener.Callback {

	final TaskDetailsActivity activity;

	StartDownloadCallback(TaskDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(String content) {
		Logger.log(TaskDetailsActivity.TAG, "startTask: " + content);
		activity.status = 1;
	}

	@Override
	public void onError(int code, String msg) {
		ToastUtils.show(activity, msg);
	}
}
