package com.dalmetra.miguo.activity;

import android.os.Handler;
import android.os.Message;

import com.dalmetra.miguo.R;
import com.dalmetra.miguo.util.ToastUtil;

/**
 * Shows the steps of BindPhoneActivity, VcodeTask and BindPhoneTask. STATE_IDLE: sending the
 * code failed; STATE_COUNTING: one second of the resend countdown (the message onDestroy
 * removes); STATE_SENDING: code sent, countdown starts; STATE_VERIFYING: verification failed;
 * STATE_DONE: phone bound, result 200 (what MeFragment waits for) and the screen closes. A String
 * in obj is the server's own text and is shown instead of the built-in one.
 */
class BindPhoneHandler extends Handler {
	final BindPhoneActivity activity;

	BindPhoneHandler(BindPhoneActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case BindPhoneActivity.STATE_IDLE:
			activity.getCodeButton.setEnabled(true);
			activity.getCodeButton.setText(R.string.btn_getvcode);
			if (msg.obj instanceof String) {
				ToastUtil.show(activity.context, (String) msg.obj);
			} else {
				ToastUtil.show(activity.context, R.string.vcode_send_error);
			}
			break;
		case BindPhoneActivity.STATE_SENDING:
			activity.okButton.setEnabled(true);
			activity.handler.sendEmptyMessage(BindPhoneActivity.STATE_COUNTING);
			break;
		case BindPhoneActivity.STATE_COUNTING:
			if (activity.countdown > 0) {
				activity.getCodeButton.setText(activity.countdown + "s");
				activity.countdown--;
				activity.handler.sendEmptyMessageDelayed(BindPhoneActivity.STATE_COUNTING, 1000);
			} else {
				activity.getCodeButton.setEnabled(true);
				activity.getCodeButton.setText(R.string.btn_getvcode);
			}
			break;
		case BindPhoneActivity.STATE_VERIFYING:
			activity.submitting = false;
			if (msg.obj instanceof String) {
				ToastUtil.show(activity.context, (String) msg.obj);
			} else {
				ToastUtil.show(activity.context, R.string.bindphone_vcode_error);
			}
			break;
		case BindPhoneActivity.STATE_DONE:
			activity.submitting = false;
			ToastUtil.show(activity.context, R.string.bindphone_succeed);
			activity.setResult(200);
			activity.finish();
			break;
		default:
			break;
		}
	}
}
