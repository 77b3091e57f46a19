package com.valmetra.sdk.activity;

import com.valmetra.sdk.a.ResponseListener;
import com.valmetra.sdk.util.ToastUtils;

/**
 * Answer of the check request (button in state 2): once the server
 * confirms, the task is done.
 */
class CheckCpiCallback extends ResponseListener.Callback {

	final TaskDetailsActivity activity;

	CheckCpiCallback(TaskDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(String content) {
		activity.updateButtonState(-1);
	}

	@Override
	public void onError(int code, String msg) {
		ToastUtils.show(activity, msg);
	}
}
