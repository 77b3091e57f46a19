/*
 * Centered dialog that asks for a master id. Tapping confirm with blank input (after trimming)
 * shows a toast and keeps the dialog open. Otherwise the button is disabled and the dialog shrinks
 * away. Once the dismiss animation ends, onDismissed passes the button's id and the trimmed text
 * to the listener and re-enables the button.
 */
package com.dalmetra.miguo.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dalmetra.miguo.R;
import com.dalmetra.miguo.util.ToastUtil;

/**
 * 成为学徒Dialog
 */
public class ApprenticeDialog extends BaseDialog implements View.OnClickListener {

    private EditText masterIdInput;
    private String masterId;

    private View pendingView = null;//待处理的View

    public ApprenticeDialog(Context context, OnMasterIdConfirmedListener listener, int type) {
        super(context, android.R.style.Theme_Light_NoTitleBar, Gravity.CENTER, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, BaseDialog.GROW_FROM_MIDDLE);
        setCancelOnTouchOutside(true);
        // listener is assigned after the base constructor has already built the content view,
        // which works because it is only read after a click.
        this.listener = listener;
    }

    @Override
    protected View createContentView() {
        // Runs inside the base constructor, before this class's field initializers; masterIdInput
        // has no initializer, so the value set here survives.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_apprentice, null);
        masterIdInput = (EditText) layout.findViewById(R.id.et_dialog_input_master_id);
        Button confirmBtn = (Button) layout.findViewById(R.id.btn_dialog_apprentice);
        confirmBtn.setEnabled(true);
        confirmBtn.setClickable(true);
        confirmBtn.setOnClickListener(this);
        return layout;
    }

    @Override
    public void onClick(View v)
    {
        masterId = masterIdInput.getText().toString().trim();
        if (TextUtils.isEmpty(masterId))
        {
            ToastUtil.show(context, R.string.please_input_master_id);//错误提示
        }
        else
        {
            // Disabling the button stops a second tap during the shrink animation from confirming
            // twice.
            v.setEnabled(false);
            v.setClickable(false);
            dismiss();
            pendingView = v;//传到onDismissed函数中去处理
        }
    }

    @Override
    protected void onDismissed() {
        super.onDismissed();
        // Null when the dialog was dismissed without a valid confirm, for example by tapping
        // outside, so the listener is not called then.
        if (pendingView != null)
        {
            listener.onConfirm(pendingView.getId(), masterId);
            // Enabled again for the next show() of this dialog.
            pendingView.setEnabled(true);
            pendingView.setClickable(true);
            pendingView = null;//处理完毕置空
        }
    }

    private OnMasterIdConfirmedListener listener;

    public interface OnMasterIdConfirmedListener
    {
        void onConfirm(int id, String masterId);
    }
}
