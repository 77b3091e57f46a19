/*
 * Runs in the background to fetch the app list with the chooser's token and parse it with
 * AppChooser.parseAppList, then publishes the result on the UI thread. A failed request or an
 * empty response gives an empty string and leaves appChooser.appList unchanged.
 */
package com.meldenor.appchooser;

import android.os.AsyncTask;

import java.io.ByteArrayInputStream;
import java.util.List;

// Loads the app list in the background
class AppListLoader extends AsyncTask<Void, Void, String> {

	List apps;
	final AppChooser appChooser;

	AppListLoader(AppChooser appChooser) {
		this.appChooser = appChooser;
	}

	/**
	 * Request failures are caught, leaving an empty response, so parsing is skipped and "" is
	 * returned.
	 */
	protected String fetchAppList(Void... params) {
		String response = "";
		String token = appChooser.token;
		try {
			response = appChooser.client
					.request(StringTable.baseUrl() + StringTable.listPath(), token);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (!PrefsHelper.isEmpty(response)) {
				ByteArrayInputStream is = new ByteArrayInputStream(
						response.getBytes("UTF-8"));
				apps = appChooser.parseAppList(is);
				return response;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Runs on the UI thread, so appList is written on the same thread that reads it in openByType.
	 */
	protected void applyLoadedList(String response) {
		if (apps != null && apps.size() > 0) {
			appChooser.appList = apps;
		}
	}

	protected String doInBackground(Void... params) {
		return fetchAppList(params);
	}

	@Override
	protected void onPostExecute(String response) {
		applyLoadedList(response);
	}
}
