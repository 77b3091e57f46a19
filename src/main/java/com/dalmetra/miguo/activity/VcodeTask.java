package com.dalmetra.miguo.activity;

import android.os.Message;
import android.text.TextUtils;

import com.dalmetra.miguo.net.HttpClient;
import com.dalmetra.miguo.util.DebugLog;
import com.dalmetra.miguo.util.EncryptUtil;

import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * Asks the server to send a verification code to the
 * phone (api2/message_send) off the main thread. Handler codes: MSG_CODE_SENT when the code was
 * sent, MSG_SEND_FAILED otherwise (the server's info text in obj when it gives one).
 */
class VcodeTask implements Runnable {
	final BindPhoneActivity activity;
	private final String phoneNumber;

	VcodeTask(BindPhoneActivity activity, String phoneNumber) {
		this.activity = activity;
		this.phoneNumber = phoneNumber;
	}

	@Override
	public void run() {
		String url = activity.buildSendCodeUrl(phoneNumber);
		DebugLog.info("sendVcode url", url);
		try {
			String response = HttpClient.createDefault().get(activity.context, url);
			if (!TextUtils.isEmpty(response)) {
				DebugLog.info("sendVcode onResponse", response);
				response = URLDecoder.decode(response, "utf-8");
				JSONObject json = new JSONObject(EncryptUtil.decrypt(response));
				DebugLog.info("sendVcode onResponse", json.toString());
				if (json.optInt("code") == 200) {
					activity.handler.sendEmptyMessage(BindPhoneActivity.MSG_CODE_SENT);
				} else if (json.has("info")) {
					Message message = new Message();
					message.what = BindPhoneActivity.MSG_SEND_FAILED;
					message.obj = json.optString("info");
					activity.handler.sendMessage(message);
				} else {
					activity.handler.sendEmptyMessage(BindPhoneActivity.MSG_SEND_FAILED);
				}
			} else {
				activity.handler.sendEmptyMessage(BindPhoneActivity.MSG_SEND_FAILED);
			}
		} catch (Exception e) {
			e.printStackTrace();
			activity.handler.sendEmptyMessage(BindPhoneActivity.MSG_SEND_FAILED);
		}
	}
}
