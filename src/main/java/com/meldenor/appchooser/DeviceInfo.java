/*
 * Reads the screen width in pixels and lists installed package names, through the context given at
 * construction or passed to the static method.
 */
package com.meldenor.appchooser;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.List;

/*
 * 屏幕尺寸与已安装应用
 */
class DeviceInfo {

	private final Context context;

	DeviceInfo(Context context) {
		this.context = context;
	}

	// 屏幕宽度（像素），如 240、320、720、1080
	static int getScreenSize(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	int getScreenWidth() {
		return getScreenSize(context);
	}

	// 已安装应用的包名，以分号分隔
	String getInstalledPackages() {
		StringBuilder sb = new StringBuilder();
		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
		for (PackageInfo info : packages) {
			// Each name is followed by a semicolon, e.g. a.b;c.d; with a trailing one; no packages
			// gives an empty string.
			sb.append(info.packageName).append(';');
		}
		return sb.toString();
	}
}
