package com.dalmetra.miguo.activity;

import android.os.Handler;
import android.os.Message;

import com.dalmetra.miguo.R;
import com.dalmetra.miguo.database.DownloadStore;

/**
 * AdTaskDetailsActivity.progressHandler: message 0 polls the download
 * progress of the advert and shows it on the button, every two seconds until 100.
 */
class DownloadProgressHandler extends Handler {

	final AdTaskDetailsActivity activity;

	DownloadProgressHandler(AdTaskDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 0:
			int progress = DownloadStore.getProgress(activity.mContext, activity.advertInfo.ad_id);
			if (progress > 0) {
				activity.openButton.setText(activity.getString(R.string.downloading) + " " + progress + "%");
			}
			if (progress < 100) {
				activity.progressHandler.removeMessages(0);
				activity.progressHandler.sendEmptyMessageDelayed(0, 2 * 1000);
			}
			break;
		default:
			break;
		}
	}
}
