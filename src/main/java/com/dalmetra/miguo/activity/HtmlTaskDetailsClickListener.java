/*
 * Holds no state: every click on the view it is attached to calls
 * HtmlTaskDetailsActivity.requestTask, with no check of its own.
 */
package com.dalmetra.miguo.activity;

import android.view.View;

/**
 * HtmlTaskDetailsActivity's request button: requests the task.
 */
class HtmlTaskDetailsClickListener implements View.OnClickListener {

	final HtmlTaskDetailsActivity activity;

	HtmlTaskDetailsClickListener(HtmlTaskDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.requestTask();
	}
}
