package com.valmetra.sdk.activity;

import com.valmetra.sdk.a.ResponseListener;
import com.valmetra.sdk.util.ToastUtils;

/**
 * Answer of the rebate request (handler case 5): once granted the
 * task is done; on an error the button stays on "rebate" to try again.
 */
class RebateCallback extends ResponseListener.Callback {

	final TaskDetailsHandler handler;

	RebateCallback(TaskDetailsHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onSuccess(String content) {
		handler.activity.updateButtonState(-1);
	}

	@Override
	public void onError(int code, String msg) {
		ToastUtils.show(handler.activity, msg);
	}
}
