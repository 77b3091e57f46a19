/*
 * Hands one URL to the system DownloadManager, titled with the given name, with a notification
 * that stays after completion; the call only enqueues and returns at once.
 */
package com.meldenor.appchooser;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

/*
 * 通过系统下载管理器下载安装包
 */
class AppInstaller {

	void startDownload(Context context, String url, String name) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setTitle(name);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
	}
}
