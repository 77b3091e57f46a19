/*
 * Sends a report request with the chooser's token to a fixed URL on a background thread;
 * AppChooser.reportInBackground starts it after a chooser dialog or install prompt is shown.
 */
package com.meldenor.appchooser;

import android.os.AsyncTask;

class StatReportTask extends AsyncTask<Void, Void, Boolean> {

	final AppChooser appChooser;

	StatReportTask(AppChooser appChooser) {
		this.appChooser = appChooser;
	}

	/**
	 * Returns false regardless of the response; onPostExecute passes that value to onReported, an
	 * empty hook.
	 */
	protected Boolean sendReport(Void... params) {
		String reportUrl = StringTable.baseUrl() + StringTable.reportPath();
		String token = appChooser.token;
		appChooser.client.request(reportUrl, token);
		return false;
	}

	protected void onReported(Boolean status) {
	}

	protected Boolean doInBackground(Void... params) {
		return sendReport(params);
	}

	@Override
	protected void onPostExecute(Boolean status) {
		onReported(status);
	}
}
