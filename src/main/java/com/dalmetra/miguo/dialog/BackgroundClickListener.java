/*
 * Dismisses the dialog when its full-window background view is tapped, reading the dialog's
 * cancelOnTouchOutside flag at tap time so later changes to it take effect.
 */
package com.dalmetra.miguo.dialog;

import android.view.View;

class BackgroundClickListener implements View.OnClickListener {
    final BaseDialog dialog;

    BackgroundClickListener(BaseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.cancelOnTouchOutside) {
            dialog.dismiss();
        }
    }
}
