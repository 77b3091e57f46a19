package com.valmetra.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Settings of the task wall: the intent extras it reads, the
 * language, the app key and user id of the running wall, and its server URLs
 * (placeholder host). com.valmetra.sdk.d.TaskWallExtras hands the extra keys to
 * the app.
 */
public class AppConfig {

	public static final String EXTRA_APP_KEY = "offwow_app_key";
	public static final String EXTRA_USER_ID = "offwow_user_id";
	public static final String EXTRA_LANGUAGE = "offwow_language";

	/** simplified Chinese, the wall's own language */
	public static final String DEFAULT_LANGUAGE = "zh_CN";
	/** traditional Chinese */
	public static final String ALT_LANGUAGE = "zh_TW";
	/** language whose task titles are the Chinese ones */
	public static final String CHINESE = DEFAULT_LANGUAGE;

	public static String currentLanguage = DEFAULT_LANGUAGE;
	public static String appKey;
	public static String userId;

	private static final String BASE_URL = "http://api.taskwall.example/offwow/";
	private static final String PREFS_NAME = "offwow";
	private static final String PREF_USER_ID = "default_user_id";

	/** user id of this device, kept for walls opened without one */
	public static String getDefaultUserId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String id = prefs.getString(PREF_USER_ID, null);
		if (StringUtils.isEmpty(id)) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (StringUtils.isEmpty(id)) {
				id = RandomUtils.randomString("0123456789abcdef", 16);
			}
			prefs.edit().putString(PREF_USER_ID, id).commit();
		}
		return id;
	}

	/** the task list page; type -1 lists every task */
	public static String getTaskWallUrl(int type) {
		return BASE_URL + "getTaskList.do?" + commonParams() + "&type=" + type;
	}

	public static String getStartTaskUrl(String taskId) {
		return BASE_URL + "startTask.do?" + commonParams() + "&task_id=" + encode(taskId);
	}

	public static String getCheckUrl(String taskId) {
		return BASE_URL + "checkTask.do?" + commonParams() + "&task_id=" + encode(taskId);
	}

	public static String getRebateUrl(String taskId) {
		return BASE_URL + "complete.do?" + commonParams() + "&task_id=" + encode(taskId);
	}

	/** the help page */
	public static String getDefaultUrl() {
		return BASE_URL + "help.do?language=" + encode(currentLanguage);
	}

	private static String commonParams() {
		return "website_id=" + encode(appKey) + "&user_id=" + encode(userId)
				+ "&language=" + encode(currentLanguage);
	}

	private static String encode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
