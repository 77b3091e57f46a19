package com.valmetra.sdk.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.valmetra.sdk.R;

/**
 * Dialogs of the task wall.
 */
public class DialogUtils {

	/** asks the user to confirm; okListener runs on the positive button */
	public static void showConfirmDialog(Context context, String message,
			String okText, DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(context)
				.setTitle(context.getResources().getString(R.string.offwow_dialog_title))
				.setMessage(message)
				.setPositiveButton(okText, okListener)
				.setNegativeButton(android.R.string.cancel, null).create().show();
	}
}
