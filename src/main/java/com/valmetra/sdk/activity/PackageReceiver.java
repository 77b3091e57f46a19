/*
 * Watches package install and replace broadcasts and, when the affected package matches the static
 * pkgName, sends message 5 to the static handler, which must be set whenever pkgName is non-empty.
 */
package com.valmetra.sdk.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.valmetra.sdk.util.Logger;
import com.valmetra.sdk.util.StringUtils;

public class PackageReceiver extends BroadcastReceiver {

	public static String pkgName;
	public static Handler handler;
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) || intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
			// strip the "package:" scheme prefix
			String packageName = intent.getDataString().substring(8);
			Logger.log("BootReceiver", "接收到 安装广播"+packageName+"  pkgName:" +pkgName);
			if(!StringUtils.isEmpty(pkgName) && packageName.equals(pkgName)){
				handler.sendEmptyMessage(5);
			}
		}
	}
}
