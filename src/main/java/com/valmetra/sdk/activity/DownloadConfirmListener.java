/*
 * Positive button of the mobile-network dialog: records that the user agreed and starts the
 * download.
 */
package com.valmetra.sdk.activity;

import android.content.DialogInterface;

import com.valmetra.sdk.a.ResponseListener;
import com.valmetra.sdk.net.AsyncRequest;
import com.valmetra.sdk.util.AppConfig;

/**
 * "proceed" of the mobile-network dialog: downloads as the button
 * does on wifi.
 */
class DownloadConfirmListener implements DialogInterface.OnClickListener {

	final TaskDetailsActivity activity;

	DownloadConfirmListener(TaskDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.proceed = true;
		activity.startDownload(activity.downloadUrl);
		// Status 0 means the start is not yet recorded; once StartDownloadCallback sets 1, later
		// confirmations stop resending it, while after an error it stays 0 and the next one
		// retries.
		if (activity.status == 0) {
			AsyncRequest.send(AppConfig.getStartTaskUrl(activity.taskId), new ResponseListener(activity,
					new StartDownloadCallback(activity)));
		}
	}
}
