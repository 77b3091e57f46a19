package com.dalmetra.miguo.activity;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

/**
 * The back key of HelpActivity walks back through the page history of the
 * help WebView; when there is none the key is left to the activity, which closes.
 */
class HelpKeyListener implements View.OnKeyListener {

	final HelpActivity activity;
	private final WebView webView;

	HelpKeyListener(HelpActivity activity, WebView webView) {
		this.activity = activity;
		this.webView = webView;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK
				&& webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return false;
	}
}
