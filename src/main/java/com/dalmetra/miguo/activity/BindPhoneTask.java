package com.dalmetra.miguo.activity;

import android.os.Message;
import android.text.TextUtils;

import com.dalmetra.miguo.application.CashApplication;
import com.dalmetra.miguo.net.HttpClient;
import com.dalmetra.miguo.util.DebugLog;
import com.dalmetra.miguo.util.EncryptUtil;

import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * Sends the phone and the code the user typed to the
 * server (api2/message_verification) off the main thread. On code 200 the phone is stored in the
 * settings before MSG_BOUND is posted; any other outcome posts MSG_BIND_FAILED (the server's info
 * text in obj when it gives one).
 */
class BindPhoneTask implements Runnable {
	final BindPhoneActivity activity;
	private final String phoneNumber;
	private final String verifyCode;

	BindPhoneTask(BindPhoneActivity activity, String phoneNumber, String verifyCode) {
		this.activity = activity;
		this.phoneNumber = phoneNumber;
		this.verifyCode = verifyCode;
	}

	@Override
	public void run() {
		String url = activity.buildVerifyUrl(phoneNumber, verifyCode);
		DebugLog.info("bindPhone url", url);
		try {
			String response = HttpClient.createDefault().get(activity.context, url);
			if (!TextUtils.isEmpty(response)) {
				DebugLog.info("bindPhone onResponse", response);
				response = URLDecoder.decode(response, "utf-8");
				JSONObject json = new JSONObject(EncryptUtil.decrypt(response));
				DebugLog.info("bindPhone onResponse", json.toString());
				if (json.optInt("code") == 200) {
					CashApplication.getInstance().getSettings().phone = phoneNumber;
					activity.handler.sendEmptyMessage(BindPhoneActivity.MSG_BOUND);
				} else if (json.has("info")) {
					Message message = new Message();
					message.what = BindPhoneActivity.MSG_BIND_FAILED;
					message.obj = json.optString("info");
					activity.handler.sendMessage(message);
				} else {
					activity.handler.sendEmptyMessage(BindPhoneActivity.MSG_BIND_FAILED);
				}
			} else {
				activity.handler.sendEmptyMessage(BindPhoneActivity.MSG_BIND_FAILED);
			}
		} catch (Exception e) {
			e.printStackTrace();
			activity.handler.sendEmptyMessage(BindPhoneActivity.MSG_BIND_FAILED);
		}
	}
}
