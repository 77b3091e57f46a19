package com.valmetra.sdk.activity;

import android.content.DialogInterface;

/**
 * OK of the "no app key" dialog: closes the wall.
 */
class DialogOkListener implements DialogInterface.OnClickListener {

	final TaskWallActivity activity;

	DialogOkListener(TaskWallActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finish();
	}
}
