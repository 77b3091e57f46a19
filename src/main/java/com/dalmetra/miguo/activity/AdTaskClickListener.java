/*
 * Routes clicks on the ad task button: an advert whose ad_op_type is 7 goes to startQuickTask, and
 * any other advert goes to onButtonClick.
 */
package com.dalmetra.miguo.activity;

import android.view.View;

class AdTaskClickListener implements View.OnClickListener {

	final AdTaskDetailsActivity activity;

	AdTaskClickListener(AdTaskDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.advertInfo.ad_op_type == 7) {
			activity.startQuickTask();
			return;
		}
		activity.onButtonClick();
	}

}
