/*
 * Centered modal dialog asking whether to leave, which only its buttons can close. The tapped
 * button is remembered and acted on in onDismissed after the shrink animation. Exit finishes the
 * hosting activity, so the context must be a MainActivity; cancel does nothing more. Each button
 * reports its own analytics event.
 */
package com.dalmetra.miguo.dialog;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dalmetra.miguo.MainActivity;
import com.dalmetra.miguo.R;
import com.dalmetra.miguo.util.EventReporter;

public class ExitDialog extends BaseDialog implements View.OnClickListener {



    private Button exitBtn;
    private Button cancelBtn;
    private View clickedView;

    public ExitDialog(Context context, int type) {
        super(context, android.R.style.Theme_Light_NoTitleBar, Gravity.CENTER, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, BaseDialog.GROW_FROM_MIDDLE);
        if (Build.VERSION.SDK_INT >= 11) {
            setCancelOnTouchOutside(false);
            setCanceledOnTouchOutside(false);
        }
        setCancelable(false);

    }

    @Override
    protected View createContentView() {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_exit, null);
        exitBtn = (Button) layout.findViewById(R.id.btn_exit);
        cancelBtn = (Button) layout.findViewById(R.id.btn_cancel);

        exitBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        return layout;
    }

    @Override
    public void onClick(View v) {
        clickedView = v;
        dismiss();
    }

    @Override
    protected void onDismissed() {
        super.onDismissed();

        // Null when dismiss was called from elsewhere, in which case nothing is reported.
        if (clickedView != null)
        {
            if (R.id.btn_cancel == clickedView.getId())
            {
                EventReporter.reportEvent(context, EventReporter.eventPage, EventReporter.click, "取消退出");
            }
            else if (R.id.btn_exit == clickedView.getId())
            {
                ((MainActivity) context).finish();
                EventReporter.reportEvent(context, EventReporter.eventPage, EventReporter.click, "决定退出");
            }
        }

        // Cleared so that a later dismissal not caused by a button reports nothing.
        clickedView = null;
    }



}
