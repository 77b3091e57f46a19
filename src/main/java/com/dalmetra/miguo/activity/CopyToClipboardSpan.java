package com.dalmetra.miguo.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.dalmetra.miguo.R;
import com.dalmetra.miguo.util.ToastUtil;

/**
 * Clickable text span on the about screen; a tap copies the text it is set on to the clipboard
 * and shows the copy-to-clipboard toast.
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
        ClipboardManager clipboard = (ClipboardManager) activity.context.getSystemService( Context.CLIPBOARD_SERVICE );
        clipboard.setText( ((TextView) view).getText().toString() );
        ToastUtil.show( activity.context, R.string.copy_to_clipboard );
    }
}
