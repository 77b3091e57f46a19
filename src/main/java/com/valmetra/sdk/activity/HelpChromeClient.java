/*
 * Shows each non-empty page title that the WebView reports in the HelpActivity banner, and keeps
 * the current banner text when the title is empty.
 */
package com.valmetra.sdk.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.valmetra.sdk.util.StringUtils;

class HelpChromeClient extends WebChromeClient {

	final HelpActivity activity;

	HelpChromeClient(HelpActivity activity) {
		super();

		this.activity = activity;

	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		if (!StringUtils.isEmpty(title))
			activity.bannerTitle.setText(title);
	}

}
