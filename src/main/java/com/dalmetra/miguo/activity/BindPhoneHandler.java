package com.dalmetra.miguo.activity;

import android.os.Handler;
import android.os.Message;

import com.dalmetra.miguo.R;
import com.dalmetra.miguo.util.ToastUtil;

/**
 * Shows the steps of BindPhoneActivity, VcodeTask and BindPhoneTask. MSG_SEND_FAILED: sending the
 * code failed; MSG_COUNTDOWN_TICK: one second of the resend countdown (the message onDestroy
 * removes); MSG_CODE_SENT: code sent, countdown starts; MSG_BIND_FAILED: verification failed;
 * MSG_BOUND: phone bound, result 200 (what MeFragment waits for) and the screen closes. A String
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
		case BindPhoneActivity.MSG_SEND_FAILED:
			activity.getCodeButton.setEnabled(true);
			activity.getCodeButton.setText(R.string.btn_getvcode);
			if (msg.obj instanceof String) {
				ToastUtil.show(activity.context, (String) msg.obj);
			} else {
				ToastUtil.show(activity.context, R.string.vcode_send_error);
			}
			break;
		case BindPhoneActivity.MSG_CODE_SENT:
			activity.okButton.setEnabled(true);
			activity.handler.sendEmptyMessage(BindPhoneActivity.MSG_COUNTDOWN_TICK);
			break;
		case BindPhoneActivity.MSG_COUNTDOWN_TICK:
			if (activity.countdown > 0) {
				activity.getCodeButton.setText(activity.countdown + "s");
				activity.countdown--;
				activity.handler.sendEmptyMessageDelayed(BindPhoneActivity.MSG_COUNTDOWN_TICK, 1000);
			} else {
				activity.getCodeButton.setEnabled(true);
				activity.getCodeButton.setText(R.string.btn_getvcode);
			}
			break;
		case BindPhoneActivity.MSG_BIND_FAILED:
			activity.submitting = false;
			if (msg.obj instanceof String) {
				ToastUtil.show(activity.context, (String) msg.obj);
			} else {
				ToastUtil.show(activity.context, R.string.bindphone_vcode_error);
			}
			break;
		case BindPhoneActivity.MSG_BOUND:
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
