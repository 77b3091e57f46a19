/*
 * Negative button of openApp's single-app dialog. When autoOpen is set, it opens the click URI in
 * an ACTION_VIEW intent, adding a wildcard MIME type for type "2". Otherwise it only cancels the
 * dialog.
 */
package com.meldenor.appchooser;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class OpenUriClickListener implements android.content.DialogInterface.OnClickListener {

	final AppChooser appChooser;
	final boolean autoOpen;
	final String type;
	final String clickUri;
	final Context context;

	OpenUriClickListener(AppChooser appChooser, boolean autoOpen, String type,
			final String clickUri, Context context) {
		this.appChooser = appChooser;
		this.autoOpen = autoOpen;
		this.type = type;
		this.clickUri = clickUri;
		this.context = context;
	}

	public void onClick(DialogInterface dialog, int which) {
		if (autoOpen) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Example: type "2" gives the type mimeType + "*"; any other type sets only the URI,
			// leaving resolution to the system.
			if ("2".equals(type)) {
				String mimeType = appChooser.mimeType + "*";
				intent.setDataAndType(Uri.parse(clickUri), mimeType);
			} else {
				intent.setData(Uri.parse(clickUri));
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			dialog.cancel();
		}
	}

}
