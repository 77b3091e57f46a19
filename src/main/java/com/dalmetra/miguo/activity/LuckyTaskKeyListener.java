/*
 * Key listener that turns the back key into history navigation for the activity's webView.
 */
package com.dalmetra.miguo.activity;

import android.view.KeyEvent;
import android.view.View;

class LuckyTaskKeyListener implements View.OnKeyListener
{
    final LuckyTaskActivity activity;

    LuckyTaskKeyListener( LuckyTaskActivity pActivity )
    {
        activity = pActivity;
    }

    @Override
    public boolean onKey( View view, int keyCode, KeyEvent event )
    {
        // Only key-down is handled. Returning false, for other keys or when the page cannot go
        // back, lets the back key take its normal effect.
        if ( (event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK) )
        {
            if ( activity.webView.canGoBack() )
            {
                activity.webView.goBack();
                return true;
            }
        }

        return false;
    }
}
