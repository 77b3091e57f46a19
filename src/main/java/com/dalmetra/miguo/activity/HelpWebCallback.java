package com.dalmetra.miguo.activity;

import com.dalmetra.miguo.util.DownloadChecker;

/**
 * The DownloadChecker callback for an advert downloaded from
 * the help page. The page itself shows nothing for the outcome, so the calls do nothing.
 */
class HelpWebCallback implements DownloadChecker.ResultCallback {

	final HelpActivity.HelpDownloadListener listener;

	HelpWebCallback(HelpActivity.HelpDownloadListener listener) {
		this.listener = listener;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onSuccess(String packName) {
	}

	@Override
	public void onFailure(String packName) {
	}

}
