/*
 * Toggles the given check box on each click of the view it is set on, so the label acts as part of
 * the box.
 */
package com.meldenor.appchooser;

import android.view.View;
import android.widget.CheckBox;

// 点击"记住选择"文字时切换复选框
class LabelClickListener implements View.OnClickListener {

	final AppChooser appChooser;
	final CheckBox checkBox;

	LabelClickListener(AppChooser appChooser, CheckBox checkBox) {
		this.appChooser = appChooser;
		this.checkBox = checkBox;
	}

	public void onClick(View v) {
		checkBox.setChecked(!checkBox.isChecked());
	}
}
