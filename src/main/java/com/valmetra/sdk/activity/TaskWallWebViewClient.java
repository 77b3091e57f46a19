package com.valmetra.sdk.activity;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Links of the wall page. A task (getTaskDetail.do) opens
 * TaskDetailsActivity, the wall reloads when it comes back; the help page
 * (help.do) opens HelpActivity; other links stay in the wall.
 */
class TaskWallWebViewClient extends WebViewClient {

	final TaskWallActivity activity;

	TaskWallWebViewClient(TaskWallActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.indexOf("getTaskDetail.do") > -1) {
			Intent intent = new Intent(activity, TaskDetailsActivity.class);
			intent.putExtra("url", url);
			activity.startActivityForResult(intent, 0);
		} else if (url.indexOf("help.do") > -1) {
			Intent intent = new Intent(activity, HelpActivity.class);
			intent.putExtra("url", url);
			activity.startActivity(intent);
		} else {
			view.loadUrl(url);
		}
		return true;
	}
}
