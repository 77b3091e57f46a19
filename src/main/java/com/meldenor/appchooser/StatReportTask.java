package com.meldenor.appchooser;

import android.os.AsyncTask;

class StatReportTask extends AsyncTask {

	final AppChooser appChooser;

	StatReportTask(AppChooser appChooser) {
		this.appChooser = appChooser;
	}

	protected Boolean sendReport(Void... params) {
		String params2 = StringTable.baseUrl() + StringTable.reportPath();
		String tokenUrl = appChooser.token;
		appChooser.client.request(params2, tokenUrl);
		return false;
	}

	protected void onReported(Boolean status) {
	}

	protected Object doInBackground(Object[] params) {
		return sendReport((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object obj) {
		onReported((Boolean) obj);
	}
}
