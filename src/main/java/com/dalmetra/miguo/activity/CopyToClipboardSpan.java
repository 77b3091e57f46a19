package com.dalmetra.miguo.activity;

import android.text.style.ClickableSpan;
import android.view.View;

import com.dalmetra.miguo.R;
import com.dalmetra.miguo.util.ToastUtil;

/**
 * Clickable text span on the about screen; a tap shows the copy-to-clipboard toast.
 */
class CopyToClipboardSpan extends ClickableSpan
{
    final AboutActivity activity;

    CopyToClipboardSpan( AboutActivity pActivity )
    {
        activity = pActivity;
    }

    @Override
    public void onClick( View view )
    {
        ToastUtil.show( activity.context, R.string.copy_to_clipboard );
    }
}
