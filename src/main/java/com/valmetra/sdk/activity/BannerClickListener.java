package com.valmetra.sdk.activity;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Back button (banner_left) of HelpActivity: closes the help page.
 */
class BannerClickListener implements OnClickListener {

	final HelpActivity activity;

	BannerClickListener(HelpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
