package com.valmetra.sdk.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the task's pages in the details WebView (its history is
 * what goback walks).
 */
class TaskDetailsWebViewClient extends WebViewClient {

	final TaskDetailsActivity activity;

	TaskDetailsWebViewClient(TaskDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
