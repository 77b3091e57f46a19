/*
 * Centered modal dialog showing a message with a single OK button; the back key and outside taps
 * do not close it. The OK button only dismisses the dialog with the shrink animation, and no
 * callback fires afterwards. The message can be set right after construction, since messageView is
 * assigned during the base constructor.
 */
package com.dalmetra.miguo.dialog;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmetra.miguo.R;

public class TipsDialog extends BaseDialog implements View.OnClickListener {

    private TextView messageView;


    public TipsDialog(Context context) {
        super(context, android.R.style.Theme_Light_NoTitleBar, Gravity.CENTER, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, BaseDialog.GROW_FROM_MIDDLE);
        // On API 11 and later, both BaseDialog's flag and Dialog's own outside-touch flag are
        // turned off.
        if (Build.VERSION.SDK_INT >= 11) {
            setCancelOnTouchOutside(false);
            setCanceledOnTouchOutside(false);
        }
        setCancelable(false);
    }

    @Override
    protected View createContentView() {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_tips, null);
        Button okBtn = (Button) layout.findViewById(R.id.dialog_btn_ok);
        okBtn.setOnClickListener(TipsDialog.this);
        messageView = (TextView) layout.findViewById(R.id.dialog_message);
        return layout;
    }

    public void setMessageText(String content) {
        messageView.setText(content);
    }

    public void setMessageResId(int resId) {
        messageView.setText(resId);
    }

    @Override
    public void onClick(View v) {
        // Starts the animated dismissal from BaseDialog.
        dismiss();
    }

    @Override
    protected void onDismissed() {
        super.onDismissed();
    }
}
