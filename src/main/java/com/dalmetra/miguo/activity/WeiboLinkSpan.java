/*
 * Clickable text span for the about screen that opens a fixed profile page in a browser, using
 * BrowserIntents.createBrowserIntent with the activity's context.
 */
package com.dalmetra.miguo.activity;

import android.text.style.ClickableSpan;
import android.view.View;

import com.dalmetra.miguo.util.BrowserIntents;

class WeiboLinkSpan extends ClickableSpan {

	final AboutActivity activity;

	WeiboLinkSpan(AboutActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View widget) {
		activity.startActivity(BrowserIntents.createBrowserIntent(activity.activityContext,
				"http://weibo.com/u/0000000000"));
	}

}
