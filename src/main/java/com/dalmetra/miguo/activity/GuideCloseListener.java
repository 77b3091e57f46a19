package com.dalmetra.miguo.activity;

import android.view.View;

/**
 * A tap anywhere on the hint overlay closes it, leaving the
 * accessibility settings opened by MakeMoneyActivity in front.
 */
class GuideCloseListener implements View.OnClickListener {

	final GuideActivity activity;

	GuideCloseListener(GuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
