package com.valmetra.sdk.activity.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * Loading dialog of the task wall (only held as a field type).
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context);
	}
}
