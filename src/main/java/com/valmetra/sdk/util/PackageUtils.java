/*
 * Tells whether a package is installed by asking PackageManager for its info, where
 * NameNotFoundException means it is not.
 */
package com.valmetra.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Installed-package check of the task wall.
 */
public class PackageUtils {

	public static boolean isInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
