/*
 * Handles a tap on a chooser row: it opens the app through AppChooser.openApp, remembers the
 * choice if the checkbox is ticked, and then closes the dialog.
 */
package com.meldenor.appchooser;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import java.util.List;

class ChooserItemClickListener implements AdapterView.OnItemClickListener {

	final AppChooser appChooser;
	final Context context;
	final List apps;
	final String referer;
	final boolean autoOpen;
	final CheckBox checkBox;
	final Dialog dialog;

	ChooserItemClickListener(AppChooser appChooser, Context context,
			List apps, final String referer, boolean autoOpen,
			final CheckBox checkBox, Dialog dialog) {
		this.appChooser = appChooser;
		this.context = context;
		this.apps = apps;
		this.referer = referer;
		this.autoOpen = autoOpen;
		this.checkBox = checkBox;
		this.dialog = dialog;
	}

	public void onItemClick(AdapterView parent, View view, int position, long id) {
		appChooser.openApp(context, apps, position, referer, autoOpen);

		// Saves the current time and the tapped package name; showChooser later reuses the package
		// and drops it after three days. This happens after openApp returns, so it also runs when
		// the open failed.
		if (checkBox.isChecked()) {
			SharedPreferences sp = context.getSharedPreferences(Config.CHOOSER_PREFS_NAME,
					Context.MODE_PRIVATE);
			Editor editor = sp.edit();
			editor.putLong(StringTable.decode(""), System
					.currentTimeMillis());
			editor.putString(StringTable.decode(""),
					((AppInfo) apps.get(position)).getPackageName());
			editor.commit();
		}

		// The dialog is cancelled only if still showing, and any error from cancelling is caught
		// so the tap still completes.
		try {
			if (dialog.isShowing()) {
				dialog.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
