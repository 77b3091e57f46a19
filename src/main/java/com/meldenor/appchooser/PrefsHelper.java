/*
 * Static helpers store strings in the banner_prefs file and test for blank text; buildLaunchIntent
 * turns an installed package into a startable intent.
 */
package com.meldenor.appchooser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/*
 * 配置读写与启动意图
 */
public class PrefsHelper {

	public PrefsHelper(Context context) {
	}

	// 保存初始值
	public static void init(Context context, String key, String value) {
		saveString(context, key, value);
	}

	public static void saveString(Context context, String key, String value) {
		// commit writes synchronously and blocks the caller until the file is saved.
		context.getSharedPreferences(Config.BANNER_PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static boolean isEmpty(String s) {
		// Whitespace counts as empty: "  " gives true, " a " gives false.
		return s == null || s.trim().length() == 0;
	}

	// 打开已安装的应用，有 action 时以其为数据
	public Intent buildLaunchIntent(Context context, String packageName, String action, String referer) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (!isEmpty(action)) intent.setData(Uri.parse(action));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
}
