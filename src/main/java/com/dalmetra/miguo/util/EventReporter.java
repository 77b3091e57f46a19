/*
 * Sends analytics events through the Umeng MobclickAgent. The public string fields are shared
 * event IDs and key or value labels that callers pass in. reportEvent wraps one key/value pair in
 * a map, records it under the event ID and, in the short form, flushes at once.
 */
package com.dalmetra.miguo.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class EventReporter {
	public static String eventPage = "EVENT_PAGE";
	public static String eventApkTask = "EVENT_APK_TASK";
	public static String eventHtmlCheckedTask = "EVENT_HTML_CHECKED_TASK";
	public static String eventLuckyTask = "EVENT_LUCKY_TASK";
	public static String eventHtmlQuickTask = "EVENT_HTML_QUICK_TASK";
	public static String eventUserSign = "EVENT_USER_SIGN";

	public static String taskFinish = "task_finish";
	public static String request = "request";
	public static String taskError = "task_error";
	public static String commit = "commit";
	public static String cancel = "cancel";
	public static String openUploadLayout = "open_upload_layout";
	public static String openImageHtml = "open_image_html";
	public static String empty = "";
	public static String click = "click";

	public static String installSucceed = "install_succeed";
	public static String downloadError = "download_error";

	public static String downloadSucceed = "download_succeed";
	public static String download = "download";
	public static String loginout = "loginout";

	public static String getToken = "getToken";
	public static String getTokenSucceed = "getToken_succeed";
	public static String getTokenError = "getToken_error";

	public static String signSucceed = "sign_succeed";

	public static void reportEvent(Context context, String eventId, String key,
			String value, boolean isKeepOnline) {
		// Each call carries exactly one attribute. HashMap accepts a null key or value, so nulls
		// are passed to onEvent unchanged.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(key, value);
		MobclickAgent.onEvent(context, eventId, map);
		// Flushing pushes queued events out now instead of leaving them batched in the agent.
		if (isKeepOnline) {
			MobclickAgent.flush(context);
		}
	}

	public static void reportEvent(Context context, String eventId, String key,
			String value) {
		// The short form always flushes, so every event sent this way is pushed out immediately.
		reportEvent(context, eventId, key, value, true);
	}
}
