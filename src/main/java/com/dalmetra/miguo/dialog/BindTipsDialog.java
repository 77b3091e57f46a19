/*
 * Centered modal dialog with a message and cancel/OK buttons; the back key and outside taps do not
 * close it. Either button starts the dismiss animation. The OK listener is called in onDismissed
 * only when the OK button was the one tapped.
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

/**
 * 绑定提示的Dialog
 */
public class BindTipsDialog extends BaseDialog implements View.OnClickListener
{

    private TextView messageView;
    private View clickedView;
    private OnOkListener okListener;

    public BindTipsDialog(Context context)
    {
        super(context, android.R.style.Theme_Light_NoTitleBar, Gravity.CENTER, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, BaseDialog.GROW_FROM_MIDDLE);
        // The first call clears the flag BackgroundClickListener reads; the second clears Dialog's
        // own outside-touch flag.
        if (Build.VERSION.SDK_INT >= 11) {
            setCancelOnTouchOutside(false);
            setCanceledOnTouchOutside(false);
        }
        // Also blocks closing with the back key.
        setCancelable(false);
    }

    @Override
    protected View createContentView()
    {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_bind_tips, null);
        Button cancelBtn = (Button) layout.findViewById(R.id.dialog_btn_cancel);
        Button okBtn = (Button) layout.findViewById(R.id.dialog_btn_ok);
        cancelBtn.setOnClickListener(BindTipsDialog.this);
        okBtn.setOnClickListener(BindTipsDialog.this);
        // Set during construction, so setMessageText and setMessageResId work right after the
        // constructor.
        messageView = (TextView) layout.findViewById(R.id.dialog_message);
        return layout;
    }

    public void setMessageText(String content)
    {
        messageView.setText(content);
    }

    public void setMessageResId(int resId)
    {
        messageView.setText(resId);
    }

    @Override
    public void onClick(View v)
    {
        clickedView = v;
        dismiss();
    }


    @Override
    protected void onDismissed()
    {
        super.onDismissed();
        // okListener is optional, and the cancel button only closes the dialog.
        if (clickedView != null && clickedView.getId() == R.id.dialog_btn_ok && okListener != null)
        {
            okListener.onOk();
        }
    }

    public void setOkListener(OnOkListener okListener) {
        this.okListener = okListener;
    }

    public interface OnOkListener
    {
        void onOk();
    }

}
