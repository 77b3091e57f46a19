package com.dalmetra.miguo.activity;

import com.weltevel.GetTotalMoneyListener;
import com.dalmetra.miguo.util.DebugLog;

/**
 * Receives AdDianLePointsActivity's DevInit total on resume. The screen
 * has no view for the total, so it is only logged; "dl_score" stays MainActivity's to compare.
 */
class TotalMoneyListener implements GetTotalMoneyListener {

	final AdDianLePointsActivity activity;

	TotalMoneyListener(AdDianLePointsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void getTotalMoneySuccessed(String currencyName, long totalMoney) {
		DebugLog.info("AdDianLePoints getTotalMoney", totalMoney + currencyName);
	}

	@Override
	public void getTotalMoneyFailed(String reason) {
		DebugLog.info("AdDianLePoints getTotalMoneyFailed", reason);
	}
}
