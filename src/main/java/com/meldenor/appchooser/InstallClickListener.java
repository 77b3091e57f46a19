/*
 * Positive button of openApp's single-app dialog, which starts a download of the given URL under
 * the app's name.
 */
package com.meldenor.appchooser;

import android.content.Context;
import android.content.DialogInterface;

class InstallClickListener implements android.content.DialogInterface.OnClickListener {

	final AppChooser appChooser;
	final Context context;
	final String url;
	final String name;

	InstallClickListener(AppChooser appChooser, Context context,
			final String url, final String name) {
		this.appChooser = appChooser;
		this.context = context;
		this.url = url;
		this.name = name;
	}

	public void onClick(DialogInterface dialog, int which) {
		new AppInstaller().startDownload(context, url, name);
	}
}
